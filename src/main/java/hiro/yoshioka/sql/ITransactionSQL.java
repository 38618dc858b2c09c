package hiro.yoshioka.sql;

import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

/**
 * One connection to a database, in a transaction of its own.
 */
public interface ITransactionSQL {
	boolean canDoOperation(SQLOperationType operation);

	void connect() throws Exception;

	void close();

	/**
	 * Runs COMMIT, ROLLBACK, CANSEL or a SELECT_ operation; the latter answer their rows.
	 */
	ResultSetData doOperation(SQLOperationType operation) throws Exception;

	/** Each "?" of sql takes the next of params. */
	ResultSetData executeQuery(String sql, Object... params) throws Exception;

	int executeUpdate(String sql, Object... params) throws Exception;

	/** The server's version, its schemas and all that lies in them. */
	DBRoot getRoot() throws Exception;

	void loadSchema(IDBSchema schema) throws Exception;

	void loadColumns(IDBTable table) throws Exception;

	/** CREATE_DATABASE, CREATE_SCHEMA or CREATE_LOGIN_ROLE of that name. */
	void createResource(SQLOperationType operation, String name) throws Exception;
}
