/*
 * Runs the explorer's connection and resource actions against a running Application, started once
 * for the class and connected to the "actions" schema. Its resource tree is loaded in setup, so
 * PgTest.resource can find schemas, tables and columns. Dialogs are answered by UiTest.answer,
 * which is set up before the action runs because the dialog holds the thread until a timer fills
 * it and presses OK. Results are read from the database, the editor folder, the column list or the
 * log view.
 */
package hiro.yoshioka.wolfdbmanager;

import static hiro.yoshioka.UiTest.answer;
import static hiro.yoshioka.UiTest.waitFor;
import static org.junit.Assert.*;

import hiro.yoshioka.preferences.ModifyDBResourceDialog;
import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.action.CountReportAction;
import hiro.yoshioka.ui.action.DeaultSQLAction;
import hiro.yoshioka.ui.action.RenameFieldAction;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Table;
import org.junit.BeforeClass;
import org.junit.Test;

/** The connection and resource actions, each built as ExplorerMenu builds it. */
public class ActionTest {
	static Application app;
	static ConnectionProperties prop = PgTest.prop("postgres");

	@BeforeClass
	public static void start() throws Exception {
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS actions CASCADE", "DROP SCHEMA IF EXISTS actions_made", "DROP ROLE IF EXISTS actions_role",
				"CREATE SCHEMA actions", "CREATE TABLE actions.a(id int, name text)", "INSERT INTO actions.a VALUES (1, 'x'), (2, 'y')",
				"CREATE TABLE actions.b(id int)");
		// The connection must be registered before the application starts.
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(prop);
		app = ApplicationTest.start();
		// Loads the resource tree that the resource lookups below depend on.
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
	}

	static Table resultTable() {
		// The selected editor tab's control is the result table.
		return (Table) app.editorFolder.getSelection().getControl();
	}

	@Test
	public void commitAndRollbackSeenFromSecondConnection() throws Exception {
		String count = "SELECT count(*) FROM actions.b";
		SQLServerThread.getSQLServer().getTransactionSQL(prop).executeUpdate("INSERT INTO actions.b VALUES (1)");
		// Rollback discards the insert, so the commit that follows has nothing to commit and the
		// second connection counts 0.
		new DeaultSQLAction(app.explorerView, SQLOperationType.ROLLBACK, prop).run();
		new DeaultSQLAction(app.explorerView, SQLOperationType.COMMIT, prop).run();
		assertEquals(0, PgTest.count("postgres", count));
		SQLServerThread.getSQLServer().getTransactionSQL(prop).executeUpdate("INSERT INTO actions.b VALUES (2)");
		// This time the commit makes the row visible, giving a count of 1.
		new DeaultSQLAction(app.explorerView, SQLOperationType.COMMIT, prop).run();
		assertEquals(1, PgTest.count("postgres", count));
	}

	@Test
	public void countReportOfSchema() {
		new CountReportAction(app.explorerView, prop, PgTest.resource(prop.getDBRootResource(), "actions")).run();
		// The report opens as a new editor tab, so the test waits until the selected tab is "Count
		// report".
		waitFor(() -> app.editorFolder.getSelection() != null && app.editorFolder.getSelection().getText().equals("Count report"));
		Table table = resultTable();
		// Column 1 holds the table name and column 2 its row count; table a has the two rows
		// inserted in setup.
		assertEquals("a", table.getItem(0).getText(1));
		assertEquals("2", table.getItem(0).getText(2));
		assertEquals("b", table.getItem(1).getText(1));
	}

	@Test
	public void createSchemaAndRole() throws Exception {
		String[] names = { "actions_made", "actions_role" };
		SQLOperationType[] ops = { SQLOperationType.CREATE_SCHEMA, SQLOperationType.CREATE_LOGIN_ROLE };
		DBResourceType[] types = { DBResourceType.SCHEMA, DBResourceType.LOGIN_ROLE };
		for (int i = 0; i < 2; i++) {
			ModifyDBResourceDialog dialog = new ModifyDBResourceDialog(app.window.getShell(), prop, ops[i], null, types[i]);
			dialog.setDialogTitle("Create " + types[i]);
			// Set up before open, since open blocks until the timer types the name and presses OK.
			answer("Create " + types[i], names[i]);
			assertEquals(IDialogConstants.OK_ID, dialog.open());
			// The dialog only builds the request; running it is what creates the schema or role.
			assertTrue(SQLServerThread.runNowThisRequest(dialog.getRequest()));
		}
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM information_schema.schemata WHERE schema_name = 'actions_made'"));
		// rolcanlogin shows it was created as a login role.
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM pg_roles WHERE rolname = 'actions_role' AND rolcanlogin"));
	}

	@Test
	public void renameColumn() {
		IDBTable table = (IDBTable) PgTest.resource(prop.getDBRootResource(), "actions", "a");
		answer("Rename", "title");
		new RenameFieldAction(app.explorerView, prop, (IDBColumn) PgTest.resource(table, "name")).run();
		// The action also renames the column in the loaded tree, so the change shows without a
		// reload.
		assertEquals("title", table.getColumns()[1].getName());
	}

	@Test
	public void sessionListReportsServerError() {
		new DeaultSQLAction(app.explorerView, SQLOperationType.SELECT_SESSION, prop).run();
		// The test waits until the log view contains procpid, which appears in the server error
		// that is reported.
		waitFor(() -> app.logText.getText().contains("procpid"));
		// the failed query aborted the transaction, as a user sees it, until a rollback
		new DeaultSQLAction(app.explorerView, SQLOperationType.ROLLBACK, prop).run();
	}
}
