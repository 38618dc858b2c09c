/*
 * Base for dialogs that copy or compare a connection's tables to another saved connection.
 * createDialogArea fills a target combo with every other connection and a checkable list of the
 * selection's tables and views. Subclasses then read getTarget and getCheckedTables when OK is
 * pressed, so the dialog area must have been created before either is called.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Asks for a target among the other saved connections, and offers the selection's tables, the
 * selected one (or all) checked.
 */
public abstract class TargetTablesDialog extends Dialog {
	protected ConnectionProperties prop;
	private DBResourceTreeSelection selection;
	/**
	 * Parallel to fTarget's items: combo index i names targets.get(i), because both are filled in
	 * the same loop.
	 */
	private List<ConnectionProperties> targets = new ArrayList<ConnectionProperties>();
	private Combo fTarget;
	private Table fTables;

	protected TargetTablesDialog(Shell shell, ConnectionProperties prop, DBResourceTreeSelection selection) {
		super(shell);
		this.prop = prop;
		this.selection = selection;
	}

	protected abstract String getTitle();

	protected boolean showProgressSection() {
		return true;
	}

	protected int getInitialHeight() {
		return 520;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(520, getInitialHeight());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(2, false));
		getShell().setText(getTitle());
		new Label(c, SWT.NONE).setText("Target");
		fTarget = new Combo(c, SWT.READ_ONLY);
		for (ConnectionProperties p : SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections()) {
			// Identity, not equality, is what excludes the source connection.
			if (p != prop) {
				targets.add(p);
				fTarget.add(p.getDisplayString());
			}
		}
		fTables = new Table(c, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		fTables.setLayoutData(gd);
		for (IDBSchema schema : selection.getSchemaSet(false)) {
			for (IDBTable table : schema.getTableOrSystemTables()) {
				// Other kinds of table entries are not listed.
				if (table.isTable() || table.isView()) {
					TableItem item = new TableItem(fTables, SWT.NONE);
					item.setText(schema.getName() + "." + table.getName());
					item.setData(table);
					// When the first selected resource is a table, only that table is checked;
					// when it is a schema or anything else, every listed table is checked.
					item.setChecked(!(selection.getFirstDBResource() instanceof IDBTable) || table == selection.getFirstDBResource());
				}
			}
		}
		// A subclass can return false from showProgressSection to leave out the indeterminate bar.
		if (showProgressSection()) {
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			new ProgressBar(c, SWT.INDETERMINATE).setLayoutData(gd);
		}
		return c;
	}

	/** The chosen target, or null. */
	protected ConnectionProperties getTarget() {
		// An index of -1 means nothing is chosen, which gives null.
		return fTarget.getSelectionIndex() < 0 ? null : targets.get(fTarget.getSelectionIndex());
	}

	protected Set<IDBTable> getCheckedTables() {
		// Keeps the list's order, and a table listed twice counts once.
		Set<IDBTable> set = new LinkedHashSet<IDBTable>();
		for (TableItem item : fTables.getItems()) {
			if (item.getChecked()) {
				set.add((IDBTable) item.getData());
			}
		}
		return set;
	}
}
