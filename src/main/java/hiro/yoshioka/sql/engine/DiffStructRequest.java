/*
 * Compares the column layout of one table or view between two connections. diff runs the same
 * catalog query on each side through columns, which keys the rows of that table by column name,
 * then walks the union of names and reports each column whose row text differs or is absent on one
 * side. The source must already be connected; the target is connected on demand.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.IPostgresDBConst;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Tells the columns in which a table or view differs between the source and the target.
 */
public class DiffStructRequest implements IPostgresDBConst {
	private ConnectionProperties source;
	private ConnectionProperties target;

	public DiffStructRequest(ConnectionProperties source, ConnectionProperties target) {
		this.source = source;
		this.target = target;
	}

	public List<String> diff(IDBTable table) throws Exception {
		Map<String, String> a = columns(SQLServerThread.getSQLServer().getTransactionSQL(source), table);
		Map<String, String> b = columns(SQLServerThread.getSQLServer().connect(target), table);
		// The source's names come first, then the target-only ones, since a LinkedHashSet keeps
		// insertion order and drops duplicates.
		Set<String> names = new LinkedHashSet<String>(a.keySet());
		names.addAll(b.keySet());
		List<String> diff = new ArrayList<String>();
		for (String name : names) {
			// A name missing on one side gives null there, so it always differs from the other
			// side's text.
			if (!Objects.equals(a.get(name), b.get(name))) {
				diff.add(String.format("column %s: %s %s, %s %s", name, source, a.get(name), target, b.get(name)));
			}
		}
		return diff;
	}

	/** Each column's layout by its name, as _SELECT_DIFF_TABLE or _SELECT_DIFF_VIEW gives it. */
	private static Map<String, String> columns(ITransactionSQL sql, IDBTable table) throws Exception {
		// The query rows hold the table name at index 0 and the column name at index 1 for views
		// or 2 for tables.
		int nameIndex = table.isView() ? 1 : 2;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Object[] row : sql.executeQuery(table.isView() ? _SELECT_DIFF_VIEW : _SELECT_DIFF_TABLE,
				table.getParent().getName()).rows) {
			// The query returns the whole schema, so only rows of this table are kept.
			if (table.getName().equals(row[0])) {
				map.put(String.valueOf(row[nameIndex]), Arrays.toString(row));
			}
		}
		return map;
	}
}
