/*
 * Copies or compares table data from a source connection to a target connection. mirror makes sure
 * the target has the schema and the table, built from the source's column names and types, then
 * empties the target table and inserts every source row, committing only when all steps succeed
 * and rolling back otherwise. diffRows compares the full row sets of both sides as text. The
 * source must already be connected; the target is connected on demand through the shared server.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.IPostgresDBConst;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The source connection, a target connection and the tables chosen: copies a table's rows to the
 * target, or tells the rows in which the two differ.
 */
public class MirroringRequest implements IPostgresDBConst {
	private ConnectionProperties source;
	private ConnectionProperties target;
	private Set<IDBTable> tables;

	public MirroringRequest(ConnectionProperties source, ConnectionProperties target, Set<IDBTable> tables) {
		this.source = source;
		this.target = target;
		this.tables = tables;
	}

	public Set<IDBTable> getTables() {
		return tables;
	}

	/**
	 * Takes the count from the first column of the first row, as a Number whatever its exact type.
	 */
	private static long count(ResultSetData data) {
		return ((Number) data.rows.get(0)[0]).longValue();
	}

	/**
	 * Creates the table on the target where it has none, and replaces its rows with the
	 * source's; in the target's transaction, committed at the end.
	 * @return the rows copied
	 */
	public int mirror(IDBTable table) throws Exception {
		SQLServerThread server = SQLServerThread.getSQLServer();
		ITransactionSQL from = server.getTransactionSQL(source);
		ITransactionSQL to = server.connect(target);
		String schema = table.getParent().getName();
		DBTableValue value = new DBTableValue(table);
		String name = value.getQuotedName();
		// Columns not yet loaded would leave the column list and the CREATE TABLE empty, so they
		// are loaded from the source before the names are read.
		if (table.getColumns().length == 0) {
			from.loadColumns(table);
		}
		String columns = value.getQuotedColumnNames();
		try {
			// The schema is created before the table, which is created inside it.
			if (count(to.executeQuery(_SELECT_SCHEMA_CNT, schema)) == 0) {
				to.executeUpdate("CREATE SCHEMA " + PostgresTransactionSQL.quote(schema));
			}
			if (count(to.executeQuery(_SELECT_TABLE_CNT, schema, table.getName())) == 0) {
				List<String> defs = new ArrayList<String>();
				for (IDBColumn col : table.getColumns()) {
					defs.add(PostgresTransactionSQL.quote(col.getName()) + " " + col.getDataType());
				}
				to.executeUpdate("CREATE TABLE " + name + " (" + String.join(", ", defs) + ")");
			}
			// Deleting, then inserting, replaces the target's rows; a failure after the delete
			// reaches the rollback below.
			to.executeUpdate("DELETE FROM " + name);
			ResultSetData rows = from.executeQuery("SELECT " + columns + " FROM " + name);
			// One placeholder per selected column, e.g. three columns give VALUES (?, ?, ?), each
			// bound from a source row in column order.
			String insert = "INSERT INTO " + name + " (" + columns + ") VALUES ("
					+ String.join(", ", Collections.nCopies(rows.columns.length, "?")) + ")";
			for (Object[] row : rows.rows) {
				to.executeUpdate(insert, row);
			}
			to.doOperation(SQLOperationType.COMMIT);
			return rows.rows.size();
		} catch (Exception e) {
			// The target's uncommitted changes are undone before the error is passed on.
			to.doOperation(SQLOperationType.ROLLBACK);
			throw e;
		}
	}

	/** The rows that stand only in the source or only in the target. */
	public List<String> diffRows(IDBTable table) throws Exception {
		String sql = "SELECT * FROM " + new DBTableValue(table).getQuotedName();
		List<String> a = rows(SQLServerThread.getSQLServer().getTransactionSQL(source).executeQuery(sql));
		List<String> b = rows(SQLServerThread.getSQLServer().connect(target).executeQuery(sql));
		List<String> diff = new ArrayList<String>();
		// Each source row removes just one equal row from the target list, so duplicates are
		// matched by count: two equal source rows against one target row leave one reported as
		// source-only.
		for (String row : new ArrayList<String>(a)) {
			if (!b.remove(row)) {
				diff.add("row only in " + source + ": " + row);
			}
		}
		// Whatever is left in b found no partner in the source.
		for (String row : b) {
			diff.add("row only in " + target + ": " + row);
		}
		return diff;
	}

	private static List<String> rows(ResultSetData data) {
		List<String> list = new ArrayList<String>();
		for (Object[] row : data.rows) {
			list.add(Arrays.toString(row));
		}
		return list;
	}
}
