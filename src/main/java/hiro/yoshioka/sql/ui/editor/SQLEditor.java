/*
 * An editor tab laid out on a two-column grid: the connection combo and the Execute button share
 * the first row, and the SQL text and the result table each span both columns below. A file-backed
 * editor loads the file once and then rewrites it on each text change. Execute reads the text and
 * the combo on the UI thread, then runs the statement on a new thread and hands the rows back to
 * the UI thread through Application.exec.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * An editor tab: the SQL text, the connection it runs on, and the rows of the last query. A
 * file-backed editor writes its text to the file on each change.
 */
public class SQLEditor extends Composite {
	private final Log fLogger = LogFactory.getLog(getClass());
	Combo connectionCombo;
	StyledText text;
	Table resultTable;

	public SQLEditor(Composite parent, final File file) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		connectionCombo = new Combo(this, SWT.READ_ONLY);
		connectionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button execute = new Button(this, SWT.PUSH);
		execute.setText("Execute");
		execute.addListener(SWT.Selection, e -> execute());
		text = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		resultTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		resultTable.setLayoutData(gd);
		try {
			// The text is set before the modify listener is added below, so loading the file does
			// not write it straight back.
			if (file != null && file.exists()) {
				text.setText(Files.readString(file.toPath()));
			}
		} catch (IOException e) {
			fLogger.error(e.getMessage(), e);
		}
		if (file != null) {
			text.addModifyListener(e -> {
				try {
					// The whole text is written on every change, each keystroke included.
					Files.writeString(file.toPath(), text.getText());
				} catch (IOException ex) {
					fLogger.error(ex.getMessage(), ex);
				}
			});
		}
	}

	public void setText(String sql) {
		text.setText(sql);
	}

	public void setConnectionCombo(String[] items, String selected) {
		connectionCombo.setItems(items);
		// A null or absent selected matches no item, which leaves the combo with nothing chosen;
		// items must not contain null.
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(selected)) {
				connectionCombo.select(i);
			}
		}
	}

	/**
	 * Runs the text on the chosen connection, off the UI thread: a query's rows go to the table,
	 * an update's count and any error to the status line.
	 */
	private void execute() {
		// Trims and drops one trailing semicolon: "select 1; " becomes "select 1", while "x;;"
		// becomes "x;".
		final String sql = text.getText().trim().replaceFirst(";$", "");
		final ConnectionProperties prop = SQLServerThread.getSQLServer().getConnectionSettingBean()
				.find(connectionCombo.getText());
		// No saved connection matches the combo's text, for example when nothing is chosen.
		if (prop == null) {
			Application.setStatus("Choose a connection");
			return;
		}
		new Thread(() -> {
			try {
				SQLServerThread server = SQLServerThread.getSQLServer();
				// Connecting runs synchronously on this worker thread, before the transaction is
				// fetched.
				if (!prop.isConnected()) {
					new GettingResourceRequest(prop).run(server);
				}
				ITransactionSQL trans = server.getTransactionSQL(prop);
				// Case-insensitive, and dot matches newlines; the first word must be whole, so
				// "select *" is a query, but "selection" or a statement that starts with a comment
				// goes to executeUpdate.
				if (sql.matches("(?is)(select|with|show|values|explain|table)\\b.*")) {
					final ResultSetData data = trans.executeQuery(sql);
					// The table is a widget, so it is filled on the UI thread; the row count for
					// the status is taken from data here.
					Application.exec(() -> ResultTable.fill(resultTable, data));
					Application.setStatus(data.rows.size() + " rows");
				} else {
					Application.setStatus(trans.executeUpdate(sql) + " rows updated");
				}
			} catch (Exception e) {
				// Only the message is logged, without the stack trace.
				fLogger.error(e.getMessage());
				Application.setStatus(e.getMessage());
			}
		}).start();
	}
}
