/*
 * Turns the OK button into mirroring: with a target chosen, it stores a mirroring request for the
 * checked tables in the field, then calls mirroring once the request is in place.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;

import org.eclipse.swt.widgets.Shell;

/**
 * Mirrors the checked tables to the target; a subclass says how, in mirroring().
 */
public abstract class DefaultMirroringDialog extends TargetTablesDialog {
	protected MirroringRequest mirroring_request;

	public DefaultMirroringDialog(Shell shell, ConnectionProperties prop, DBResourceTreeSelection selection) {
		super(shell, prop, selection);
	}

	protected String getTitle() {
		return "Mirroring to another database";
	}

	protected abstract void mirroring();

	@Override
	protected void okPressed() {
		// Without a target nothing happens; the dialog is not closed here.
		if (getTarget() != null) {
			mirroring_request = new MirroringRequest(prop, getTarget(), getCheckedTables());
			mirroring();
		}
	}
}
