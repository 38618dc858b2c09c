/*
 * A resizable dialog that shows a table's rows, with WHERE and ORDER BY fields and a Select button
 * above a result table. Each select builds a SELECT * statement from the quoted table name and the
 * two fields, runs it synchronously on the connection's transaction, and fills the table through
 * ResultTable.fill.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.ui.editor.ResultTable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * The rows of a table or view, narrowed by a condition (the WHERE clause) and sorted by an order
 * (the ORDER BY list); null means none.
 */
public class SelectTableDialog extends Dialog {
	private ConnectionProperties prop;
	private IDBTable table;
	private Text fCondition;
	private Text fOrder;
	private Table fRows;
	/**
	 * Only the initial texts of the two fields; later edits live in fCondition and fOrder.
	 */
	private String condition;
	private String order;

	public SelectTableDialog(ConnectionProperties prop, Shell shell, IDBTable table, String condition, String order) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.prop = prop;
		this.table = table;
		this.condition = condition;
		this.order = order;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(3, false));
		getShell().setText("Records of " + table.getName());
		fCondition = new Text(c, SWT.BORDER);
		fCondition.setMessage("WHERE");
		// A null condition or order shows as an empty field.
		fCondition.setText(condition == null ? "" : condition);
		fOrder = new Text(c, SWT.BORDER);
		fOrder.setMessage("ORDER BY");
		fOrder.setText(order == null ? "" : order);
		Button select = new Button(c, SWT.PUSH);
		select.setText("Select");
		select.addListener(SWT.Selection, e -> select());
		fCondition.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fOrder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fRows = new Table(c, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.widthHint = 700;
		gd.heightHint = 400;
		fRows.setLayoutData(gd);
		// Runs the first select only after fRows exists, so the dialog opens with rows already
		// shown.
		select();
		return c;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Close is the only button, so any button id closes the dialog.
		close();
	}

	private void select() {
		String sql = "SELECT * FROM " + new DBTableValue(table).getQuotedName();
		// A blank field is left out, and a non-blank one is appended untrimmed, as typed. With "id
		// > 3" and "name" the statement ends "WHERE id > 3 ORDER BY name".
		if (!fCondition.getText().trim().isEmpty()) {
			sql += " WHERE " + fCondition.getText();
		}
		if (!fOrder.getText().trim().isEmpty()) {
			sql += " ORDER BY " + fOrder.getText();
		}
		try {
			ResultTable.fill(fRows, SQLServerThread.getSQLServer().getTransactionSQL(prop).executeQuery(sql));
		} catch (Exception e) {
			// A failed select keeps the previous rows and shows the server's message under the
			// dialog's title.
			MessageDialog.openError(getShell(), getShell().getText(), e.getMessage());
		}
	}
}
