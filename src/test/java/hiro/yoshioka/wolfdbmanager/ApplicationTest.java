/*
 * Starts the main window without blocking, points the first configured connection at the
 * PostgreSQL test database, and connects it through the explorer's connect action. It waits until
 * the tree shows the database's schemas, then runs a query in a new SQL editor and checks the
 * result table. The start helper is shared by the other window tests, which add their connections
 * before calling it.
 */
package hiro.yoshioka.wolfdbmanager;

import static hiro.yoshioka.UiTest.press;
import static hiro.yoshioka.UiTest.waitFor;
import static org.junit.Assert.*;

import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.ui.action.ConnectAction;

import java.util.Arrays;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ApplicationTest {

	/** The main window, open and not blocking. */
	static Application start() {
		Application app = new Application();
		// Without this, open() would run the event loop until the window closed, and the test
		// could never drive it.
		app.window.setBlockOnOpen(false);
		app.window.open();
		return app;
	}

	@Test
	public void mainWindowConnectsAndRunsSql() {
		// The first connection in the shared settings is reused, and it is renamed before start so
		// the tree's first item reads "local".
		ConnectionProperties prop = SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().get(0);
		prop.set("local", PgTest.prop("postgres").getURLString(), "postgres", "postgres");
		Application app = start();
		Tree tree = app.explorerView.getTreeViewer().getTree();
		assertEquals("local", tree.getItem(0).getText());

		new ConnectAction(app.explorerView, prop).run();
		// The connection fills in asynchronously, so the test waits until the connection node has
		// a child and that child has more than one item.
		waitFor(() -> tree.getItem(0).getItemCount() > 0 && tree.getItem(0).getItem(0).getItemCount() > 1);
		TreeItem root = tree.getItem(0).getItem(0);
		assertTrue(Arrays.stream(root.getItems()).anyMatch(i -> i.getText().equals("public")));

		SQLEditor editor = Application.openNewSQLEditor(null, prop);
		// ORDER BY 1 puts 1 before 2, so row index 1 holds "2".
		editor.setText("SELECT 1 AS a UNION SELECT 2 ORDER BY 1;");
		assertTrue(press(editor, "Execute"));
		// The result table is taken as the editor's fourth child, so this depends on the order in
		// which the editor lays out its controls.
		Table table = (Table) editor.getChildren()[3];
		waitFor(() -> table.getItemCount() == 2);
		assertEquals("2", table.getItem(1).getText(0));
		app.window.close();
	}
}
