/*
 * Passes every argument unchanged to SelectTableDialog, giving the explorer's records dialog its
 * own class; it adds no behavior.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.SelectTableDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * The explorer's record selection dialog.
 */
public class WolfSelectTableDialog extends SelectTableDialog {
	public WolfSelectTableDialog(ConnectionProperties prop, Shell shell, IDBTable table, String condition, String order) {
		super(prop, shell, table, condition, order);
	}
}
