/*
 * Runs as a background job that, for each given table, gathers structural differences from a
 * DiffStructRequest and, for tables that aren't views, row differences from a MirroringRequest. It
 * then logs the count at info level and each difference at warn level. Tables are handled one at a
 * time and independently.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.sql.engine.DiffStructRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Compares each table's structure and rows between the two connections, and logs the
 * differences.
 */
public class CompareDatabasesJob extends Job {
	private final Log fLogger = LogFactory.getLog(getClass());
	private DiffStructRequest diff_struct_request;
	private MirroringRequest mirroring_request;
	private Set<IDBTable> tables;

	public CompareDatabasesJob(DiffStructRequest diff_struct_request, MirroringRequest mirroring_request, Set<IDBTable> tables) {
		super("Comparing databases");
		this.diff_struct_request = diff_struct_request;
		this.mirroring_request = mirroring_request;
		this.tables = tables;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		for (IDBTable table : tables) {
			try {
				List<String> diff = diff_struct_request.diff(table);
				// Views get only the structural comparison; their rows are not compared.
				if (!table.isView()) {
					diff.addAll(mirroring_request.diffRows(table));
				}
				fLogger.info(String.format("Compared %s: %d differences", table.getName(), diff.size()));
				for (String line : diff) {
					fLogger.warn(table.getName() + ": " + line);
				}
			} catch (Exception e) {
				fLogger.error(String.format("Comparing %s: %s", table.getName(), e.getMessage()));
			}
		}
		return Status.OK_STATUS;
	}
}
