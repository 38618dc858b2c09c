/*
 * Opens a result tab with a Domino database's ACL, using the schema's name as the database name.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sdh.domino.DominoTransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

/**
 * Shows the ACL entries of a Domino database in the result table.
 */
public class ShowACLAction extends ExplorerAction {
	private IDBSchema schema;

	public ShowACLAction(ExplorerView explorerView, ConnectionProperties prop, IDBSchema schema) {
		super("Show ACL", explorerView, prop);
		this.schema = schema;
	}

	public void run() {
		// Works only when the connection's transaction is a DominoTransactionSQL; any other gives
		// a ClassCastException, which is not caught here.
		Application.openResultView("ACL of " + schema.getName(),
				((DominoTransactionSQL) getTransactionSQL()).getACL(schema.getName()));
	}
}
