package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.params.ConnectionProperties;

/**
 * Connects where needed, reloads the connection's resources and tells the listeners.
 */
public class GettingResourceRequest extends Request {
	public GettingResourceRequest(ConnectionProperties prop) {
		super(prop);
	}

	public boolean run(SQLServerThread server) throws Exception {
		prop.setDBRootResource(server.connect(prop).getRoot());
		server.fireResourceChanged(prop);
		return true;
	}
}
