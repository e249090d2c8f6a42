/*
 * Holds table rows as Vectors of cell values; refresh replaces both the rows and the column names
 * by reference.
 */
package Visual;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Модель таблицы окна: строки и названия столбцов заменяются целиком методом refresh
 */
public class UFRTableAdapter extends AbstractTableModel {

	private Vector rows = new Vector();
	private Vector columnNames = new Vector();

	public void refresh(Vector rows, Vector columnNames) {
		// Equal column names fire a data change, so the view keeps its columns; different names
		// fire a structure change, so the view rebuilds them.
		boolean sameColumns = this.columnNames.equals(columnNames);
		this.rows = rows;
		this.columnNames = columnNames;
		if (sameColumns) fireTableDataChanged();
		else fireTableStructureChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int column) {
		return (String) columnNames.elementAt(column);
	}

	public Object getValueAt(int row, int column) {
		return ((Vector) rows.elementAt(row)).elementAt(column);
	}
}
