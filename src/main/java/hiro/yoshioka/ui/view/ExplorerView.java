/*
 * The explorer's tree: it builds the viewer with ExplorerMenu as its context menu and listens on
 * the shared server for resource changes, refreshing the changed connection on the UI thread. It
 * also maps the selection back to its connection and reloads a schema on demand.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.view.DBResourceTreeViewer;
import hiro.yoshioka.ui.view.internal.ExplorerMenu;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The explorer: the tree of saved connections, with ExplorerMenu as its context menu, refreshed
 * when a connection's resources change.
 */
public class ExplorerView {
	private final Log fLogger = LogFactory.getLog(getClass());
	private DBResourceTreeViewer treeViewer;

	public ExplorerView(Composite parent) {
		treeViewer = new DBResourceTreeViewer(parent);
		treeViewer.setContextMenuListener(new ExplorerMenu(this));
		SQLServerThread.getSQLServer().addResourceListener(prop -> Application.exec(() -> {
			// The listener is never removed from the server here, so it can fire after the tree is
			// disposed.
			if (treeViewer.getTree().isDisposed()) {
				return;
			}
			treeViewer.refresh(prop);
			// A connected connection shows two levels below it; a disconnected one is collapsed
			// completely.
			if (prop.isConnected()) {
				treeViewer.expandToLevel(prop, 2);
			} else {
				treeViewer.collapseToLevel(prop, AbstractTreeViewer.ALL_LEVELS);
			}
		}));
	}

	public DBResourceTreeViewer getTreeViewer() {
		return treeViewer;
	}

	/** The connection of the selected node, or null. */
	public ConnectionProperties getSelectedConnectionProperties() {
		Object o = treeViewer.getStructuredSelection().getFirstElement();
		if (o instanceof IDBResource) {
			return treeViewer.getConnectionProperties((IDBResource) o);
		}
		// Otherwise the element is a connection node, or null when nothing is selected.
		return (ConnectionProperties) o;
	}

	/** Reloads the schema's tables and shows them. */
	public void refreshSchemaOnTree(ConnectionProperties prop, IDBSchema schema) {
		try {
			SQLServerThread.getSQLServer().getTransactionSQL(prop).loadSchema(schema);
		} catch (Exception e) {
			fLogger.error(e.getMessage(), e);
		}
		// Refreshes even when loading failed, showing what the schema still holds.
		treeViewer.refresh(schema);
	}
}
