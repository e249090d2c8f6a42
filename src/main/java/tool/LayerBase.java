/*
 * Static JDBC helpers with no state of their own. One reads back the ID of the row that was last
 * given an identity value. Others query DatabaseMetaData through a DBConnectionWrapper's con,
 * Catalog and Owner fields to find table names, and scanRS prints a ResultSet to standard output.
 */
package tool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class LayerBase {
  public static final int ASA = 0;
  public static final int ASE = 1;

  public LayerBase() {
  }

  public static int getLastID(String Table, Statement stm) throws Exception {
    int Res = 0;
    String Запрос = "SELECT ID FROM "+Table+" WHERE ID = @@identity";
    ResultSet РезультатЗапроса = stm.executeQuery(Запрос);
    if (РезультатЗапроса.next()) Res = РезультатЗапроса.getInt(1);
    РезультатЗапроса.close();
    return Res;
  }

  static public String getTableOfForeignKey(DBConnectionWrapper dbcw, String FKName)
      throws Exception {

    String TableName = null;
    DatabaseMetaData dmtd = dbcw.con.getMetaData();

    // Only keys exported by the table named Document are searched. Column positions are found by
    // label, and a label that is absent leaves its index at 0; null is returned when no key is
    // named FKName.
    ResultSet rs = dmtd.getExportedKeys(dbcw.Catalog, dbcw.Owner, "Document");
    try {
    ResultSetMetaData rsmd = rs.getMetaData();

    int FKTABLE_NAME = 0;
    int FK_NAME      = 0;

    int numCols = rsmd.getColumnCount();
    for (int i=1; i<=numCols; i++) {
      if (rsmd.getColumnLabel(i).equals("FKTABLE_NAME")) FKTABLE_NAME = i;
      if (rsmd.getColumnLabel(i).equals("FK_NAME")) FK_NAME = i;
    }

    while (rs.next()) {
      if (rs.getString(FK_NAME).equals(FKName)) {
        TableName = rs.getString(FKTABLE_NAME);
        break;
      }
    }
    } finally {
      rs.close();
    }
    return TableName;
  }

  public static Vector getTables(DBConnectionWrapper dbcw) throws Exception {

    Vector vt = new Vector();
    DatabaseMetaData dmtd = dbcw.con.getMetaData();
    // The pattern % matches every name and a null type list admits every kind, so the loop keeps
    // only TABLE_TYPE "TABLE".
    ResultSet Таблицы = dmtd.getTables(dbcw.Catalog, dbcw.Owner, "%", null);
    try {
    while (Таблицы.next()) {
      if (!Таблицы.getString("TABLE_TYPE").equals("TABLE")) continue;
      String TableName = Таблицы.getString("TABLE_NAME");
      vt.addElement(TableName);
    }
    } finally {
      Таблицы.close();
    }
    return vt;
  }

  /**
   * Prints info, the column labels and then each row, consuming the cursor; a null rs prints only
   * info.
   */
  protected static void scanRS(String info, ResultSet rs) throws SQLException {

    System.out.print("\r\n"+info);

    if (rs != null) {
      ResultSetMetaData rsmd = rs.getMetaData();

      int numCols = rsmd.getColumnCount();

      for (int i=1; i<=numCols; i++) {
        if (i > 1) System.out.print(",     ");
        System.out.print(rsmd.getColumnLabel(i));
      }
      System.out.println("");

      while (rs.next()) {
        for (int i=1; i<=numCols; i++) {
          if (i > 1) System.out.print(",     ");
          System.out.print(rs.getString(i));
        }
        System.out.println("");
      }
    }
  }


  public static int getLastID(String Table, Statement stm, Connection dbcw) throws Exception {
    int Res = 0;
    String Запрос = "SELECT ID FROM "+Table+" WHERE ID = @@identity";
    ResultSet РезультатЗапроса = stm.executeQuery(Запрос);
    if (РезультатЗапроса.next()) Res = РезультатЗапроса.getInt(1);
    РезультатЗапроса.close();
    return Res;
  }
}
