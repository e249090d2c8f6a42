package tool;

import java.sql.Connection;

/**
 * Соединение с БД вместе с каталогом и владельцем его таблиц
 */
public class DBConnectionWrapper {
  public Connection con;
  public String Catalog;
  public String Owner;
}
