/*
 * Wraps another table model and shows its rows, columns and values unchanged and in the same
 * order. Each change event of the wrapped model is fired again with this model as its source, so
 * views attached here repaint. setModel must run before any getter, since every getter reads the
 * wrapped model.
 */
package Visual;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Модель таблицы поверх другой модели: передает ее строки и изменения представлению
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private TableModel model;

	public void setModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	public void tableChanged(TableModelEvent e) {
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}
}
