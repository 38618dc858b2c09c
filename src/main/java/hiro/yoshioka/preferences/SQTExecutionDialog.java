/*
 * A dialog that loads a scenario spreadsheet into a ScenarioRunner, runs it on its own thread, and
 * shows progress, counts, per-case results and scenario variables. A path chosen in the combo box
 * or file chooser goes through setScenarioFile, which keeps the recent-path history and saves it
 * as a preference. resetScenarioFile then builds a fresh runner from the combo text and sets the
 * progress maximum. exec starts the runner thread, and the runner reports back through
 * statusChanged and done, which refresh the status labels, the result tree and the variable table.
 * The widgets are built in createDialogArea, and every later method uses them, so that method must
 * run first.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.selenium.IScenarioRunnerListener;
import hiro.yoshioka.selenium.ScenarioRunner;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Tuple;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * シナリオ実行ダイアログ。
 *
 */
public class SQTExecutionDialog extends Dialog implements IScenarioRunnerListener {

	/** Class logger object */
	private final Log fLogger = LogFactory.getLog(getClass());

	/**
	 * Header texts of the result tree, in the same order as the cases 0 to 9 in
	 * TreeLabelProvider.getColumnText; createDialogArea reads this array and COLS_LEN with the
	 * same index, so both must keep the same length.
	 */
	final static String[] COLS = {
		Messages.SQTExecutionDialog_Sheet,
		Messages.SQTExecutionDialog_Description,
		Messages.SQTExecutionDialog_Command,
		Messages.SQTExecutionDialog_Parameter,
		Messages.SQTExecutionDialog_Status,
		Messages.SQTExecutionDialog_Result,
		Messages.SQTExecutionDialog_InspectDB,
		Messages.SQTExecutionDialog_InspectionBrowser,
		Messages.SQTExecutionDialog_Variables,
		Messages.SQTExecutionDialog_JsLog
	};
	/**
	 * Column widths in pixels, matched to COLS by index: the sheet column gets 150 and the last
	 * column 52.
	 */
	final static int[] COLS_LEN = {
		150,
		175,
		100,
		80,
		58,
		73,
		95,
		87,
		87,
		52
	};

	Composite statusLine;
	CLabel runStatus;          // ステータスバー:実行ステータス
	CLabel errorStatus;        // ステータスバー:エラー数
	CLabel failureStatus;      // ステータスバー:fail数
	CCombo cb_file_path; // 入力ファイル選択コンボボックス
	Button btn_quit_on_end;   // 終了時にWEBブラウザも終了するか デフォルトで終了
	TreeViewer treeViewer;
	TableViewer scenarioTableViewer;
	StyledText dbmsText;
	StyledText outputParamText;
	private CTabFolder fFolder;
	ProgressBar progbar;
	/**
	 * Set to true by exec and to false by stop, pause and resume.
	 */
	boolean doWork = true;
	
	/**
	 * Custom button ids are passed to createButton and matched in buttonPressed; EXEC_ID has no
	 * branch of its own there and reaches exec through the final else, as any other unmatched id
	 * would.
	 */
	static final int SampleSheet_ID = 40012;
	static final String SampleSheet_LABEL = Messages.SQTExecutionDialog_SampleSheet;
	static final int SampleSheet_Ja_ID = 40013;
	static final String SampleSheet_Ja_LABEL = "日本語ｼﾅﾘｵ取得";
	
	static final int EXEC_ID   = 40030;
	static final String EXEC_LABEL = Messages.SQTExecutionDialog_Run;
	static final int PAUSE_ID  = 40036;
	static final String PAUSE_LABEL = Messages.SQTExecutionDialog_Pause;
	static final String Resume_LABEL = Messages.SQTExecutionDialog_Resume;
	static final int REPORT_HTML_ID  = 40040;
	static final String REPORT_LABEL = "Report";
	
