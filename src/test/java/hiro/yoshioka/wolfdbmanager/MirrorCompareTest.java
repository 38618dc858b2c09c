/*
 * Builds table mirror.m with two rows in the postgres database, plus an empty mirror_target
 * database, and registers both connections. Each dialog opens without blocking, with table m
 * selected. Each is subclassed to hide its progress section and to override its action hook, so
 * the hook closes the dialog and schedules the job into the field job. confirm then joins that
 * job, so the checks run on finished work. The test first mirrors the table, then makes the target
 * differ in a column type and a row, compares the two, and reads the differences from the log.
 */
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
	static ConnectionProperties target = PgTest.prop("mirror_target");
	/**
	 * This is set inside the dialog's hook while OK is pressed, so it must be non-null by the time
	 * confirm joins it.
	 */
	Job job;

	/** Chooses the target and presses OK. */
	void confirm(org.eclipse.jface.dialogs.Dialog dialog) throws Exception {
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo combo = find(dialog.getShell(), Combo.class);
		// The target is picked by its display string, as the combo lists it.
		combo.select(combo.indexOf(target.getDisplayString()));
		press(dialog.getShell(), IDialogConstants.OK_LABEL);
		// Joining blocks until the job ends, so the assertions that follow see its result.
		job.join();
	}

	@Test
	public void mirrorThenCompare() throws Exception {
		// The drops at the front let the test be rerun against a server that still holds the last
		// run's data.
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS mirror CASCADE", "DROP DATABASE IF EXISTS mirror_target", "CREATE DATABASE mirror_target",
				"CREATE SCHEMA mirror", "CREATE TABLE mirror.m(id integer PRIMARY KEY, name text)", "TRUNCATE mirror.m", "INSERT INTO mirror.m VALUES (1, 'a'), (2, 'b')");
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(source);
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(target);
		Application app = ApplicationTest.start();
		assertTrue(SQLServerThread.runNowThisRequest(new GettingResourceRequest(source)));
		IDBResource table = PgTest.resource(source.getDBRootResource(), "mirror", "m");
		DBResourceTreeSelection selection = new DBResourceTreeSelection(Collections.singletonList(table));

		confirm(new DefaultMirroringDialog(app.window.getShell(), source, selection) {
			protected boolean showProgressSection() {
				return false;
			}

			// This replaces the dialog's own run: it schedules a MirrorJob with the request the
			// dialog built from the chosen target.
			protected void mirroring() {
				close();
				job = new MirrorJob(mirroring_request);
				job.setUser(true);
				job.schedule();
			}
		});
		// Both source rows in the target show that the mirror copied the data.
		assertEquals(2, PgTest.count("mirror_target", "SELECT count(*) FROM mirror.m WHERE id IN (1, 2)"));

		// These statements give the target both a structure difference (the name column's type)
		// and a data difference (row 2 now holds 'z').
		PgTest.sql("mirror_target", "ALTER TABLE mirror.m ALTER COLUMN name TYPE varchar(9)", "UPDATE mirror.m SET name = 'z' WHERE id = 2");
		confirm(new DefaultDatabaseComparingDialog(app.window.getShell(), source, selection) {
			protected boolean showProgressSection() {
				return false;
			}

			protected void compare(Set<IDBTable> compareTableSet) {
				close();
				// The job gets both of the dialog's requests, plus the set of tables the hook
				// received.
				job = new CompareDatabasesJob(diff_struct_request, mirroring_request, compareTableSet);
				job.schedule();
			}
		});
		// The job logs as it goes, so the test waits for one of its row lines before checking the
		// summary and the column lines.
		waitFor(() -> app.logText.getText().contains("m: row only in test mirror_target: [2, z]"));
		assertTrue(app.logText.getText().contains("Compared m: 4 differences"));
		assertTrue(app.logText.getText().contains("m: column id: test postgres [m, null, id, int4, 4, 0, NN, pri, null, 1, null]"));
		assertTrue(app.logText.getText().contains("m: column name: test postgres [m, null, name, text"));
		SQLServerThread.getSQLServer().disconnect(target);
	}
}
