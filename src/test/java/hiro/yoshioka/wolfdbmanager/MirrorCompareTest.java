package hiro.yoshioka.wolfdbmanager;

import static hiro.yoshioka.UiTest.find;
import static hiro.yoshioka.UiTest.press;
import static hiro.yoshioka.UiTest.waitFor;
import static org.junit.Assert.*;

import hiro.yoshioka.job.CompareDatabasesJob;
import hiro.yoshioka.job.MirrorJob;
import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.sql.util.DefaultDatabaseComparingDialog;
import hiro.yoshioka.sql.util.DefaultMirroringDialog;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/** Mirroring, then comparing, between two databases, on the path of ExplorerMenu's dialogs. */
public class MirrorCompareTest {
	static ConnectionProperties source = PgTest.prop("postgres");
	static ConnectionProperties target = PgTest.prop("t8_target");
	Job job;

	/** Chooses the target and presses OK. */
	void confirm(org.eclipse.jface.dialogs.Dialog dialog) throws Exception {
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo combo = find(dialog.getShell(), Combo.class);
		combo.select(combo.indexOf(target.getDisplayString()));
		press(dialog.getShell(), IDialogConstants.OK_LABEL);
		job.join();
	}

	@Test
	public void mirrorThenCompare() throws Exception {
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS t8 CASCADE", "DROP DATABASE IF EXISTS t8_target", "CREATE DATABASE t8_target",
				"CREATE SCHEMA t8", "CREATE TABLE t8.m(id integer PRIMARY KEY, name text)", "TRUNCATE t8.m", "INSERT INTO t8.m VALUES (1, 'a'), (2, 'b')");
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(source);
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(target);
		Application app = ApplicationTest.start();
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(source)));
		IDBResource table = PgTest.resource(source.getDBRootResource(), "t8", "m");
		DBResourceTreeSelection selection = new DBResourceTreeSelection(Collections.singletonList(table));

		confirm(new DefaultMirroringDialog(app.window.getShell(), source, selection) {
			protected boolean showProgressSection() {
				return false;
			}

			protected void mirroring() {
				close();
				job = new MirrorJob(mirroring_request);
				job.setUser(true);
				job.schedule();
			}
		});
		assertEquals(2, PgTest.count("t8_target", "SELECT count(*) FROM t8.m WHERE id IN (1, 2)"));

		PgTest.sql("t8_target", "ALTER TABLE t8.m ALTER COLUMN name TYPE varchar(9)", "UPDATE t8.m SET name = 'z' WHERE id = 2");
		confirm(new DefaultDatabaseComparingDialog(app.window.getShell(), source, selection) {
			protected boolean showProgressSection() {
				return false;
			}

			protected void compare(Set<IDBTable> compareTableSet) {
				close();
				job = new CompareDatabasesJob(diff_struct_request, mirroring_request, compareTableSet);
				job.schedule();
			}
		});
		waitFor(() -> app.logText.getText().contains("m: row only in test t8_target: [2, z]"));
		assertTrue(app.logText.getText().contains("Compared m: 4 differences"));
		assertTrue(app.logText.getText().contains("m: column id: test postgres [m, null, id, int4, 4, 0, NN, pri, null, 1, null]"));
		assertTrue(app.logText.getText().contains("m: column name: test postgres [m, null, name, text"));
		SQLServerThread.getSQLServer().disconnect(target);
	}
}
