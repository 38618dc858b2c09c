/*
 * Runs explorer jobs against two connections whose stores are local files. One is a properties
 * file of "database/entry=level" lines, whose database names become schemas. The other is a
 * temporary folder whose sub-folders become notebooks. The first test opens one database's ACL in
 * the main window. The second creates a notebook through a request and reloads the tree to find
 * it.
 */
package hiro.yoshioka.wolfdbmanager;

import static org.junit.Assert.*;

import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.CreateResourceRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.ui.action.ShowACLAction;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/** The Domino and Evernote jobs, over their stand-ins. */
public class StandInTest {

	@Test
	public void aclOfDominoDatabase() throws Exception {
		File store = File.createTempFile("acl", ".properties");
		// Two of the three entries belong to names.nsf. They are shown sorted by key, and "-"
		// sorts before "A", so -Default- comes first and Admin (Manager) comes second.
		Files.writeString(store.toPath(), "names.nsf/Admin=Manager\nnames.nsf/-Default-=Reader\nmail.nsf/Admin=Editor\n");
		// Everything after the first colon in the URL is taken as the store's path.
		ConnectionProperties prop = new ConnectionProperties("domino", "domino:" + store, "", "");
		Application app = ApplicationTest.start();
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
		new ShowACLAction(app.explorerView, prop, (IDBSchema) PgTest.resource(prop.getDBRootResource(), "names.nsf")).run();
		// The ACL opens as the selected editor tab, and that tab's control is its table.
		Table table = (Table) app.editorFolder.getSelection().getControl();
		assertEquals(2, table.getItemCount());
		assertEquals("-Default-", table.getItem(0).getText(0));
		assertEquals("Manager", table.getItem(1).getText(1));
		app.window.close();
	}

	@Test
	public void notebookCreatedAndReloaded() throws Exception {
		File store = Files.createTempDirectory("notes").toFile();
		ConnectionProperties prop = new ConnectionProperties("evernote", "evernote:" + store, "", "");
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
		// This connection allows only CREATE_DATABASE.
		assertTrue(SQLServerThread.getSQLServer().getTransactionSQL(prop).canDoOperation(SQLOperationType.CREATE_DATABASE));
		// Creating makes a sub-folder named Travel. The next request reloads the resources so the
		// root lists the new folder.
		assertTrue(SQLServerThread.runNowThisRequest(new CreateResourceRequest(prop, SQLOperationType.CREATE_DATABASE, "Travel")));
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(prop)));
		assertNotNull(PgTest.resource(prop.getDBRootResource(), "Travel"));
	}
}
