package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.List;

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

	/** "a", "b", ... of its columns */
	public String getQuotedColumnNames() {
		List<String> names = new ArrayList<String>();
		for (IDBColumn col : table.getColumns()) {
			names.add(PostgresTransactionSQL.quote(col.getName()));
		}
		return String.join(", ", names);
	}
}
