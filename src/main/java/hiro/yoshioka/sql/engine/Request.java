package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.params.ConnectionProperties;

/**
 * A piece of work on one connection, run by the SQLServerThread.
 */
public abstract class Request {
	protected ConnectionProperties prop;

	public Request(ConnectionProperties prop) {
		this.prop = prop;
	}

	/** @return whether it succeeded */
	public abstract boolean run(SQLServerThread server) throws Exception;
}
