/*
 * STAND-IN: the base of the stand-ins for hosts that can't be had here (a Domino server, the
 * Evernote service). Each keeps its data in a local store that the connection's URL names
 * ("domino:/path", "evernote:/path"); what the host would do beyond the explorer's jobs throws.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.io.File;
import java.util.List;

public abstract class StandInTransactionSQL implements ITransactionSQL {
	protected ConnectionProperties prop;
	/** The local store that the URL names. */
	protected File store;

	protected StandInTransactionSQL(ConnectionProperties prop) {
		this.prop = prop;
		this.store = new File(prop.getURLString().substring(prop.getURLString().indexOf(':') + 1));
	}

	/** The names that the explorer shows as schemas. */
	protected abstract List<String> getSchemaNames() throws Exception;

	public DBRoot getRoot() throws Exception {
		DBRoot root = new DBRoot(prop.getDisplayString(), getClass().getSimpleName() + " stand-in");
		for (String name : getSchemaNames()) {
			new DBSchema(root, name);
		}
		return root;
	}

	public boolean canDoOperation(SQLOperationType operation) {
		return false;
	}

	public void close() {
	}

	public void loadSchema(IDBSchema schema) {
	}

	public void loadColumns(IDBTable table) {
	}

	public ResultSetData doOperation(SQLOperationType operation) {
		throw new UnsupportedOperationException(operation.name());
	}

	public ResultSetData executeQuery(String sql, Object... params) {
		throw new UnsupportedOperationException(sql);
	}

	public int executeUpdate(String sql, Object... params) {
		throw new UnsupportedOperationException(sql);
	}

	public void createResource(SQLOperationType operation, String name) throws Exception {
		throw new UnsupportedOperationException(operation.name());
	}
}
