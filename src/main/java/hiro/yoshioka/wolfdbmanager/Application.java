/*
 * Starts the program and keeps the single main window. The constructor stores itself in a static
 * field, main opens the window and blocks until it closes, and the static helpers reach the
 * window's widgets through that field. Most helpers post their work to the UI thread with
 * asyncExec, so any thread may call them; openResultView and openNewSQLEditor create widgets
 * directly and must run on the UI thread.
 */
package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.preferences.SQTExecutionDialog;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.ui.editor.ResultTable;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.ui.view.ExplorerView;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * The start: a main window with the explorer on the left, editor tabs and the log view on the
 * right, and a status line.
 */
public class Application {
	/**
	 * Set by the constructor; the static helpers depend on it.
	 */
	private static Application app;

	ApplicationWindow window;
	ExplorerView explorerView;
	CTabFolder editorFolder;
	CTabFolder logFolder;
	Text logText;

	public Application() {
		app = this;
		window = new ApplicationWindow(null) {
			{
				// The menu bar and the status line must be requested before the window is created;
				// JFace then calls createMenuManager.
				addMenuBar();
				addStatusLine();
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText("WolfDBManager");
				shell.setSize(1200, 800);
			}

			@Override
			protected MenuManager createMenuManager() {
				return createMenu();
			}

			@Override
			protected Control createContents(Composite parent) {
				return Application.this.createContents(parent);
			}
		};
	}

	public static void main(String[] args) {
		Application application = new Application();
		// open blocks and runs the event loop until the window closes, and the display is disposed
		// after that.
		application.window.setBlockOnOpen(true);
		application.window.open();
		Display.getCurrent().dispose();
	}

	private MenuManager createMenu() {
		MenuManager bar = new MenuManager();
		MenuManager file = new MenuManager("&File");
		file.add(new Action("E&xit") {
			public void run() {
				window.close();
			}
		});
		bar.add(file);
		MenuManager tools = new MenuManager("&Tools");
		tools.add(new Action("&Scenario execution...") {
			public void run() {
				new SQTExecutionDialog(window.getShell()).open();
			}
		});
		bar.add(tools);
		return bar;
	}

	private Control createContents(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		explorerView = new ExplorerView(sash);
		SashForm right = new SashForm(sash, SWT.VERTICAL);
		editorFolder = new CTabFolder(right, SWT.BORDER);
		logFolder = new CTabFolder(right, SWT.BORDER);
		CTabItem logItem = new CTabItem(logFolder, SWT.NONE);
		logItem.setText("Log");
		logText = new Text(logFolder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		logItem.setControl(logText);
		logFolder.setSelection(logItem);
		// The explorer gets a quarter of the width; on the right side, the editors get three
		// quarters of the height and the log gets the rest.
		sash.setWeights(1, 3);
		right.setWeights(3, 1);
		return sash;
	}

	/** Runs r asynchronously on the UI thread. */
	public static void exec(Runnable r) {
		Display.getDefault().asyncExec(r);
	}

	public static void timer_exec(int milliseconds, Runnable r) {
		// timerExec has to be called on the UI thread, so the call itself is posted there.
		exec(() -> Display.getDefault().timerExec(milliseconds, r));
	}

	/** kind is one of MessageDialog's kinds; the dialog opens on the UI thread. */
	public static void openDialog(String title, String message, int kind) {
		exec(() -> MessageDialog.open(kind, null, title, message, SWT.NONE));
	}

	public static void openErrorDialog(Shell shell, String title, Throwable e) {
		// The message is the throwable's toString.
		exec(() -> MessageDialog.openError(shell, title, String.valueOf(e)));
	}

	public static void setStatus(String message) {
		// Before a window exists, the status is dropped.
		if (app != null) {
			exec(() -> app.window.setStatus(message));
		}
	}

	/** Brings the log view forward. */
	public static void showErrorView() {
		// Index 0 is the Log tab, the only tab of logFolder.
		exec(() -> app.logFolder.setSelection(0));
	}

	static void appendLog(String line) {
		if (app != null) {
			exec(() -> {
				// The text may already be disposed by the time the posted work runs.
				if (!app.logText.isDisposed()) {
					app.logText.append(line + "\n");
				}
			});
		}
	}

	/** Shows the rows in a new tab: the one result table of the program. */
	public static void openResultView(String title, ResultSetData data) {
		CTabItem item = new CTabItem(app.editorFolder, SWT.CLOSE);
		item.setText(title);
		Table table = new Table(app.editorFolder, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		ResultTable.fill(table, data);
		item.setControl(table);
		app.editorFolder.setSelection(item);
	}

	/** A new editor tab on the file (null for scrap) and the connection (may be null). */
	public static SQLEditor openNewSQLEditor(File file, ConnectionProperties prop) {
		CTabItem item = new CTabItem(app.editorFolder, SWT.CLOSE);
		// A scrap editor is titled "scrap"; otherwise the tab shows the file's name.
		item.setText(file == null ? "scrap" : file.getName());
		SQLEditor editor = new SQLEditor(app.editorFolder, file);
		item.setControl(editor);
		// A null prop selects no connection.
		editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings(),
				prop == null ? null : prop.getDisplayString());
		app.editorFolder.setSelection(item);
		return editor;
	}
}
