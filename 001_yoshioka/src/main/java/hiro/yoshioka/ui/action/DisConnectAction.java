package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;

import org.eclipse.jface.action.Action;

public class DisConnectAction extends Action {
	private ConnectionProperties prop;

	public DisConnectAction(ExplorerView explorerView, ConnectionProperties prop) {
		super("Disconnect");
		this.prop = prop;
	}

	public void run() {
		SQLServerThread.getSQLServer().disconnect(prop);
	}
}
