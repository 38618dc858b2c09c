/*
 * A table-like node that tells its kind and lists its columns.
 */
package hiro.yoshioka.sql.resource;

public interface IDBTable extends IDBResource {
	boolean isTable();

	boolean isView();

	boolean isFunction();

	boolean isProcudeure();

	IDBColumn[] getColumns();
}
