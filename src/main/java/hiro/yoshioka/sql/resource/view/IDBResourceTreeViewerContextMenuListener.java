package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.params.ConnectionProperties;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Fills the tree's context menu each time it is shown.
 */
public interface IDBResourceTreeViewerContextMenuListener {
	boolean hasEditorMenu();

	void createEditorContextMenuShow(IMenuManager manager);

	/** On a connection node. */
	void createConnectionMenuShow(IMenuManager manager, DatabaseType databaseType, ConnectionProperties prop);

	/** On the resource nodes under a connection. */
	void createResourceOfDBMenuShow(Shell shell, IMenuManager manager, DatabaseType databaseType,
			ConnectionProperties prop, DBResourceTreeSelection selection);
}
