/*
 * A column node of a table holding the type name the database reported; toString gives name then
 * type.
 */
package hiro.yoshioka.sql.resource;

public class DBColumn extends DBResource implements IDBColumn {
	private String dataType;

	public DBColumn(IDBTable table, String name, String dataType) {
		super(table, DBResourceType.COLUMN, name);
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	public String toString() {
		return getName() + " " + dataType;
	}
}
