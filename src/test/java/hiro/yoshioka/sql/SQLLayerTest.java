/*
 * Tests the SQL layer against PostgreSQL through the shared SQLServerThread. Resources are loaded
 * with a GettingResourceRequest. Transactions go through the connection from server.connect, and
 * what is committed is checked from a second, separate connection. Each test disconnects its
 * connection when done.
 */
package hiro.yoshioka.sql;

import static org.junit.Assert.*;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.CreateResourceRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

public class SQLLayerTest {
	/**
	 * The one shared server; every test connects and disconnects through it.
	 */
	static SQLServerThread server = SQLServerThread.getSQLServer();

	@BeforeClass
	public static void schema() throws Exception {
		// Dropping first lets the class run again. "sql_layer New" needs quotes for its space and
		// capital letter.
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS sql_layer CASCADE", "DROP SCHEMA IF EXISTS \"sql_layer New\"",
				"CREATE SCHEMA sql_layer", "CREATE TABLE sql_layer.item(id int, name text)",
				"CREATE VIEW sql_layer.v AS SELECT name FROM sql_layer.item",
				"CREATE FUNCTION sql_layer.f(a int) RETURNS int AS 'SELECT a * 2' LANGUAGE sql");
	}

	@Test
	public void connectLoadsSchemaTableAndColumns() {
		ConnectionProperties prop = PgTest.prop("postgres");
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
		assertTrue(prop.isConnected());
		assertFalse(prop.getDBRootResource().getDatabaseVersion().isEmpty());
		IDBSchema schema = (IDBSchema) PgTest.resource(prop.getDBRootResource(), "sql_layer");
		// The table, the view and the function are all counted among the schema's tables.
		assertEquals(3, schema.getTableOrSystemTables().length);
		IDBTable item = (IDBTable) PgTest.resource(schema, "item");
		assertTrue(item.isTable());
		// A column prints as its name and type, with int shown as integer.
		assertEquals("id integer", item.getColumns()[0].toString());
		assertEquals("name text", item.getColumns()[1].toString());
		assertTrue(((IDBTable) PgTest.resource(schema, "v")).isView());
		assertTrue(((IDBTable) PgTest.resource(schema, "f")).isFunction());
		server.disconnect(prop);
		// After disconnect the server no longer holds a connection for these properties.
		assertNull(server.getTransactionSQL(prop));
	}

	@Test
	public void commitAndRollbackSeenFromSecondConnection() throws Exception {
		ConnectionProperties prop = PgTest.prop("postgres");
		ITransactionSQL sql = server.connect(prop);
		// The delete runs over a separate auto-commit connection, so the table starts empty.
		PgTest.sql("postgres", "DELETE FROM sql_layer.item");
		assertEquals(1, sql.executeUpdate("INSERT INTO sql_layer.item VALUES (?, ?)", 1, "a"));
		// The second connection still sees 0 rows, so the program's connection does not commit by
		// itself.
		assertEquals(0, PgTest.count("postgres", "SELECT count(*) FROM sql_layer.item"));
		sql.doOperation(SQLOperationType.ROLLBACK);
		assertEquals(0, sql.executeQuery("SELECT * FROM sql_layer.item").rows.size());
		sql.executeUpdate("INSERT INTO sql_layer.item VALUES (?, ?)", 2, "b");
		sql.doOperation(SQLOperationType.COMMIT);
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM sql_layer.item"));
		server.disconnect(prop);
	}

	@Test
	public void schemaCreatedByRequest() throws Exception {
		ConnectionProperties prop = PgTest.prop("postgres");
		server.connect(prop);
		CreateResourceRequest req = new CreateResourceRequest(prop, SQLOperationType.CREATE_SCHEMA, "sql_layer New");
		assertTrue(SQLServerThread.runNowThisRequest(req));
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM information_schema.schemata WHERE schema_name = 'sql_layer New'"));
		assertFalse("a second create fails", SQLServerThread.runNowThisRequest(req));
		server.disconnect(prop);
	}

	@Test
	public void cancelStopsRunningStatement() throws Exception {
		ConnectionProperties prop = PgTest.prop("postgres");
		final ITransactionSQL sql = server.connect(prop);
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Thread t = new Thread(() -> {
			try {
				sql.executeQuery("SELECT pg_sleep(30)");
			} catch (Exception e) {
				failure.set(e);
			}
		});
		long start = System.currentTimeMillis();
		t.start();
		Thread.sleep(1000);
		// The sleep lets the query start before CANSEL is sent.
		sql.doOperation(SQLOperationType.CANSEL);
		t.join(10000);
		// Ending well under pg_sleep's 30 s shows the statement was cancelled, not finished.
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertTrue(failure.get().getMessage().contains("cancel"));
		server.disconnect(prop);
	}

	@Test
	public void databaseNameByUrl() {
		DatabaseType type = DatabaseType.parse(IPostgresDBConst.JDBC_URL_EXAMPLE);
		assertTrue(type.isPostgres());
		assertEquals("database", type.getDatabaseNameByUrl(IPostgresDBConst.JDBC_URL_EXAMPLE));
		// The port and query string are ignored; only the path segment is the name.
		assertEquals("shop", type.getDatabaseNameByUrl("jdbc:postgresql://h:5433/shop?ssl=true"));
		// A URL with no database after the slash gives the empty string.
		assertEquals("", type.getDatabaseNameByUrl("jdbc:postgresql://h/"));
	}
}
