/*
 * Asks the connection's open transaction to create a database, schema or login role of the given
 * operation and name; any failure propagates out of run to its caller.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.params.ConnectionProperties;

/**
 * Creates a database, schema or login role of that name.
 */
public class CreateResourceRequest extends Request {
	private SQLOperationType operation;
	private String name;

	public CreateResourceRequest(ConnectionProperties prop, SQLOperationType operation, String name) {
		super(prop);
		this.operation = operation;
		this.name = name;
	}

	public boolean run(SQLServerThread server) throws Exception {
		server.getTransactionSQL(prop).createResource(operation, name);
		return true;
	}
}
