/*
 * Runs a database function or procedure picked in the tree. run looks up the routine's argument
 * types in pg_proc, asks for one value per argument in turn, and builds a call whose placeholders
 * are cast to those types; a procedure is run with CALL and reported in the status line, a
 * function is selected from and its rows opened in a result view. Cancelling any prompt stops
 * without running; errors are logged and shown in a dialog.
 */
package hiro.yoshioka.sql.resource.view.action;

import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeViewer;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * Asks for the argument values of a function or procedure, runs it with them bound, and shows
 * its result.
 */
public class FunctionExecuteAction extends Action {
	private final Log fLogger = LogFactory.getLog(getClass());
	private DBResourceTreeViewer treeViewer;
	private IDBTable function;

	public FunctionExecuteAction(DBResourceTreeViewer treeViewer, IDBTable function) {
		super("Execute " + function.getName());
		this.treeViewer = treeViewer;
		this.function = function;
	}

	public void run() {
		// Uses the open transaction, so the connection must already be connected.
		ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(treeViewer.getConnectionProperties(function));
		try {
			// Overloads are not told apart: with several routines of that name in the schema, the
			// one with the lowest oid is used.
			Object[] row = sql.executeQuery("SELECT array_to_string(ARRAY(SELECT format_type(t, NULL)"
					+ " FROM unnest(p.proargtypes::oid[]) WITH ORDINALITY u(t, n) ORDER BY n), ',')"
					+ " FROM pg_proc p JOIN pg_namespace ns ON ns.oid = p.pronamespace WHERE ns.nspname = ? AND p.proname = ?"
					+ " ORDER BY p.oid LIMIT 1", function.getParent().getName(), function.getName()).rows.get(0);
			// An empty type list means no arguments, since splitting an empty string would give
			// one empty type.
			String[] types = row[0].toString().isEmpty() ? new String[0] : row[0].toString().split(",");
			Object[] values = new Object[types.length];
			StringBuilder call = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				InputDialog dialog = new InputDialog(treeViewer.getTree().getShell(), getText(),
						String.format("Argument %d of %d (%s)", i + 1, types.length, types[i]), "", null);
				if (dialog.open() != Window.OK) {
					return;
				}
				values[i] = dialog.getValue();
				// Each placeholder is cast to its argument type, e.g. types integer and text give
				// ?::integer, ?::text, so the database converts the dialogs' strings.
				call.append(i == 0 ? "" : ", ").append("?::").append(types[i]);
			}
			String name = new DBTableValue(function).getQuotedName() + "(" + call + ")";
			if (function.isProcudeure()) {
				sql.executeUpdate("CALL " + name, values);
				Application.setStatus(getText() + ": done");
			} else {
				Application.openResultView(function.getName(), sql.executeQuery("SELECT * FROM " + name, values));
			}
		} catch (Exception e) {
			fLogger.error(getText() + ": " + e.getMessage());
			MessageDialog.openError(treeViewer.getTree().getShell(), getText(), e.getMessage());
		}
	}
}
