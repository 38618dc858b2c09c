/*
 * Shows the saved connections as a JFace tree and builds its context menu. The content provider
 * takes the top nodes from the ConnectionSettingBean, gives a connection its DBRoot only while one
 * is loaded, and otherwise walks the resource nodes' own child lists. Each time the menu is shown,
 * the listener fills entries for the current selection; the viewer also reloads a table's columns
 * on demand and edits a connection through a dialog that saves all settings.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The tree of saved connections (the input is the ConnectionSettingBean) and, under a connected
 * one, its DBRoot, schemas, tables and columns.
 */
public class DBResourceTreeViewer extends TreeViewer {
	private final Log fLogger = LogFactory.getLog(getClass());
	private IDBResourceTreeViewerContextMenuListener contextMenuListener;

	public DBResourceTreeViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((ConnectionSettingBean) input).getConnections().toArray();
			}

			public Object[] getChildren(Object element) {
				if (element instanceof ConnectionProperties) {
					DBRoot root = ((ConnectionProperties) element).getDBRootResource();
					// A connection with no loaded root has no children, so it shows as a leaf
					// until a root is set and the tree refreshed.
					return root == null ? new Object[0] : new Object[] { root };
				}
				// Any other element is taken to be a resource node.
				return ((IDBResource) element).getChildren().toArray();
			}

			public Object getParent(Object element) {
				if (element instanceof DBRoot) {
					// A DBRoot has no resource parent, so the connection that holds it is found by
					// identity instead.
					return getConnectionProperties((DBRoot) element);
				}
				return element instanceof IDBResource ? ((IDBResource) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				// Derived from getChildren, so a table whose columns are not loaded shows no
				// expand arrow.
				return getChildren(element).length > 0;
			}
		});
		setLabelProvider(new LabelProvider());
		MenuManager menu = new MenuManager();
		// The menu is emptied before each show, so fillContextMenu rebuilds it for the current
		// selection.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this::fillContextMenu);
		getTree().setMenu(menu.createContextMenu(getTree()));
		// Getting the bean starts the server thread if it is not yet running.
		setInput(SQLServerThread.getSQLServer().getConnectionSettingBean());
	}

	public void setContextMenuListener(IDBResourceTreeViewerContextMenuListener listener) {
		this.contextMenuListener = listener;
	}

	private void fillContextMenu(org.eclipse.jface.action.IMenuManager manager) {
		// Without a listener the menu stays empty.
		if (contextMenuListener == null) {
			return;
		}
		if (contextMenuListener.hasEditorMenu()) {
			contextMenuListener.createEditorContextMenuShow(manager);
		}
		IStructuredSelection sel = getStructuredSelection();
		Object first = sel.getFirstElement();
		// Only the first selected node decides which kind of menu is built.
		if (first instanceof ConnectionProperties) {
			ConnectionProperties prop = (ConnectionProperties) first;
			contextMenuListener.createConnectionMenuShow(manager, prop.getDatabaseType(), prop);
		} else if (first instanceof IDBResource) {
			ConnectionProperties prop = getConnectionProperties((IDBResource) first);
			List<IDBResource> list = new ArrayList<IDBResource>();
			for (Object o : sel.toList()) {
				list.add((IDBResource) o);
			}
			contextMenuListener.createResourceOfDBMenuShow(getTree().getShell(), manager, prop.getDatabaseType(), prop,
					new DBResourceTreeSelection(list));
		}
	}

	/** The connection that the resource belongs to. */
	public ConnectionProperties getConnectionProperties(IDBResource res) {
		// Climbs to the top node, then finds the connection whose loaded root is that same object;
		// null when none holds it, as after disconnect clears the root.
		while (res.getParent() != null) {
			res = res.getParent();
		}
		for (ConnectionProperties prop : SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections()) {
			if (prop.getDBRootResource() == res) {
				return prop;
			}
		}
		return null;
	}

	/** Reloads the table's columns and shows them, expanded when expand. */
	public void refreshTableColumnsOnTree(IDBTable table, boolean expand) {
		try {
			// A failed load is only logged; the node is refreshed anyway and shows whatever
			// columns the table holds.
			SQLServerThread.getSQLServer().getTransactionSQL(getConnectionProperties(table)).loadColumns(table);
		} catch (Exception e) {
			fLogger.error(e.getMessage(), e);
		}
		refresh(table);
		if (expand) {
			expandToLevel(table, 1);
		}
	}

	/** Edits the connection's display name, URL, user and password, and saves them. */
	public void openConfigDialog(final ConnectionProperties prop) {
		new Dialog(getTree().getShell()) {
			// The four fields hold name, URL, user and password, in that order.
			Text[] fields = new Text[4];

			protected Control createDialogArea(Composite parent) {
				Composite c = (Composite) super.createDialogArea(parent);
				c.setLayout(new GridLayout(2, false));
				String[] labels = { "Name", "URL", "User", "Password" };
				String[] values = { prop.getDisplayString(), prop.getURLString(), prop.getAuthenticate().getUser(),
						prop.getAuthenticate().getPass() };
				for (int i = 0; i < fields.length; i++) {
					new Label(c, SWT.NONE).setText(labels[i]);
					// Only the fourth field, the password, masks its input.
					fields[i] = new Text(c, SWT.BORDER | (i == 3 ? SWT.PASSWORD : 0));
					fields[i].setText(values[i]);
					GridData gd = new GridData(GridData.FILL_HORIZONTAL);
					gd.widthHint = 400;
					fields[i].setLayoutData(gd);
				}
				getShell().setText("Connection");
				return c;
			}

			protected void okPressed() {
				// set replaces all four values on the same object, so a transaction already open
				// for it is left as it was.
				prop.set(fields[0].getText(), fields[1].getText(), fields[2].getText(), fields[3].getText());
				try {
					// Saves every connection, not only this one; a failed write is logged and the
					// dialog still closes.
					SQLServerThread.getSQLServer().getConnectionSettingBean().save();
				} catch (Exception e) {
					fLogger.error(e.getMessage(), e);
				}
				refresh(prop);
				super.okPressed();
			}
		}.open();
	}
}
