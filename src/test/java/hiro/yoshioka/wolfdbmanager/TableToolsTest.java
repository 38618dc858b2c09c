/*
 * Once for the class, the setup builds schema table_tools with table item (two rows, five columns)
 * and function add. It then registers the connection, opens the window and loads the resources,
 * and all tests share the static app and prop. Each test drives one tool through its own class,
 * without going through the menu: the record selection dialog, the function execute action, the
 * data generation dialog, and the reader for a definition workbook. Prompts are answered in
 * advance with answer, so the tools never wait for a user.
 */
package hiro.yoshioka.wolfdbmanager;

import static hiro.yoshioka.UiTest.answer;
import static hiro.yoshioka.UiTest.find;
import static org.junit.Assert.*;

import hiro.yoshioka.preferences.DataGenerateDialog;
import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.action.FunctionExecuteAction;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.ui.action.ReadExcelDefinitionAction;
import hiro.yoshioka.ui.view.internal.WolfSelectTableDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Table;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/** The table tools, each through its class as ExplorerMenu creates it. */
public class TableToolsTest {
	static Application app;
	static ConnectionProperties prop = PgTest.prop("postgres");

	@BeforeClass
	public static void start() throws Exception {
		// The schema is dropped first so that each run starts from the same two rows and one
		// function.
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS table_tools CASCADE", "CREATE SCHEMA table_tools",
				"CREATE TABLE table_tools.item(id integer, name varchar(20), price numeric, born date, ok boolean)",
				"INSERT INTO table_tools.item(id, name) VALUES (1, 'a'), (2, 'b')",
				"CREATE FUNCTION table_tools.add(a integer, b text) RETURNS text AS 'SELECT b || a' LANGUAGE sql");
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(prop);
		app = ApplicationTest.start();
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
	}

	static IDBTable table(String name) {
		// This also fetches function add, which the resource tree hands back as an IDBTable.
		return (IDBTable) PgTest.resource(prop.getDBRootResource(), "table_tools", name);
	}

	@Test
	public void recordSelectionShowsRows() {
		WolfSelectTableDialog dialog = new WolfSelectTableDialog(prop, app.window.getShell(), table("item"), null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// These are the two rows inserted in setup.
		assertEquals(2, find(dialog.getShell(), Table.class).getItemCount());
		dialog.close();
	}

	@Test
	public void functionRunsWithBoundArguments() {
		// The answers are queued in order, so a gets 42 and b gets "n=". The function returns b ||
		// a, which is "n=42".
		answer("Execute add", "42");
		answer("Execute add", "n=");
		new FunctionExecuteAction(app.explorerView.getTreeViewer(), table("add")).run();
		// The function's result opens as the selected editor tab.
		Table result = (Table) app.editorFolder.getSelection().getControl();
		assertEquals("n=42", result.getItem(0).getText(0));
	}

	@Test
	public void generatedScriptInsertsRows() throws Exception {
		DataGenerateDialog dialog = new DataGenerateDialog(app.window.getShell(), new DBTableValue(table("item")), prop);
		dialog.setDatabaseType(prop.getDatabaseType());
		dialog.setDatabaseVersion(prop.getDBRootResource().getDatabaseVersion());
		// Three rows are requested, and with the two from setup the table should hold 5.
		answer("Generate data", "3");
		assertEquals(IDialogConstants.OK_ID, dialog.open());
		// The dialog returns a script rather than running it, so the test runs the script on the
		// database itself.
		PgTest.sql("postgres", dialog.getInsertScript());
		assertEquals(5, PgTest.count("postgres", "SELECT count(*) FROM table_tools.item"));
	}

	@Test
	public void definitionWorkbookCreatesTable() throws Exception {
		File book = new File("target/definition.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(book)) {
			Sheet sheet = wb.createSheet("table_tools.made");
			// The sheet's name gives the schema and table. The first row is a header, and title
			// has only two cells, so its not-null and key cells are left empty.
			String[][] rows = { { "column", "type", "not null", "primary key" }, { "id", "integer", "yes", "yes" }, { "title", "text" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			wb.write(out);
		}
		// open returns the DDL built from the workbook, which the test then runs on the database.
		PgTest.sql("postgres", new ReadExcelDefinitionAction(app.explorerView).open(book));
		// Only id is marked as a primary key, so exactly one PRIMARY KEY constraint should exist,
		// and the table should have two columns.
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM information_schema.table_constraints"
				+ " WHERE table_schema = 'table_tools' AND table_name = 'made' AND constraint_type = 'PRIMARY KEY'"));
		assertEquals(2, PgTest.count("postgres", "SELECT count(*) FROM information_schema.columns WHERE table_schema = 'table_tools' AND table_name = 'made'"));
	}
}
