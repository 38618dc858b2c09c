/*
 * Turns the OK button into a compare: with a target chosen, it builds a structure-diff request and
 * a mirroring request for the checked tables, then calls compare with the same table set.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.DiffStructRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Compares the checked tables with the target's; a subclass says how, in compare().
 */
public abstract class DefaultDatabaseComparingDialog extends TargetTablesDialog {
	protected DiffStructRequest diff_struct_request;
	protected MirroringRequest mirroring_request;

	public DefaultDatabaseComparingDialog(Shell shell, ConnectionProperties prop, DBResourceTreeSelection selection) {
		super(shell, prop, selection);
	}

	protected String getTitle() {
		return "Compare to another database";
	}

	protected abstract void compare(Set<IDBTable> compareTableSet);

	@Override
	protected void okPressed() {
		// Without a target nothing happens. super.okPressed is not called, so the dialog stays
		// open after compare returns unless compare closes it.
		if (getTarget() != null) {
			Set<IDBTable> tables = getCheckedTables();
			diff_struct_request = new DiffStructRequest(prop, getTarget());
			mirroring_request = new MirroringRequest(prop, getTarget(), tables);
			compare(tables);
		}
	}
}
