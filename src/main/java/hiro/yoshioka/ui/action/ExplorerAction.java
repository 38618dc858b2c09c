/*
 * Base of the explorer's actions: it holds the view and the connection, gets the connection's
 * transaction from the shared server, and turns each failure into a log entry, the log tab brought
 * forward and a status message.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An explorer menu item that works on one connection.
 */
public abstract class ExplorerAction extends Action {
	protected final Log fLogger = LogFactory.getLog(getClass());
	protected ExplorerView explorerView;
	protected ConnectionProperties prop;

	protected ExplorerAction(String text, ExplorerView explorerView, ConnectionProperties prop) {
		super(text);
		this.explorerView = explorerView;
		this.prop = prop;
	}

	/**
	 * Replaces the text given to the constructor.
	 */
	public void configureAction(String text, String tooltip, ImageDescriptor image) {
		setText(text);
		setToolTipText(tooltip);
		setImageDescriptor(image);
	}

	protected ITransactionSQL getTransactionSQL() {
		// Looked up on each call rather than kept, so it follows the server's current transaction
		// for prop.
		return SQLServerThread.getSQLServer().getTransactionSQL(prop);
	}

	/** Logs the failure with the server's message and brings the log forward. */
	protected void report(Exception e) {
		// Logs without the stack trace.
		fLogger.error(getText() + ": " + e.getMessage());
		Application.showErrorView();
		Application.setStatus(e.getMessage());
	}
}
