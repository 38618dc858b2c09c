package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.resource.IDBTable;

/**
 * A table as data is written to it: its quoted name and columns.
 */
public class DBTableValue {
	private IDBTable table;

	public DBTableValue(IDBTable table) {
		this.table = table;
	}

	public IDBTable getTable() {
		return table;
	}

	/** "schema"."table" */
	public String getQuotedName() {
		return PostgresTransactionSQL.quote(table.getParent().getName()) + "." + PostgresTransactionSQL.quote(table.getName());
	}
}
