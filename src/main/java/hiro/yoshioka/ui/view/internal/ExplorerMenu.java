/*
 * Builds the right-click menus of the database explorer view: one for opening new editors, one for
 * a connection node, and one for selected database resources. Each menu item is an action that
 * captures the connection properties, the selection and the shell at the moment the menu is built,
 * and then does its work when clicked. The work goes one of four ways: a request to the
 * SQLServerThread queue, a dialog, a background Eclipse job, or an external pg_dump or pg_restore
 * process read on its own thread. The only state shared between the methods is the ExplorerView,
 * which supplies the selected connection and tree viewer and receives refresh calls.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.job.CompareDatabasesJob;
import hiro.yoshioka.job.MirrorJob;
import hiro.yoshioka.preferences.DataGenerateDialog;
import hiro.yoshioka.preferences.ModifyDBResourceDialog;
import hiro.yoshioka.preferences.PgDumpDialog;
import hiro.yoshioka.preferences.PgRestoreDialog;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.sql.resource.view.IDBResourceTreeViewerContextMenuListener;
import hiro.yoshioka.sql.resource.view.action.FunctionExecuteAction;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.sql.util.DefaultDatabaseComparingDialog;
import hiro.yoshioka.sql.util.DefaultMirroringDialog;
import hiro.yoshioka.sql.util.SelectTableDialog;
import hiro.yoshioka.ui.action.ConnectAction;
import hiro.yoshioka.ui.action.CountReportAction;
import hiro.yoshioka.ui.action.DeaultSQLAction;
import hiro.yoshioka.ui.action.DisConnectAction;
import hiro.yoshioka.ui.action.ReadExcelDefinitionAction;
import hiro.yoshioka.ui.action.RenameFieldAction;
import hiro.yoshioka.ui.action.ShowACLAction;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.ui.view.Messages;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.vaction.NewEditorDropDownAction;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExplorerMenu implements IDBResourceTreeViewerContextMenuListener {

	/**
	 * Instance logger obtained for the runtime class, so subclasses log under their own names;
	 * also used from the anonymous actions and worker threads below.
	 */
	protected transient Log fLogger = LogFactory.getLog(this.getClass());
	private ExplorerView explorerView;

	public ExplorerMenu(ExplorerView explorerView) {
		this.explorerView = explorerView;
	}

	/**
	 * The connection is taken from the view's selection when the menu is built, not when the
	 * action runs; isScrap is passed straight to the drop-down action to pick the scrap variant.
	 */
	private IAction createSqlAction(boolean isScrap) {
		NewEditorDropDownAction ret = new NewEditorDropDownAction(ResourceMarker.sqlFolder, "SQL Editor", ImageManager
				.getImageDescriptor("action/edit_sql.png"), isScrap);
		ret.setConnectionProperties(explorerView.getSelectedConnectionProperties());
		return ret;
	}

	/**
	 * Same construction as createSqlAction but targets the table-list folder, label and icon.
	 */
	private IAction createLstAction(boolean isScrap) {
		NewEditorDropDownAction ret = new NewEditorDropDownAction(ResourceMarker.lstFolder, "Table List Editor",
				ImageManager.getImageDescriptor("action/table_analysis.png"), isScrap);
		ret.setConnectionProperties(explorerView.getSelectedConnectionProperties());
		return ret;
	}

	/**
	 * Always reports an editor menu, so createEditorContextMenuShow is expected to be called for
	 * every context menu.
	 */
	@Override
	public boolean hasEditorMenu() {
		return true;
	}

	/**
	 * Adds two submenus, SQL and table-list, and each holds a normal item and a scrap item, in
	 * that order.
	 */
	@Override
	public void createEditorContextMenuShow(IMenuManager manager) {

		MenuManager sqlEditorMenu = new MenuManager(Messages.getString("ExplorerView.OpenSQLEditorMenu"), ImageManager
				.getImageDescriptor("action/edit_sql.png"), "wolf-sql-menu_id");

		MenuManager lstEditorMenu = new MenuManager(Messages.getString("ExplorerView.OpenTableListEditorMenu"),
				ImageManager.getImageDescriptor("action/table_analysis.png"), "wolf-lst-menu_id");

		sqlEditorMenu.add(createSqlAction(false));
		sqlEditorMenu.add(createSqlAction(true));

		lstEditorMenu.add(createLstAction(false));
		lstEditorMenu.add(createLstAction(true));

		manager.add(sqlEditorMenu);
		manager.add(lstEditorMenu);

	}

	@Override
	public void createConnectionMenuShow(IMenuManager manager, DatabaseType databaseType, final ConnectionProperties prop) {
		// May be null; every use below checks for null first, and a null result disables commit,
		// rollback and cancel and hides the lock and worst-SQL items.
		ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(prop);

		// Refresh runs a fresh ConnectAction at click time and is never disabled, so it works
		// whether or not the connection is already open.
		manager.add(new Action(Messages.getString("ExplorerView.RefreshResourceTree"), ImageUtil
				.getImageDescriptor("action/0v_rehresh.gif")) {
			public void run() {
				ConnectAction c = new ConnectAction(explorerView, prop);
				c.run();
			}
		});

		manager.add(new Separator());

		// Connect and disconnect get opposite enabled states from isConnected as it stands when
		// the menu opens; the menu is not updated if that changes while it is open.
		Action connect = new ConnectAction(explorerView, prop);
		connect.setEnabled(!prop.isConnected());
		manager.add(connect);

		Action dis_connect = new DisConnectAction(explorerView, prop);
		dis_connect.setEnabled(prop.isConnected());
		manager.add(dis_connect);

		manager.add(new Separator());

		DeaultSQLAction commit = new DeaultSQLAction(explorerView, SQLOperationType.COMMIT, prop);
		commit.configureAction(Messages.getString("ExplorerView.Commit"), "Commit", ImageManager
				.getImageDescriptor("action/35commit.gif"));
		// Commit and rollback need both a transaction and driver support for the operation.
		commit.setEnabled(sql != null && sql.canDoOperation(SQLOperationType.COMMIT));
		manager.add(commit);

		DeaultSQLAction rollback = new DeaultSQLAction(explorerView, SQLOperationType.ROLLBACK, prop);
		rollback.configureAction(Messages.getString("ExplorerView.RollBack"), "RollBack", ImageManager
				.getImageDescriptor("action/36rollback.gif"));
		rollback.setEnabled(sql != null && sql.canDoOperation(SQLOperationType.ROLLBACK));
		manager.add(rollback);

		DeaultSQLAction cancel = new DeaultSQLAction(explorerView, SQLOperationType.CANSEL, prop);
		cancel.configureAction(Messages.getString("ExplorerView.RequestCansel"), "Request Cansel", ImageManager
				.getImageDescriptor("action/39cancel.gif"));
		// Cancel needs only a transaction object; it does not ask canDoOperation.
		cancel.setEnabled(sql != null);
		manager.add(cancel);

		manager.add(new Separator());

		// Opens the connection configuration dialog for this connection through the tree viewer.
		Action connectionDialog = new Action(Messages.getString("ExplorerView.OpenConnectionConfigDialogMenu"),
				ImageUtil.getImageDescriptor("action/0v_rehresh.gif")) {
			public void run() {
				explorerView.getTreeViewer().openConfigDialog(prop);
			}
		};

		manager.add(connectionDialog);

		if (prop.isConnected()) {
			manager.add(new Separator());

			// Show Session is always added once connected. It is only disabled when unsupported or
			// sql is null, whereas the lock and worst-SQL items below are left out entirely.
			if (sql != null && sql.canDoOperation(SQLOperationType.SELECT_SESSION)) {
				DeaultSQLAction showSession = new DeaultSQLAction(explorerView, SQLOperationType.SELECT_SESSION, prop);
				showSession.configureAction(Messages.getString("ExplorerView.ShowSession"), Messages.getString("ExplorerView.ShowSession"), ImageUtil
						.getImageDescriptor("action/38show_session.gif"));
				manager.add(showSession);
			} else {
				DeaultSQLAction showSession = new DeaultSQLAction(explorerView, SQLOperationType.SELECT_SESSION, prop);
				showSession.configureAction(Messages.getString("ExplorerView.ShowSession"), Messages.getString("ExplorerView.ShowSession"), ImageUtil
						.getImageDescriptor("action/38show_session.gif"));
				showSession.setEnabled(false);
				manager.add(showSession);
			}

			// Unlike Show Session, the lock item and the worst-SQL item below are left out
			// entirely when unsupported, and each brings its own trailing separator.
			if (sql != null && sql.canDoOperation(SQLOperationType.SELECT_LOCK)) {
				DeaultSQLAction showLock = new DeaultSQLAction(explorerView, SQLOperationType.SELECT_LOCK, prop);
				showLock.configureAction(Messages.getString("ExplorerView.ShowLockInfo"), Messages.getString("ExplorerView.ShowLockInfo"), ImageUtil
						.getImageDescriptor("action/80lock.gif"));
				manager.add(showLock);
				manager.add(new Separator());
			}

			if (sql != null && sql.canDoOperation(SQLOperationType.WORST_SQL)) {
				DeaultSQLAction worstSql = new DeaultSQLAction(explorerView, SQLOperationType.WORST_SQL, prop);
				worstSql.configureAction(Messages.getString("ExplorerView.ShowWorstSQL"), Messages.getString("ExplorerView.ShowWorstSQL"),
						ImageUtil.getImageDescriptor("action/81warning.gif"));
				manager.add(worstSql);
				manager.add(new Separator());
			}

			manager.add(new Separator());
			// Connection-level count report: the null resource argument contrasts with the
			// resource menu, which passes the first selected resource.
			CountReportAction ca = new CountReportAction(explorerView, prop, null);
			manager.add(ca);
		}
	}

	/**
	 * Adds one "Create X" item for the given type. The switch maps the type to its operation and
	 * icon, e.g. SCHEMA gives title "Create SCHEMA", CREATE_SCHEMA and the schema icon. LOGIN_ROLE
	 * reuses the schema icon, and any other type leaves both null.
	 */
	private void createMenuOfCreateDBResource(final DBResourceType dType, MenuManager createMenu, final Shell shell,
			final ConnectionProperties prop, ITransactionSQL sql, final DBResourceTreeSelection selection) {

		final String title = String.format("Create %s", dType.name());
		SQLOperationType opTypeValue = null;
		String imgKey = null;
		switch (dType) {
		case DATABASE:
			opTypeValue = SQLOperationType.CREATE_DATABASE;
			imgKey = "dbresource/01database.gif";
			break;
		case SCHEMA:
			opTypeValue = SQLOperationType.CREATE_SCHEMA;
			imgKey = "dbresource/02schema.png";
			break;
		case LOGIN_ROLE:
			opTypeValue = SQLOperationType.CREATE_LOGIN_ROLE;
			imgKey = "dbresource/02schema.png";
			break;
		default:
			break;
		}

		// A final copy is needed so the anonymous action can capture the operation chosen by the
		// switch.
		final SQLOperationType opType = opTypeValue;

		Action createDBResourceAction = new Action(title, ImageUtil.getImageDescriptor(imgKey)) {
			public void run() {
				String messageLabel = "Input database name";
				String dialogTitle = title;
				// Evernote connections get a notebook-specific dialog title instead of "Create
				// DATABASE" and similar.
				if (prop.getDatabaseType().isEvernote()) {
					dialogTitle = "Create Notebook";
					messageLabel = "Input Notebook name";
				}
				ModifyDBResourceDialog dialog = new ModifyDBResourceDialog(shell, prop, opType, selection, dType);
				dialog.setDialogTitle(dialogTitle);

				// The create and reload steps run only when the dialog closes with OK; Cancel does
				// nothing.
				if (dialog.open() == IDialogConstants.OK_ID) {
					try {
						// The dialog's request runs immediately. Only on success is a resource
						// reload queued for this connection. Exceptions are logged and shown in
						// an error dialog.
						if (SQLServerThread.runNowThisRequest(dialog.getRequest())) {
							GettingResourceRequest request = new GettingResourceRequest(prop);
							SQLServerThread.putRequest(request);
							Application.openDialog("", "Success", MessageDialog.INFORMATION);
						} else {
							Application.openDialog("", "Fault", MessageDialog.ERROR);
						}
					} catch (Exception e) {
						fLogger.fatal("", e);
						Application.openErrorDialog(shell, dialogTitle, e);
					}
				}
			}
		};

		createMenu.add(createDBResourceAction);
		// Enabled state is set after adding and dereferences sql, so callers must pass a non-null
		// transaction, as createResourceOfDBMenuShow does.
		createDBResourceAction.setEnabled(sql.canDoOperation(opType));
	}

	@Override
	public void createResourceOfDBMenuShow(final Shell shell, IMenuManager manager, final DatabaseType databaseType,
			final ConnectionProperties prop, final DBResourceTreeSelection selection) {

		// Read before the connection check because the Excel, ACL and pg_dump/pg_restore items
		// further down are built even for a disconnected connection.
		final IDBResource firstSelection = selection.getFirstDBResource();
		if (prop.isConnected()) {
			MenuManager createMenu = new MenuManager("Create menu", ImageUtil.getImageDescriptor("action/add_obj.gif"),
					"Wolf Create Menu");

			// The Create submenu is added before this check, so with no transaction it appears but
			// stays empty.
			ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(prop);

			manager.add(createMenu);

			if (sql != null) {

				final DBResourceType[] menus = { DBResourceType.DATABASE, DBResourceType.SCHEMA,
						DBResourceType.LOGIN_ROLE };

				for (DBResourceType dType : menus) {
					createMenuOfCreateDBResource(dType, createMenu, shell, prop, sql, selection);
				}
			}
			// The count report is scoped to the first selected resource and is added whenever the
			// connection is open, even for multiple selections.
			CountReportAction ca = new CountReportAction(explorerView, prop, firstSelection);
			manager.add(ca);

			// Refresh, mirroring, comparison, table and column items are offered only for a single
			// selected resource.
			if (!selection.hasMultiResource()) {

				if (firstSelection instanceof IDBSchema || firstSelection instanceof IDBTable) {
					manager.add(new Action(Messages.getString("ExplorerView.RefreshResourceTree"), ImageUtil
							.getImageDescriptor("action/0v_rehresh.gif")) {
						public void run() {
							// The action checks the resource type again at click time to choose a
							// schema refresh or a reload of the table's columns.
							if (firstSelection instanceof IDBSchema) {
								explorerView.refreshSchemaOnTree(prop, (IDBSchema) firstSelection);
							} else if (firstSelection instanceof IDBTable) {
								explorerView.getTreeViewer().refreshTableColumnsOnTree((IDBTable) firstSelection, true);
							}
						}
					});

					manager.add(new Separator());

					manager.add(new Action(Messages.getString("ExplorerView.MirroringToAnoterDatabase")) {
						public void run() {

							// Schemas whose tables were never loaded (zero entries) are refreshed
							// first, so the mirroring dialog sees their tables; already-loaded
							// schemas are not reloaded.
							for (IDBSchema schema : selection.getSchemaSet(false)) {
								if (schema.getTableOrSystemTables().length == 0) {
									explorerView.refreshSchemaOnTree(prop, schema);
								}
							}

							WolfMirroringDialog dialog = new WolfMirroringDialog(shell, prop, selection);
							dialog.open();
						}
					});

					manager.add(new Action(Messages.getString("ExplorerView.CompareToAnotherDatabase"), ImageUtil
							.getImageDescriptor("action/54compare.gif")) {
						public void run() {
							WolfComparingDialog dialog = new WolfComparingDialog(shell, prop, selection);
							dialog.open();
						}
					});

					manager.add(new Separator());

					if (firstSelection instanceof IDBTable) {
						final IDBTable tbl = (IDBTable) firstSelection;

						// Tables and views get record selection, and functions and procedures get
						// an execute action. Only real tables also get data generation, so a view
						// gets record selection alone.
						if (tbl.isTable() || tbl.isView()) {

							manager.add(new Action("Open 'Record selection dialog'", ImageUtil
									.getImageDescriptor("action/select_table.gif")) {
								public void run() {
									openRecordSelectionDialog(prop, tbl);
								}
							});
						} else if (tbl.isFunction() || tbl.isProcudeure()) {
							manager.add(new FunctionExecuteAction(explorerView.getTreeViewer(), tbl));
						}
						if (tbl.isTable()) {
							manager.add(new Separator());

							manager.add(new Action(Messages.getString("ExplorerView.GenerateData"), ImageUtil
									.getImageDescriptor("action/add_obj.gif")) {
								public void run() {
									// Columns are loaded on demand when none are cached, because
									// the generator needs them to build insert statements.
									if (tbl.getColumns().length == 0) {
										explorerView.getTreeViewer().refreshTableColumnsOnTree(tbl, true);
									}

									// The dialog is parented to whichever shell is active when the
									// action runs, not to the menu's shell argument.
									DataGenerateDialog dialog = new DataGenerateDialog(Display.getCurrent().getActiveShell(),
											new DBTableValue(tbl), prop);
									dialog.setDatabaseType(prop.getDatabaseType());

									// The database version is passed only when a root resource has
									// been loaded for this connection.
									DBRoot root = prop.getDBRootResource();
									if (root != null) {
										dialog.setDatabaseVersion(root.getDatabaseVersion());
									}
									if (dialog.open() == IDialogConstants.OK_ID) {
										// The generated insert script is put in a new SQL editor
										// whose connection combo lists all configured connections
										// with this one preselected.
										String text = dialog.getInsertScript();
										SQLEditor editor = Application.openNewSQLEditor(null, null);
										editor.setText(text);
										editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean()
												.getDisplayStrings(), prop.getDisplayString());
									}

								}
							});
						}

					}
				}

				// Column renaming is offered only when the single selection is a column.
				if (firstSelection instanceof IDBColumn) {
					RenameFieldAction renameAction = new RenameFieldAction(explorerView, prop, (IDBColumn) firstSelection);
					renameAction.configureAction(Messages.getString("ExplorerView.RenameField_Column"), "Rename", null);

					manager.add(renameAction);
				}
			}
		}

		{
			// Added for every resource menu, connected or not.
			ReadExcelDefinitionAction rExcelDefAction = new ReadExcelDefinitionAction(explorerView);
			manager.add(rExcelDefAction);
		}

		// The ACL item appears only for a Domino schema selection.
		if (firstSelection instanceof IDBSchema && prop.getDatabaseType().isDomino()) {

			ShowACLAction acl = new ShowACLAction(explorerView, prop, (IDBSchema) firstSelection);
			manager.add(acl);
		}

		if (databaseType.isPostgres() && firstSelection instanceof DBRoot) {

			// The database name comes from the connection URL. If it is empty, both the backup and
			// the restore items are left out.
			final String db_name = databaseType.getDatabaseNameByUrl(prop.getURLString());

			// Credentials are read when the menu is built and passed to the restore dialog; the
			// password used for the restore command is the one the dialog returns later.
			final String password = prop.getAuthenticate().getPass();
			final String user = prop.getAuthenticate().getUser();

			if (!StringUtil.isEmpty(db_name)) {
				manager.add(new Separator());

				manager.add(new Action("Backup(pg_dump)", ImageUtil.getImageDescriptor("action/56export.gif")) {
					public void run() {

						PgDumpDialog dialog = new PgDumpDialog(Display.getCurrent().getActiveShell(), db_name, prop
								.getDisplayString());

						if (dialog.open() == IDialogConstants.OK_ID) {

							// Brings the log/error view forward so the streamed tool output below
							// is visible while it runs.
							Application.showErrorView();

							fLogger.info("-------------------------------------------");
							fLogger.info("PgDump: start.");

							final ProcessBuilder processBuilder = dialog.getProcessBuilder();
							// Merging stderr into stdout lets a single reader see all tool
							// messages, and keeps the process from stalling on an unread error
							// pipe.
							processBuilder.redirectErrorStream(true);

							fLogger.info("PgDump: " + StringUtil.join(processBuilder.command(), " "));
							final File outputFile = dialog.getOutputFile();

							// The dump runs on a plain thread so the UI thread is not blocked
							// while the process output is read to its end.
							new Thread() {
								@Override
								public void run() {
									try {
										Process process = processBuilder.start();
										fLogger.info("PgDump: start");

										// Tool output is decoded as MS932 here, whereas restore
										// uses the encoding the dialog chooses.
										try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process
												.getInputStream(), "MS932"))) {

											String line;

											while ((line = bufferedReader.readLine()) != null) {
												// Lines matching either alternative in the pattern
												// are logged at error level and all others at info;
												// the process exit code is not checked here.
												if (line.matches(".*(ERROR|エラー).*")) {
													fLogger.error("PgDump:" + line);
												} else {
													fLogger.info("PgDump:" + line);
												}
											}
										} catch (Exception ex) {
											fLogger.info("PgDump:" + ex.getMessage());
											ex.printStackTrace();
										}

										fLogger.info("-------------------------------------------");
										fLogger.info("Exported. " + outputFile.getAbsolutePath());
										fLogger.info("PgDump: end.");

										// An empty output file is deleted. Otherwise its path goes
										// to the status line and its folder is opened with the
										// platform's default program.
										if (outputFile.length() == 0) {
											outputFile.delete();
										} else {
											Application.setStatus("Exported at " + outputFile.getAbsolutePath());
											Program.launch(outputFile.getParentFile().getAbsolutePath());
										}
									} catch (Throwable e) {
										e.printStackTrace();
										Application.openErrorDialog(null, "[Backup Action Error]", e);
									}
								}
							}.start();
						}
					}
				});

				manager.add(new Action("Restore(pg_restore)", ImageUtil.getImageDescriptor("action/55import.gif")) {
					public void run() {
						PgRestoreDialog dialog = new PgRestoreDialog(Display.getCurrent().getActiveShell(), db_name, user, password);

						if (dialog.open() == IDialogConstants.OK_ID) {
							Application.showErrorView();

							fLogger.info("-------------------------------------------");
							fLogger.info("PgRestore: start.");

							final ProcessBuilder processBuilder = dialog.getProcessBuilder();

							processBuilder.redirectErrorStream(true);

							fLogger.info("PgRestore: " + StringUtil.join(processBuilder.command(), " "));
							// Charset name from the dialog, used to decode the restore tool's
							// merged output.
							final String message_encode = dialog.getMessage_encode();

							final String command_password = dialog.getPassword();

							new Thread() {
								@Override
								public void run() {
									try {
										// The environment must be set before start(), since later
										// changes to the builder do not reach a running process.
										processBuilder.environment().put("PGPASSWORD", command_password);
										Process process = processBuilder.start();
										fLogger.info("PgRestore: start");

										// The password is also written as one line to the process
										// input, which is then closed, before any output is read.
										PrintWriter writer = new PrintWriter(process.getOutputStream());
										writer.println(command_password);
										writer.close();

										System.out.println("message encode=" + message_encode);
										try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process
												.getInputStream(), message_encode))) {

											String line;

											while ((line = bufferedReader.readLine()) != null) {
												// Blank lines are skipped here, which the backup
												// reader does not do.
												if (StringUtil.isEmpty(line)) {
													continue;
												}
												if (line.matches(".*(ERROR|エラー).*")) {
													fLogger.error("PgRestore:" + line);
												} else {
													fLogger.info("PgRestore:" + line);
												}
											}
										} catch (Exception ex) {
											fLogger.error("PgRestore:" + ex.getMessage());
											ex.printStackTrace();
										}
										fLogger.info("-------------------------------------------");
										// pg_restore's exit code tells whether it restored without error.
										int exitCode = process.waitFor();
										if (exitCode == 0) {
											fLogger.info("Restored. ");
										} else {
											fLogger.error("PgRestore: exit code " + exitCode);
										}
									} catch (Throwable e) {
										e.printStackTrace();
										Application.openErrorDialog(null, "[Restore Action Error]", e);
									}
								}
							}.start();
						}
					}
				});
			}
		}
	}

	/**
	 * Public entry that opens the record selection dialog for one table, parented to the tree's
	 * shell, with the two trailing arguments left null.
	 */
	public void openRecordSelectionDialog(final ConnectionProperties connectionProperties, IDBTable tbl) {
		SelectTableDialog dialog = new WolfSelectTableDialog(connectionProperties, explorerView.getTreeViewer().getTree()
				.getShell(), tbl, null, null);
		dialog.open();
	}

	/**
	 * Comparison dialog variant that hides its own progress section and hands the actual
	 * comparison to a background job.
	 */
	class WolfComparingDialog extends DefaultDatabaseComparingDialog {
		public WolfComparingDialog(Shell shell, ConnectionProperties p, DBResourceTreeSelection treeSelection) {
			super(shell, p, treeSelection);
		}

		@Override
		protected boolean showProgressSection() {
			return false;
		}

		@Override
		protected int getInitialHeight() {
			// Initial dialog height in pixels, presumably reduced because the progress section is
			// hidden.
			return 440;
		}

		@Override
		protected void compare(Set<IDBTable> compareTableSet) {
			try {
				// The dialog closes before the job is scheduled, so comparison progress is
				// reported by the job; setUser(true) marks it as user-initiated in the Eclipse job
				// framework. The job gets the dialog's inherited request fields.
				close();

				CompareDatabasesJob job = new CompareDatabasesJob(diff_struct_request, mirroring_request, compareTableSet);

				job.setUser(true);
				job.schedule();

			} catch (java.lang.Exception e) {
				// A failure while closing or scheduling is only logged as a warning, and no
				// comparison runs.
				fLogger.warn("", e);
			}
		}
	}

	/**
	 * Mirroring dialog variant built on the same pattern: no progress section, and a MirrorJob
	 * does the work after the dialog closes.
	 */
	class WolfMirroringDialog extends DefaultMirroringDialog {
		public WolfMirroringDialog(Shell shell, ConnectionProperties p, DBResourceTreeSelection treeSelection) {
			super(shell, p, treeSelection);
		}

		@Override
		protected boolean showProgressSection() {
			return false;
		}

		@Override
		protected void mirroring() {

			try {
				close();
				MirrorJob job = new MirrorJob(mirroring_request);

				job.setUser(true);
				job.schedule();

			} catch (java.lang.Exception e) {
				// Unlike the comparing dialog, a failure here is only printed to standard error
				// and not logged.
				e.printStackTrace();
			}
		}
	}
}
