/*
 * Renames a column: an input dialog prefilled with the current name, then an ALTER TABLE ...
 * RENAME COLUMN with both names quoted, then a refresh of the table's columns in the tree.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.ui.view.ExplorerView;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * Asks for the column's new name, renames it in the connection's transaction, and shows the
 * table's columns again.
 */
public class RenameFieldAction extends ExplorerAction {
	private IDBColumn column;

	public RenameFieldAction(ExplorerView explorerView, ConnectionProperties prop, IDBColumn column) {
		super("Rename", explorerView, prop);
		this.column = column;
	}

	public void run() {
		InputDialog dialog = new InputDialog(explorerView.getTreeViewer().getTree().getShell(), "Rename",
				"New name of " + column.getName(), column.getName(), null);
		// Cancel does nothing.
		if (dialog.open() != Window.OK) {
			return;
		}
		// The column's parent must be its table.
		IDBTable table = (IDBTable) column.getParent();
		try {
			getTransactionSQL().executeUpdate("ALTER TABLE " + new DBTableValue(table).getQuotedName()
					+ " RENAME COLUMN " + PostgresTransactionSQL.quote(column.getName())
					+ " TO " + PostgresTransactionSQL.quote(dialog.getValue()));
			// The tree is refreshed only after the statement succeeds; a failure leaves it
			// unchanged.
			explorerView.getTreeViewer().refreshTableColumnsOnTree(table, true);
		} catch (Exception e) {
			report(e);
		}
	}
}
