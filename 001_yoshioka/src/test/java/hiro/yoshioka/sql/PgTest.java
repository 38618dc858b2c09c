package hiro.yoshioka.sql;

import hiro.yoshioka.sql.params.ConnectionProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The test PostgreSQL: its host from the setting pg.host, localhost by default.
 */
public class PgTest {
	public static final String HOST = System.getProperty("pg.host", "localhost");

	public static ConnectionProperties prop(String db) {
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

	public static long count(String db, String query) throws Exception {
		ITransactionSQL sql = new PostgresTransactionSQL(prop(db));
		sql.connect();
		try {
			return ((Number) sql.executeQuery(query).rows.get(0)[0]).longValue();
		} finally {
			sql.close();
		}
	}
}
