/*
 * Reads the explorer's context menu for each kind of node: a connection before and after it
 * connects, then the database root, a schema, a table and a column. A menu is read by selecting
 * the node and firing Show, so the menu's listeners build their items as a right-click would. The
 * test then takes a backup through the dump dialog and finds the dump's path in the log. It drops
 * the database, restores it from the other connection's root, and checks that the row came back.
 */
package hiro.yoshioka.wolfdbmanager;

import static hiro.yoshioka.UiTest.onShell;
import static hiro.yoshioka.UiTest.press;
import static hiro.yoshioka.UiTest.waitFor;
import static org.junit.Assert.*;

import hiro.yoshioka.preferences.PgDialogTest;
import hiro.yoshioka.preferences.PgDumpDialog;
import hiro.yoshioka.preferences.PgRestoreDialog;
import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

/** ExplorerMenu on the real tree: its items for each kind of node, then a backup and a restore. */
public class ExplorerMenuTest {
	/**
	 * This is set by the test before any of the menu helpers run, because they all reach the tree
	 * through it.
	 */
	Application app;

	/** Right-clicks the node: the menu's items, "(off)" after a disabled one. */
	Menu menu(Object node, StringBuilder items) {
		// The menu builds its items from the current selection, so the node must be selected (and
		// revealed) before Show is fired.
		app.explorerView.getTreeViewer().setSelection(new StructuredSelection(node), true);
		Menu menu = app.explorerView.getTreeViewer().getTree().getMenu();
		// Only the menu's listeners run here; the menu never appears, so the test needs no real
		// mouse event.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			// Separators carry no text, so they are skipped to keep the expected strings short.
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				items.append(item.getText()).append(item.isEnabled() ? "" : "(off)").append("; ");
			}
		}
		return menu;
	}

	String items(Object node) {
		StringBuilder items = new StringBuilder();
		menu(node, items);
		// Where the two editor items appear, they are cut so that the expected strings list only
		// the items that differ between nodes.
		return items.toString().replace("Open SQL editor; Open table list editor; ", "");
	}

	void select(Object node, String text) {
		// Each call builds a fresh menu for the node and throws away the text. Selection is fired
		// on every item whose text matches, not just the first one.
		for (MenuItem item : menu(node, new StringBuilder()).getItems()) {
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	@Test
	public void itemsThenBackupAndRestore() throws Exception {
		PgTest.sql("postgres", "DROP DATABASE IF EXISTS backup_src", "CREATE DATABASE backup_src");
		PgTest.sql("backup_src", "CREATE SCHEMA s", "CREATE TABLE s.t(id integer, name text)", "INSERT INTO s.t VALUES (1, 'kept')");
		ConnectionProperties prop = PgTest.prop("backup_src");
		ConnectionProperties postgres = PgTest.prop("postgres");
		// Both connections are added before the window starts, so the explorer tree lists them.
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(prop);
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(postgres);
		app = ApplicationTest.start();
		assertEquals("Refresh; Connect; Disconnect(off); Commit(off); Rollback(off); Cancel request(off); Connection settings; ",
				items(prop));
		// This request connects and loads the resources. After it, Connect turns off and the
		// transaction items turn on.
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
		assertEquals("Refresh; Connect(off); Disconnect; Commit; Rollback; Cancel request; Connection settings; Show sessions; Count report; ",
				items(prop));
		IDBResource root = prop.getDBRootResource();
		assertEquals("Create menu; Count report; Read Excel table definition; Backup(pg_dump); Restore(pg_restore); ", items(root));
		IDBResource schema = PgTest.resource(root, "s");
		assertEquals("Create menu; Count report; Refresh; Mirroring to another database; Compare to another database; "
				+ "Read Excel table definition; ", items(schema));
		assertEquals("Create menu; Count report; Refresh; Mirroring to another database; Compare to another database; "
				+ "Open 'Record selection dialog'; Generate data; Read Excel table definition; ", items(schema.getChildren().get(0)));
		assertEquals("Create menu; Count report; Rename column; Read Excel table definition; ",
				items(schema.getChildren().get(0).getChildren().get(1)));

		// The dialog opens from the menu action and would block the test, so its handler is
		// registered first. onShell picks the shell whose data is a PgDumpDialog and presses OK on
		// it.
		onShell(shell -> shell.getData() instanceof PgDumpDialog, shell -> press(shell, IDialogConstants.OK_LABEL));
		select(root, "Backup(pg_dump)");
		waitFor(() -> app.logText.getText().contains("PgDump: end."));
		String log = app.logText.getText();
		// "Exported. " is 10 characters long and ".backup" is 7. For example, "Exported.
		// /tmp/x.backup" yields "/tmp/x.backup".
		int start = log.indexOf("Exported. ") + 10;
		File dump = new File(log.substring(start, log.indexOf(".backup", start) + 7));
		assertTrue(dump.length() > 0);

		// PostgreSQL refuses to drop a database that still has open connections, so this one is
		// disconnected first.
		SQLServerThread.getSQLServer().disconnect(prop);
		PgTest.sql("postgres", "DROP DATABASE backup_src");
		// The postgres connection is loaded so that it has a root resource to right-click for the
		// restore.
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(postgres)));
		onShell(shell -> shell.getData() instanceof PgRestoreDialog, shell -> {
			PgDialogTest.selectRestoreFile((PgRestoreDialog) shell.getData(), dump);
			press(shell, IDialogConstants.OK_LABEL);
		});
		select(postgres.getDBRootResource(), "Restore(pg_restore)");
		// -c can't drop the missing database: pg_restore says so and exits 1, yet creates and fills it
		waitFor(() -> app.logText.getText().contains("PgRestore: exit code 1"));
		// A count of 1 shows that the database, its table and the row all came back from the dump.
		assertEquals(1, PgTest.count("backup_src", "SELECT count(*) FROM s.t WHERE name = 'kept'"));
	}
}
