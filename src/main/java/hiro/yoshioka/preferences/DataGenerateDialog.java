/*
 * Builds a SQL INSERT script for one table. The dialog asks for a row count, and on OK writes that
 * many INSERT statements, filling each column with a value derived from the row number and the
 * column's data type. Call setDatabaseType and setDatabaseVersion before opening, since the label
 * reads them, and read getInsertScript after OK.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks how many rows, and writes an INSERT script of that many rows with a value fitting each
 * column's type, as quoted literals for the user to run.
 */
public class DataGenerateDialog extends Dialog {
	private DBTableValue tableValue;
	private DatabaseType databaseType;
	private String databaseVersion;
	private Text fRows;
	private String insertScript;

	public DataGenerateDialog(Shell shell, DBTableValue tableValue, ConnectionProperties prop) {
		super(shell);
		this.tableValue = tableValue;
	}

	public void setDatabaseType(DatabaseType databaseType) {
		this.databaseType = databaseType;
	}

	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(2, false));
		getShell().setText("Generate data");
		new Label(c, SWT.NONE).setText(String.format("Rows for %s (%s %s)", tableValue.getTable().getName(), databaseType,
				StringUtil.nvl(databaseVersion)));
		fRows = new Text(c, SWT.BORDER);
		fRows.setText("10");
		return c;
	}

	@Override
	protected void okPressed() {
		// 10 is passed as the value for text that doesn't parse; zero or a negative count makes
		// the loop below run no times, giving an empty script.
		int rows = StringUtil.parseIntNoneException(fRows.getText(), 10);
		IDBColumn[] columns = tableValue.getTable().getColumns();
		String names = tableValue.getQuotedColumnNames();
		StringBuilder buf = new StringBuilder();
		// Row numbers start at 1: for 2 rows and columns (integer, boolean) this gives VALUES (1,
		// false), then VALUES (2, true).
		for (int i = 1; i <= rows; i++) {
			buf.append("INSERT INTO ").append(tableValue.getQuotedName()).append(" (").append(names).append(") VALUES (");
			for (int j = 0; j < columns.length; j++) {
				buf.append(j == 0 ? "" : ", ").append(literal(columns[j].getDataType(), i));
			}
			buf.append(");\n");
		}
		insertScript = buf.toString();
		super.okPressed();
	}

	/** The i-th value of the type, as a literal. */
	private static String literal(String type, int i) {
		// Type names must match whole and exactly, so a type outside these lists, such as text,
		// falls to the quoted number at the end, e.g. '3'.
		if (type.matches("smallint|integer|bigint|numeric|real|double precision")) {
			return String.valueOf(i);
		} else if (type.equals("boolean")) {
			return i % 2 == 0 ? "true" : "false";
		} else if (type.equals("date") || type.startsWith("timestamp")) {
			// Timestamps also get a date only: row 1 gives '2000-01-02'.
			return String.format("'%s'", java.time.LocalDate.of(2000, 1, 1).plusDays(i));
		} else if (type.equals("uuid")) {
			return String.format("'00000000-0000-0000-0000-%012d'", i);
		} else if (type.startsWith("json")) {
			return String.format("'{\"n\": %d}'", i);
		}
		return String.format("'%d'", i);
	}

	/**
	 * Null until OK has been pressed.
	 */
	public String getInsertScript() {
		return insertScript;
	}
}