	/**
	 * Input of the variable table; statusChanged clears it and refills it in place, so the viewer
	 * keeps the same input object.
	 */
	private List<Tuple.Pair<String,String>> scenario_variable_list = new ArrayList<Tuple.Pair<String,String>>();
	private ScenarioRunner runner;
	private Thread scenario_runner_thread;
	/**
	 * Initial tree input; statusChanged replaces it with the runner's own result list and sets
	 * that as the new input.
	 */
	private List<ScenarioRunner.TestCaseResult> result_list = new ArrayList<ScenarioRunner.TestCaseResult>();
	/**
	 * Recent scenario paths, most recent first, capped at five by setScenarioFile and saved
	 * comma-joined under "scenario_file_path".
	 */
	private List<String> filePathList = new ArrayList<String>();

	/**
	 * Constructor
	 * @param shell
	 */
	public SQTExecutionDialog(Shell shell) {
		super(shell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
		// With blocking off, open() returns at once instead of running its own event loop until
		// the dialog closes.
		setBlockOnOpen(false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1120, 700);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// CLOSE is the only button created as the default button.
		createButton(parent, SampleSheet_ID, SampleSheet_LABEL, false);
		createButton(parent, SampleSheet_Ja_ID, SampleSheet_Ja_LABEL, false);
		createButton(parent, EXEC_ID, EXEC_LABEL, false);
		createButton(parent, PAUSE_ID, PAUSE_LABEL, false);
		createButton(parent, IDialogConstants.STOP_ID, IDialogConstants.STOP_LABEL, false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * Does nothing beyond clearing the flag when no file has been loaded, because runner is then
	 * null.
	 */
	private void stop(){
		doWork = false;
		if(runner != null){
			runner.stop();
		}
	}
	private void pause(){
		doWork = false;
		if(runner != null){
			// Pause and resume differ only in the value passed to runner.pause: 180 here and 0 in
			// resume.
			runner.pause(180);
		}
	}
	private void resume(){
		doWork = false;
		if(runner != null){
			runner.pause(0);
			// Interrupting the runner thread makes it return early if it is blocked in a sleep or
			// wait.
			if(scenario_runner_thread != null){
				scenario_runner_thread.interrupt();
			}
		}
	}
	/**
	 * Without a runner, a fresh Counter and a case count of 0 are shown. For example, 3 runs of 10
	 * cases with 1 error sets the run label from the format string with 3 and 10, moves the bar to
	 * 3, and schedules the red error state twice, after delays of 600 and 1500.
	 */
	private void resetProgresAndStatus(){
		int num_of_test_case = 0;
		ScenarioRunner.Counter counter = null;
		if(runner != null){
			counter = runner.getCounter();
			num_of_test_case = runner.getSetting().num_of_test_case;
		}else{
			counter = new ScenarioRunner.Counter();
		}
		runStatus.setText(String.format(Messages.SQTExecutionDialog_RunsTitle, counter.rans, num_of_test_case));
		errorStatus.setText(Messages.SQTExecutionDialog_ErrorsCount + counter.errors);
		failureStatus.setText(Messages.SQTExecutionDialog_FailuresCount + counter.failures);
		progbar.setSelection(counter.rans);
		if(counter.errors > 0){
			Application.timer_exec(600, new ChangeStatus(errorStatus, SWT.ERROR));
			Application.timer_exec(1500, new ChangeStatus(errorStatus, SWT.ERROR));
		}
		if(counter.failures > 0){
			Application.timer_exec(600, new ChangeStatus(failureStatus, SWT.ERROR));
			Application.timer_exec(1500, new ChangeStatus(failureStatus, SWT.ERROR));
		}
	}

	/**
	 * Turns the given label red and moves the shared progress bar into the given state;
	 * resetProgresAndStatus schedules it through Application.timer_exec.
	 */
	private class ChangeStatus implements Runnable{
		int state;
		CLabel lb;
		public ChangeStatus(CLabel lb, int state){
			this.state = state;
			this.lb = lb;
		}

		public void run() {
			lb.setForeground(ColorConstants.red);
			progbar.setState(state);
		}
	}

	/**
	 * 処理を実行
	 */
	private void exec() {
		boolean doReport = false;
		boolean doCloseConnection = false;
		boolean doShutdownServer = false;

		doWork = true;
			// The run button is disabled while a runner runs, so a second press cannot start
			// a second runner thread. done() enables it again.
			getButton(EXEC_ID).setEnabled(runner == null);
		SQLServerThread.getSQLServer();
		try {
			// With no file loaded, runner is null and the button press starts nothing.
			if(runner != null){
				// Each run reads the file into a fresh runner, so a second run starts from zero.
				resetScenarioFile();
				//テスト終了時にWEBブラウザを終了させるかどうかの設定
				runner.getSetting().quitting_the_browser_at_end_of_scenario = this.btn_quit_on_end.getSelection();
				//シナリオを別スレッドで実行する
				Runnable thread_runner = new Runnable(){
					@Override
					public void run() {
						runner.run();
					}};
				// The scenario runs off the dialog's thread, so statusChanged and done are called
				// from that thread.
				this.scenario_runner_thread = new Thread(thread_runner);
				this.scenario_runner_thread.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			fLogger.error(e);
		}
	}

	/**
	 * Refresh the result tree and the scenario variable table.
	 */
	private void refresh() {
		this.treeViewer.refresh();
		this.scenarioTableViewer.refresh();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			setReturnCode(buttonId);
			// The runner is stopped before the dialog closes, so a run does not go on after its
			// window is gone.
			stop();
			close();
		} else if (buttonId == SampleSheet_ID) {
			File temp = null;
			// Copies the bundled English sample sheet into a temp file in 256-byte chunks until
			// read returns 0 or less. The file is then opened with the system's program for it; if
			// Program.launch returns false, a fixed spreadsheet executable path is launched with
			// the file as its argument.
			FileUtil util = new FileUtil(EXCELPreferencePage.class, "sample_scenario_en.xls");
			try{
				if(temp == null){
					temp = File.createTempFile("scenario_sample_en", ".xls");
					// The temp copy is deleted when the JVM exits, not when the dialog closes.
					temp.deleteOnExit();
					FileOutputStream out = new FileOutputStream(temp);
					BufferedInputStream input = util.getStream();
					byte[] buff = new byte[256];
					int len = 0;
					while ( (len = input.read(buff, 0, buff.length)) > 0) {
						out.write(buff, 0, len);
					}
					out.close();
					input.close();
				}
			}catch(IOException e1){
				e1.printStackTrace();
			}
			if( temp != null && (!Program.launch(temp.getAbsolutePath()))){
				Program.launch("/usr/lib/openoffice.org/program/scalc " + temp.getAbsolutePath());
			}
		} else if (buttonId == SampleSheet_Ja_ID) {
			File temp = null;
			// Same steps as the English sample above, using the Japanese resource and temp-file
			// prefix.
			FileUtil util = new FileUtil(EXCELPreferencePage.class, "sample_scenario_ja.xls");
			try{
				if(temp == null){
					temp = File.createTempFile("scenario_sample_ja", ".xls");
					temp.deleteOnExit();
					FileOutputStream out = new FileOutputStream(temp);
					BufferedInputStream input = util.getStream();
					byte[] buff = new byte[256];
					int len = 0;
					while ( (len = input.read(buff, 0, buff.length)) > 0) {
						out.write(buff, 0, len);
					}
					out.close();
					input.close();
				}
			}catch(IOException e1){
				e1.printStackTrace();
			}
			if( temp != null && (!Program.launch(temp.getAbsolutePath()))){
				Program.launch("/usr/lib/openoffice.org/program/scalc " + temp.getAbsolutePath());
			}
		} else if (buttonId == PAUSE_ID) {
			Button button = getButton(buttonId);
			// The button's own text holds the state: while it reads PAUSE_LABEL the run is treated
			// as active, so a press pauses the run and relabels the button to Resume.
			if(PAUSE_LABEL.equals(button.getText())){
				button.setText(Resume_LABEL);
				pause();
			}else{
				button.setText(PAUSE_LABEL);
				resume();
			}
		} else if (buttonId == IDialogConstants.STOP_ID) {
			stop();
		} else {
			exec();
		}
	}

	class ReportHeader{
		int numOfRan, failures, errors;
		String successRateString, totalTimeString;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		try{
		// Restores the saved history and keeps only entries that name an existing file, stored as
		// absolute paths; any exception is printed and the dialog opens with whatever was read
		// before it.
		String paths = PreferenceUtil.getString("scenario_file_path");
		if(!StringUtil.isEmpty(paths)){
			for(String p : paths.split(",")){
				if(!StringUtil.isEmpty(p)){
					File f = new File(p);
					if(f.exists()){
						filePathList.add(f.getAbsolutePath());
					}
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		Composite up = new Composite(composite, SWT.NONE);
		up.setLayoutData(createGridData(330, GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		up.setLayout(layout);

		//////////////////////
		// テストケースファイル入力欄
		//////////////////////
		Composite up_scenario_file = new Composite(up, SWT.NONE);
		up_scenario_file.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		up_scenario_file.setLayout(new GridLayout(4, false));
		new CLabel(up_scenario_file, SWT.NONE).setText(Messages.SQTExecutionDialog_ScenarioFileLb);
		cb_file_path = new CCombo(up_scenario_file, SWT.SINGLE|SWT.BORDER);
		cb_file_path.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking a history entry rebuilds the runner from the combo text.
				resetScenarioFile();
			}
		});
		cb_file_path.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button open = new Button(up_scenario_file, SWT.PUSH);
		open.setText(Messages.SQTExecutionDialog_FileChooserBtn);
		open.addSelectionListener(new SelectionAdapter() {
  			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterNames(new String[]{"Microsoft Excel (*.xls)"});
				dlg.setFilterExtensions(new String[]{"*.xls", "*.*"});
				String fn = dlg.open();
				if (fn != null) {
					// setScenarioFile puts the chosen path first in the combo and selects it, and
					// resetScenarioFile then reads it back from the combo to build the new runner.
					runner = null;
					setScenarioFile(fn);
					resetScenarioFile();
				}
			}
  		});
		this.btn_quit_on_end = new Button(up_scenario_file, SWT.CHECK);
		this.btn_quit_on_end.setText(Messages.SQTExecutionDialog_quitBrowserAtEos);
		this.btn_quit_on_end.setToolTipText(Messages.SQTExecutionDialog_quittingTheBrowserAtEndOfScenario);
		// Checked by default; exec copies its state into the runner's setting at the start of each
		// run.
		this.btn_quit_on_end.setSelection(true);

		////////////////
		// プログレスバー 経過表示場所
		////////////////
		Composite upup = new Composite(up, SWT.NONE);
		upup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		upup.setLayout(new FillLayout(SWT.VERTICAL));

		// ステータスコンポジット
		{
			statusLine = new Composite(upup, SWT.BORDER);
			statusLine.setLayout(new FillLayout(SWT.HORIZONTAL));
			runStatus = new CLabel(statusLine, SWT.BORDER);//実行ステータス
			failureStatus = new CLabel(statusLine, SWT.BORDER);//故障ステータス
			errorStatus = new CLabel(statusLine, SWT.BORDER);//エラーステータス
		}
		progbar = new ProgressBar(upup, SWT.NONE);
		// The maximum is set later by resetScenarioFile from the runner's test-case count.
		progbar.setMinimum(0);

		//////////////////////
		// テストケース表示ツリーエリア
		//////////////////////
		this.treeViewer = new TreeViewer(up, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		this.treeViewer.setAutoExpandLevel(2);
		this.treeViewer.setLabelProvider(new TreeLabelProvider() );
		this.treeViewer.setContentProvider(new TreeContentProvider());
		Tree tree = treeViewer.getTree();
		tree.setLayoutData(createGridData(300, GridData.FILL_BOTH));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		for(int i=0; i<COLS.length; i++){
			TreeColumn col = new TreeColumn(tree, SWT.NONE);
			col.setText(COLS[i]);
			col.setWidth(COLS_LEN[i]);
		}
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		this.treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	        @Override
			public void selectionChanged(SelectionChangedEvent event) {
				//選択行を取得
	            IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
	            Object o = sel.getFirstElement();
	            if(o == null){
	            	return;
	            }
	        }
		});
		// Overrides the level of 2 set above, so every level of the tree opens when input arrives.
		treeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		this.treeViewer.setInput(result_list);

		//////////////////////
		// テストケース設定表示タブ
		//////////////////////
		this.fFolder = new CTabFolder(composite, SWT.BORDER);
		fFolder.setSimple(false);
		fFolder.setLayout(new FillLayout());
		fFolder.setLayoutData(createGridData(300, GridData.FILL_BOTH));

		//////////////////////
		// テストケース設定表示タブ 変数表示タブ:テストデータ等
		//////////////////////
		CTabItem tabItem0 = new CTabItem(fFolder, SWT.NONE);
		tabItem0.setText("Scenario variables");
		final Table variableTable = new Table(fFolder, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		variableTable.setHeaderVisible(true);
		this.scenarioTableViewer = new TableViewer(variableTable);
		final String[] COLUMN_HEADERS = { "Name", "Value"};
		for(int i=0; i<COLUMN_HEADERS.length;i++){
			String column_name = COLUMN_HEADERS[i];
			TableColumn col = new TableColumn(variableTable, SWT.NONE);
			col.setText(column_name);
			// Gives widths of 150 for Name and 300 for Value.
			col.setWidth(150 + 150 * i);
		}
		this.scenarioTableViewer.setLabelProvider(new VariableLabelProvider());
		this.scenarioTableViewer.setContentProvider(new ArrayContentProvider());
		this.scenarioTableViewer.setColumnProperties(COLUMN_HEADERS);
		this.scenarioTableViewer.setInput(scenario_variable_list);
		this.scenarioTableViewer.getTable().setLinesVisible(true);
		tabItem0.setControl(variableTable);
		this.fFolder.setSelection(0);
		// Order matters here. With no runner yet, this shows empty counts; setScenarioFile(null)
		// fills the combo from history without reordering it and selects the first entry; a runner
		// is then built only if there is history.
		resetProgresAndStatus();
		refresh();
		setScenarioFile(null);
		if(filePathList.size() > 0){
			resetScenarioFile();
		}
		return composite;
	}

	private class VariableLabelProvider extends LabelProvider implements ITableLabelProvider{
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the pair's left side, the variable name, and every other column shows
			// the right side, its value.
			if (element instanceof Tuple.Pair) {
				Tuple.Pair<String, String> pair = (Tuple.Pair<String, String>) element;
				if (columnIndex == 0) {
					return pair.getLeft();
				} else {
					return pair.getRight();
				}
			}
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}



	/**
	 * ファイルが変更されたときの状態更新処理
	 */
	public void resetScenarioFile(){
		String file_path = this.cb_file_path.getText();
		// A new runner is built on every call, replacing the old one, so exec calling this gives
		// each run fresh counters and results.
		ScenarioRunner runner = new ScenarioRunner();
		runner.init(new File(file_path));
		this.runner = runner;
		this.runner.setListerner(this);
		// The progress bar's range is 0 to the number of test cases the new runner counts in its
		// setting.
		this.progbar.setMaximum(runner.countTestCase(runner.getSetting()));
		resetProgresAndStatus();
	}
	/**
	 * ファイルを設定する。
	 * コンボボックスに追加され、履歴として５件保存される。
	 */
	private void setScenarioFile(String file_path){
		// Moves the path to the front without duplicating it: with [a, b, c], choosing b gives [b,
		// a, c] with b selected.
		cb_file_path.removeAll();
		if(!StringUtil.isEmpty(file_path)){
			filePathList.remove(file_path);
			filePathList.add(0, file_path);
		}
		for(int i=0; i<filePathList.size(); i++){
			cb_file_path.add(filePathList.get(i));
			if(i == 0){
				this.cb_file_path.select(0);
			}
		}
		// The combo is filled before this trim, so adding a sixth path shows six entries while
		// only five are kept and saved.
		while(filePathList.size() > 5){
			filePathList.remove(filePathList.size() - 1);
		}
		try{
			// Also runs for a null argument, so opening the dialog writes back the history it just
			// read.
			PreferenceUtil.setString("scenario_file_path",
					StringUtil.join(filePathList, ","));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * GridData 生成
	 * @param height
	 * @param type
	 * @return
	 */
	private GridData createGridData(int height, int type){
		// Height is used as both the hint and the minimum, so the area does not shrink below it.
		GridData gd = new GridData(type);
		gd.heightHint = height;
		gd.minimumHeight = height;
		return gd;
	}

	/**
	 * Gives the tree a flat content model: getElements turns the input List into an array,
	 * hasChildren is true only for a non-empty List, and TestCaseResult rows are therefore leaves.
	 */
	class TreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			return getElements(parentElement);
		}
		@Override
		public Object getParent(Object element) {
			// No element reports a parent, since the tree has only one level under its input.
			return null;
		}
		@Override
		public boolean hasChildren(Object element) {
			if(element instanceof List){
				if(((List)element).size() > 0){
					return true;
				}
				return false;
			}else{
				return false;
			}
		}
		@Override
		public Object[] getElements(Object inputElement) {
			return ((List)inputElement).toArray();
		}
		@Override
		public void dispose() {}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	class TreeLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider{
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each column index reads one TestCaseResult field in COLS order; column 9 shows the
			// error marker only when the case's log list is not empty, and an index above 9 shows
			// "-".
			if(element instanceof ScenarioRunner.TestCaseResult){
				ScenarioRunner.TestCaseResult result = (ScenarioRunner.TestCaseResult)element;
				String ret = null;
				switch(columnIndex){
					case 0:
						ret = result.sheet_name;
						break;
					case 1:
						ret = result.description;
						break;
					case 2:
						ret = result.command;
						break;
					case 3:
						ret = result.parameter;
						break;
					case 4:
						ret = result.status;
						break;
					case 5:
						ret = result.result;
						break;
					case 6:
						ret = result.inspection_result_of_db;
						break;
					case 7:
						ret = result.inspection_result_of_browser;
						break;
					case 8:
						ret = StringUtil.nvl(result.ctrl_variable);
						break;
					case 9:
						ret = (result.getLog_list().size() > 0)? Messages.SQTExecutionDialog_Exists_Error : "";
						break;
					default:
						ret = "-";
				}
				return StringUtil.nvl(ret);
			}
			return "";
		}

		@Override
		public Color getBackground(Object element) {
			return null;
		}

		@Override
		public Color getForeground(Object element) {
			if(element instanceof ScenarioRunner.TestCaseResult){
				ScenarioRunner.TestCaseResult caze = (ScenarioRunner.TestCaseResult)element;
				// Rows whose result is exactly "error" or "failure" are drawn in red; any other
				// row uses the viewer's default color.
				if("error".equals(caze.result) || "failure".equals(caze.result)){
					return ColorConstants.red;
				}
			}else{
				return null;
			}
			return null;
		}
	}


	@Override
	public void statusChanged() {
		Application.exec(new Runnable(){
			@Override
			public void run() {
				resetProgresAndStatus();
				// The tree input is swapped for the runner's own list, so rows added by the runner
				// appear on the next refresh.
				result_list = runner.getResult_list();
				treeViewer.setInput(result_list);
				treeViewer.refresh();
				Properties p = runner.getScenario_variable_property();
				scenario_variable_list.clear();
				// The table is rebuilt from the runner's variable properties, one name/value pair
				// per key, in the order of the key set.
				for(Object key : p.keySet()){
					Object val = p.get(key);
					scenario_variable_list.add(new Tuple.Pair(key, val));
				}
				scenarioTableViewer.refresh();
			}
		});
	}
	@Override
	public void done(File evidence_output_folder) {
		// The run has ended, so the run button is enabled again while the dialog is open.
		Application.exec(new Runnable(){
			@Override
			public void run() {
				// The shell is null once the dialog has closed, and the button is then skipped.
				if(getShell() != null){
					getButton(EXEC_ID).setEnabled(true);
				}
			}
		});
		//証跡の出力が終わったら出力場所を開く
		if(evidence_output_folder != null && evidence_output_folder.exists()){
			Program.launch(evidence_output_folder.getAbsolutePath());
		}
	}
}
