/*
 * Runs as a background job that mirrors every table the MirroringRequest lists, one after another,
 * logging the count that mirror returns for each.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.resource.IDBTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Copies each chosen table to the target, and logs each.
 */
public class MirrorJob extends Job {
	private final Log fLogger = LogFactory.getLog(getClass());
	private MirroringRequest request;

	public MirrorJob(MirroringRequest request) {
		super("Mirroring");
		this.request = request;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		for (IDBTable table : request.getTables()) {
			try {
				fLogger.info(String.format("Mirrored %s: %d rows", table.getName(), request.mirror(table)));
			} catch (Exception e) {
				// An exception is logged with the table's name and does not stop the remaining
				// tables.
				fLogger.error(String.format("Mirroring %s: %s", table.getName(), e.getMessage()));
			}
		}
		// The job reports success even when tables failed; failures appear only in the log.
		return Status.OK_STATUS;
	}
}
