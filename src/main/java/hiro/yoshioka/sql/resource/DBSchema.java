/*
 * A schema node under a root, whose children must all be tables.
 */
package hiro.yoshioka.sql.resource;

public class DBSchema extends DBResource implements IDBSchema {
	public DBSchema(DBRoot root, String name) {
		super(root, DBResourceType.SCHEMA, name);
	}

	public IDBTable[] getTableOrSystemTables() {
		return getChildren().toArray(new IDBTable[0]);
	}
}
