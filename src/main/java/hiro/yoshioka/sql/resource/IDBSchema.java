/*
 * A resource node that can list its children as tables.
 */
package hiro.yoshioka.sql.resource;

public interface IDBSchema extends IDBResource {
	IDBTable[] getTableOrSystemTables();
}
