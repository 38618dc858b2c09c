/*
 * Helpers for tests that need the test PostgreSQL: connection properties, plain JDBC statements,
 * lookup in the loaded resource tree, and counts read through the program's own
 * PostgresTransactionSQL.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

/**
 * The test PostgreSQL: its host from the setting pg.host, localhost by default.
 */
public class PgTest {
	public static final String HOST = System.getProperty("pg.host", "localhost");

	public static ConnectionProperties prop(String db) {
		// The connection is named "test " plus the database, the name the scenario workbook refers
		// to.
		return new ConnectionProperties("test " + db, "jdbc:postgresql://" + HOST + "/" + db, "postgres", "postgres");
	}

	/** Runs each statement in auto-commit. */
	public static void sql(String db, String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(prop(db).getURLString(), "postgres", "postgres");
				Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** The resource at that path of names under parent. */
	public static IDBResource resource(IDBResource parent, String... path) {
		for (IDBResource r : parent.getChildren()) {
			if (r.getName().equals(path[0])) {
				// Walks one name per level; ("actions", "a") finds the schema, then the table. Any
				// name not found gives null.
				return path.length == 1 ? r : resource(r, Arrays.copyOfRange(path, 1, path.length));
			}
		}
		return null;
	}

	public static long count(String db, String query) throws Exception {
		ITransactionSQL sql = new PostgresTransactionSQL(prop(db));
		sql.connect();
		try {
			// The count query's single value, read as a long whatever Number type the driver
			// returns.
			return ((Number) sql.executeQuery(query).rows.get(0)[0]).longValue();
		} finally {
			sql.close();
		}
	}
}
