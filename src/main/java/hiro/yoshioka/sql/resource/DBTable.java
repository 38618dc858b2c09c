package hiro.yoshioka.sql.resource;

/**
 * A table, view, function or procedure of a schema; its children are its columns (for a function,
 * its arguments).
 */
public class DBTable extends DBResource implements IDBTable {
	public DBTable(IDBSchema schema, DBResourceType type, String name) {
		super(schema, type, name);
	}

	public boolean isTable() {
		return getResourceType() == DBResourceType.TABLE;
	}

	public boolean isView() {
		return getResourceType() == DBResourceType.VIEW;
	}

	public boolean isFunction() {
		return getResourceType() == DBResourceType.FUNCTION;
	}

	public boolean isProcudeure() {
		return getResourceType() == DBResourceType.PROCEDURE;
	}

	public IDBColumn[] getColumns() {
		return getChildren().toArray(new IDBColumn[0]);
	}
}
