/*
 * Asks the shared server to disconnect the action's connection, on the calling thread.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;

public class DisConnectAction extends ExplorerAction {

	public DisConnectAction(ExplorerView explorerView, ConnectionProperties prop) {
		super("Disconnect", explorerView, prop);
	}

	public void run() {
		SQLServerThread.getSQLServer().disconnect(prop);
	}
}
