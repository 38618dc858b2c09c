/*
 * Talks to PostgreSQL over one JDBC connection opened by connect with auto-commit off, so changes
 * wait for a COMMIT or ROLLBACK through doOperation. Queries bind their parameters by position and
 * read every row into a ResultSetData. The statement in flight is recorded so that CANSEL from
 * another thread can cancel it. Schema trees are filled from information_schema and pg_proc, and
 * createResource opens a second connection.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A PostgreSQL connection over JDBC, auto-commit off.
 */
public class PostgresTransactionSQL implements ITransactionSQL, IPostgresDBConst {
	/**
	 * canDoOperation answers true for all of these, but doOperation handles only the first four;
	 * the CREATE_ operations go through createResource.
	 */
	private static final EnumSet<SQLOperationType> OPERATIONS = EnumSet.of(SQLOperationType.COMMIT,
			SQLOperationType.ROLLBACK, SQLOperationType.CANSEL, SQLOperationType.SELECT_SESSION,
			SQLOperationType.CREATE_DATABASE, SQLOperationType.CREATE_SCHEMA, SQLOperationType.CREATE_LOGIN_ROLE);

	private ConnectionProperties prop;
	private Connection con;
	/** The statement running now, for cancel. */
	private volatile PreparedStatement running;

	public PostgresTransactionSQL(ConnectionProperties prop) {
		this.prop = prop;
	}

	public boolean canDoOperation(SQLOperationType operation) {
		return OPERATIONS.contains(operation);
	}

	/**
	 * A new connection on each call, used by connect and by createResource.
	 */
	private Connection open() throws Exception {
		return DriverManager.getConnection(prop.getURLString(), prop.getAuthenticate().getUser(),
				prop.getAuthenticate().getPass());
	}

	public void connect() throws Exception {
		con = open();
		// connect must come before any other method, since con is null until then.
		con.setAutoCommit(false);
	}

	public void close() {
		try {
			// Any failure, including a close before connect, is ignored.
			con.close();
		} catch (Exception e) {
			// already gone
		}
	}

	public ResultSetData doOperation(SQLOperationType operation) throws Exception {
		switch (operation) {
		case COMMIT:
			con.commit();
			return null;
		case ROLLBACK:
			con.rollback();
			return null;
		case CANSEL:
			// Copied once, as the running thread may clear the field between the check and the
			// cancel.
			PreparedStatement st = running;
			if (st != null) {
				st.cancel();
			}
			return null;
		case SELECT_SESSION:
			return executeQuery(_SELECT_SESSION);
		default:
			throw new UnsupportedOperationException(operation.name());
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement st = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1; setObject lets the driver choose the SQL type from the
			// Java value.
			st.setObject(i + 1, params[i]);
		}
		running = st;
		return st;
	}

	public ResultSetData executeQuery(String sql, Object... params) throws Exception {
		// The statement and result set close on every path, and the finally clears running even
		// when the query fails. Every row is held in memory.
		try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			String[] columns = new String[md.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				// Labels give a column's AS alias where one is set.
				columns[i] = md.getColumnLabel(i + 1);
			}
			ResultSetData data = new ResultSetData(columns);
			while (rs.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				data.rows.add(row);
			}
			return data;
		} finally {
			running = null;
		}
	}

	public int executeUpdate(String sql, Object... params) throws Exception {
		try (PreparedStatement st = prepare(sql, params)) {
			return st.executeUpdate();
		} finally {
			running = null;
		}
	}

	public DBRoot getRoot() throws Exception {
		// Loads every schema in full, three queries each, so the time taken grows with the
		// database.
		DBRoot root = new DBRoot(prop.getDisplayString(), con.getMetaData().getDatabaseProductVersion());
		for (Object[] row : executeQuery("SELECT schema_name FROM information_schema.schemata ORDER BY 1").rows) {
			loadSchema(new DBSchema(root, (String) row[0]));
		}
		return root;
	}

	public void loadSchema(IDBSchema schema) throws Exception {
		// Cleared first so that a reload doesn't add duplicates.
		schema.getChildren().clear();
		for (Object[] row : executeQuery("SELECT table_name, table_type FROM information_schema.tables"
				+ " WHERE table_schema = ? ORDER BY 1", schema.getName()).rows) {
			// Anything but VIEW, such as BASE TABLE or FOREIGN, is taken as a table.
			new DBTable(schema, "VIEW".equals(row[1]) ? DBResourceType.VIEW : DBResourceType.TABLE, (String) row[0]);
		}
		// prokind f is a function and p a procedure; aggregates and window functions are left out.
		for (Object[] row : executeQuery("SELECT p.proname, p.prokind FROM pg_proc p JOIN pg_namespace n"
				+ " ON n.oid = p.pronamespace WHERE n.nspname = ? AND p.prokind IN ('f', 'p') ORDER BY 1",
				schema.getName()).rows) {
			new DBTable(schema, "p".equals(String.valueOf(row[1])) ? DBResourceType.PROCEDURE : DBResourceType.FUNCTION,
					(String) row[0]);
		}
		addColumns(schema, null);
	}

	public void loadColumns(IDBTable table) throws Exception {
		table.getChildren().clear();
		// The table's parent must be a schema.
		addColumns((IDBSchema) table.getParent(), table);
	}

	/**
	 * Adds the columns of the schema's tables and views, or of only that table.
	 */
	private void addColumns(IDBSchema schema, IDBTable only) throws Exception {
		Map<String, IDBTable> tables = new HashMap<String, IDBTable>();
		for (IDBResource res : schema.getChildren()) {
			IDBTable table = (IDBTable) res;
			// Functions and procedures get no columns; tables are keyed by name.
			if ((only == null || only == table) && (table.isTable() || table.isView())) {
				tables.put(table.getName(), table);
			}
		}
		// All of the schema's columns are read even for one table; rows of other tables find no
		// entry and are skipped, and ordinal_position keeps the declared column order.
		for (Object[] row : executeQuery("SELECT table_name, column_name, data_type FROM information_schema.columns"
				+ " WHERE table_schema = ? ORDER BY table_name, ordinal_position", schema.getName()).rows) {
			IDBTable table = tables.get(row[0]);
			if (table != null) {
				new DBColumn(table, (String) row[1], (String) row[2]);
			}
		}
	}

	/**
	 * Runs on a connection of its own in auto-commit, since CREATE DATABASE can't run in a
	 * transaction, and so that the reload sees the new resource.
	 */
	public void createResource(SQLOperationType operation, String name) throws Exception {
		String id = quote(name);
		String sql;
		switch (operation) {
		case CREATE_DATABASE:
			sql = "CREATE DATABASE " + id;
			break;
		case CREATE_SCHEMA:
			sql = "CREATE SCHEMA " + id;
			break;
		case CREATE_LOGIN_ROLE:
			sql = "CREATE ROLE " + id + " LOGIN";
			break;
		default:
			throw new UnsupportedOperationException(operation.name());
		}
		try (Connection c = open()) {
			c.createStatement().execute(sql);
		}
	}

	/** A quoted identifier. */
	public static String quote(String name) {
		// Embedded quotes are doubled, so my"db gives "my""db", and case is kept as typed.
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** Each part of a dotted name quoted: "schema"."table" of schema.table. */
	public static String quoteDotted(String name) {
		StringBuilder buf = new StringBuilder();
		// Splits at every dot: sales.q1.totals gives three quoted parts.
		for (String part : name.split("\\.")) {
			buf.append(buf.length() == 0 ? "" : ".").append(quote(part));
		}
		return buf.toString();
	}
}
