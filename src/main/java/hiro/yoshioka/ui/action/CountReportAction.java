/*
 * Builds a row-count report: run collects the tables on the calling thread, then a new thread runs
 * one SELECT COUNT(*) per table and opens the result tab on the UI thread.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The row count of every table under the resource (under the whole connection, system schemas
 * aside, when it is null), as a report.
 */
public class CountReportAction extends ExplorerAction {
	private IDBResource resource;

	public CountReportAction(ExplorerView explorerView, ConnectionProperties prop, IDBResource resource) {
		super("Count report", explorerView, prop);
		this.resource = resource;
	}

	public void run() {
		IDBResource res = resource == null ? prop.getDBRootResource() : resource;
		// A column counts as its table.
		while (res instanceof IDBColumn) {
			res = res.getParent();
		}
		final List<IDBTable> tables = new ArrayList<IDBTable>();
		if (res instanceof IDBTable) {
			tables.add((IDBTable) res);
		} else {
			for (IDBSchema schema : new DBResourceTreeSelection(Collections.singletonList(res))
					.getSchemaSet(res instanceof IDBSchema)) {
				for (IDBTable table : schema.getTableOrSystemTables()) {
					// Only real tables are counted; views are skipped.
					if (table.isTable()) {
						tables.add(table);
					}
				}
			}
		}
		new Thread(() -> {
			try {
				ResultSetData data = new ResultSetData("schema", "table", "count");
				for (IDBTable table : tables) {
					// The count is the first cell of the first row.
					Object count = getTransactionSQL().executeQuery("SELECT COUNT(*) FROM " + new DBTableValue(table).getQuotedName())
							.rows.get(0)[0];
					data.rows.add(new Object[] { table.getParent().getName(), table.getName(), count });
				}
				// The result tab creates widgets, so it is opened through Application.exec.
				Application.exec(() -> Application.openResultView(getText(), data));
			} catch (Exception e) {
				// One failing table stops the report: no tab opens, and no table after it is
				// counted.
				report(e);
			}
		}).start();
	}
}
