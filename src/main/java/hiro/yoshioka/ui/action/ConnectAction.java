package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;

/**
 * Connects and (re)loads the connection's resources; the explorer shows them when they arrive.
 */
public class ConnectAction extends ExplorerAction {

	public ConnectAction(ExplorerView explorerView, ConnectionProperties prop) {
		super("Connect", explorerView, prop);
	}

	public void run() {
		SQLServerThread.putRequest(new GettingResourceRequest(prop));
	}
}
