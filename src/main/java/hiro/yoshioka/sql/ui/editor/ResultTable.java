/*
 * Replaces a table's columns and rows with those of one result: it clears the old items and
 * disposes the old columns, adds a 120-pixel column for each result column name, then adds one
 * item per row.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.sql.ResultSetData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows rows in a table: one column a result column.
 */
public class ResultTable {
	public static void fill(Table table, ResultSetData data) {
		table.removeAll();
		for (TableColumn col : table.getColumns()) {
			col.dispose();
		}
		table.setHeaderVisible(true);
		for (String name : data.columns) {
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setText(name);
			col.setWidth(120);
		}
		for (Object[] row : data.rows) {
			String[] texts = new String[row.length];
			for (int i = 0; i < row.length; i++) {
				// String.valueOf turns a null cell into the text "null" and any other value into
				// its toString.
				texts[i] = String.valueOf(row[i]);
			}
			new TableItem(table, SWT.NONE).setText(texts);
		}
	}
}
