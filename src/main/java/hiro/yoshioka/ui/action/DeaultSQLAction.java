/*
 * A menu action named after its operation: run calls doOperation on the calling thread, opens a
 * result tab when rows come back, and then sets a done status.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

/**
 * Runs one operation on the connection's transaction; a SELECT_ operation shows its rows.
 */
public class DeaultSQLAction extends ExplorerAction {
	private SQLOperationType operation;

	public DeaultSQLAction(ExplorerView explorerView, SQLOperationType operation, ConnectionProperties prop) {
		super(operation.name(), explorerView, prop);
		this.operation = operation;
	}

	public void run() {
		try {
			ResultSetData data = getTransactionSQL().doOperation(operation);
			// A null result means there are no rows to show; the status is set either way.
			if (data != null) {
				Application.openResultView(getText(), data);
			}
			Application.setStatus(getText() + ": done");
		} catch (Exception e) {
			report(e);
		}
	}
}
