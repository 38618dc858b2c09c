/*
 * Runs browser test scenarios from an Excel workbook. init parses the sheets into settings and
 * case rows, and run executes the cases in order on a thread of its own, sharing one lazily
 * created WebDriver. Each case runs its command, checks optional browser and database
 * expectations, may store a scenario variable, and on success saves a screenshot into a
 * timestamped evidence folder. Results and counters accumulate for a listener that is told after
 * each case; pause and stop act between cases.
 */
package hiro.yoshioka.selenium;

import hiro.yoshioka.selenium.inspect.BrowserAction;
import hiro.yoshioka.selenium.inspect.DatabaseAction;
import hiro.yoshioka.selenium.inspect.ExpectionType;
import hiro.yoshioka.selenium.inspect.VariableControlType;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.phantomjs.PhantomJSDriver;

/**
 * Runs the browser scenarios of an .xls workbook: the sheet "setting" of key and value rows, and
 * every other sheet a scenario of one test case a row, after a header row (see README).
 */
public class ScenarioRunner {
	private final Log fLogger = LogFactory.getLog(getClass());
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	/** The sheet "setting". */
	public static class Setting {
		public int num_of_test_case;
		/**
		 * Read by runCases at the end of a run to decide whether to quit the driver.
		 */
		public boolean quitting_the_browser_at_end_of_scenario = true;
		/**
		 * Column A of each setting row is the key and column B the value; a later row with the
		 * same key overwrites the earlier one.
		 */
		Map<String, String> values = new HashMap<String, String>();

		String get(String key) {
			return StringUtil.nvl(values.get(key)).trim();
		}
	}

	public static class Counter {
		public int rans, errors, failures;
	}

	public static class TestCaseResult {
		public String sheet_name, description, command, parameter, status, result;
		public String inspection_result_of_db, inspection_result_of_browser, ctrl_variable;
		private List<String> log_list = new ArrayList<String>();

		public List<String> getLog_list() {
			return log_list;
		}
	}

	private Setting setting = new Setting();
	/** Each case: its sheet's name, then the row's cells. */
	private List<String[]> cases = new ArrayList<String[]>();
	private Counter counter = new Counter();
	private List<TestCaseResult> result_list = new ArrayList<TestCaseResult>();
	private Properties scenario_variable_property = new Properties();
	private IScenarioRunnerListener listener;
	/**
	 * Both are written by the caller's thread and read by the scenario thread, hence volatile.
	 */
	private volatile long pause_until;
	private volatile boolean stopped;
	/**
	 * Created on the first case and reused for later cases and sheets; null again once quit.
	 */
	private WebDriver driver;

	/** Reads the workbook; a file that can't be read leaves no cases. */
	public void init(File file) {
		DataFormatter formatter = new DataFormatter();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
			for (Sheet sheet : book) {
				boolean isSetting = sheet.getSheetName().equals("setting");
				for (Row row : sheet) {
					// Index 0 holds the sheet name, and 1 to 14 hold columns A to N: description,
					// command, selector, parameter, database action, target, expectation, expected
					// value, browser action, selector, expectation, expected value, variable
					// control, variable name.
					String[] cells = new String[15];
					cells[0] = sheet.getSheetName();
					for (int i = 0; i < cells.length - 1; i++) {
						// DataFormatter gives each cell's displayed text, and an empty string for
						// a missing cell.
						cells[i + 1] = formatter.formatCellValue(row.getCell(i)).trim();
					}
					if (isSetting) {
						setting.values.put(cells[1], cells[2]);
					} else if (row.getRowNum() > 0 && !(cells[1] + cells[2]).isEmpty()) {
						cases.add(cells);
					}
				}
			}
		} catch (Exception e) {
			fLogger.error("Scenario: " + e.getMessage(), e);
		}
	}

	public Setting getSetting() {
		return setting;
	}

	public int countTestCase(Setting setting) {
		setting.num_of_test_case = cases.size();
		return setting.num_of_test_case;
	}

	public void setListerner(IScenarioRunnerListener listener) {
		this.listener = listener;
	}

	/** Holds the run before the next case that many seconds; 0 resumes. */
	public void pause(int seconds) {
		// Multiplying by 1000L keeps the product a long; pause(0) or any negative value sets a
		// time already past, so the wait loop in runCases ends at its next check.
		pause_until = System.currentTimeMillis() + seconds * 1000L;
	}

	/** Ends the run after the current case. */
	public void stop() {
		stopped = true;
	}

	public Counter getCounter() {
		return counter;
	}

	public List<TestCaseResult> getResult_list() {
		return result_list;
	}

	public Properties getScenario_variable_property() {
		return scenario_variable_property;
	}

	/** The cases run on a thread of their own: an interrupt of the caller's thread (the dialog's resume) only ends a wait here. */
	public void run() {
		Thread cases_thread = new Thread(this::runCases, "scenario");
		cases_thread.start();
		// join is retried after every interrupt, so run returns only once the scenario thread has
		// finished.
		while (cases_thread.isAlive()) {
			try {
				cases_thread.join();
			} catch (InterruptedException e) {
				// resumed: pause(0) has already ended the pause
			}
		}
	}

	private void runCases() {
		// The folder is evidence_folder, or the temp directory where that is empty, plus a
		// subfolder named evidence_ followed by the start time as year, month, day, underscore,
		// hour, minute, second.
		File evidence = new File(StringUtil.isEmpty(setting.get("evidence_folder")) ? System.getProperty("java.io.tmpdir")
				: setting.get("evidence_folder"), String.format("evidence_%tY%<tm%<td_%<tH%<tM%<tS", System.currentTimeMillis()));
		evidence.mkdirs();
		for (String[] c : cases) {
			// Polls every 200 ms, so pause(0) or stop takes effect within about that time.
			while (System.currentTimeMillis() < pause_until && !stopped) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// nothing interrupts this thread
				}
			}
			if (stopped) {
				break;
			}
			TestCaseResult r = new TestCaseResult();
			r.sheet_name = c[0];
			r.description = c[1];
			r.command = c[2];
			// Resolved when the case starts, so variables stored by earlier cases are substituted.
			r.parameter = resolve(c[4]);
			try {
				runCase(c, r);
				r.status = "done";
				// inspect sets result to failure when an expectation fails; otherwise it is still
				// null here and becomes success.
				r.result = r.result == null ? "success" : r.result;
				// Reached only when runCase returned normally; the number is rans + 1 across the
				// whole run, so the fifth case, on sheet login, gives login_005.png.
				File shot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
				Files.move(shot.toPath(), new File(evidence, String.format("%s_%03d.png", c[0], counter.rans + 1)).toPath());
			} catch (Throwable e) {
				fLogger.warn("Scenario: " + e.getMessage());
				r.result = "error";
				r.status = String.valueOf(e.getMessage()).split("\n")[0];
			}
			// Runs whatever the outcome; readLog swallows its own failures, including when no
			// driver exists.
			readLog(r);
			counter.rans++;
			counter.errors += "error".equals(r.result) ? 1 : 0;
			counter.failures += "failure".equals(r.result) ? 1 : 0;
			result_list.add(r);
			if (listener != null) {
				listener.statusChanged();
			}
		}
		// Runs after the loop whether it finished or was stopped; a driver that is kept open
		// serves the next run.
		if (driver != null && setting.quitting_the_browser_at_end_of_scenario) {
			try {
				driver.quit();
			} catch (Throwable e) {
				fLogger.warn("Scenario: " + e.getMessage());
			}
			driver = null;
		}
		if (listener != null) {
			listener.done(evidence);
		}
	}

	/** The case's command between its database inspection's before and after, then the rest. */
	private void runCase(String[] c, TestCaseResult r) throws Exception {
		if (driver == null) {
			driver = createDriver();
		}
		DatabaseAction db_action = DatabaseAction.parse(c[5]);
		ExpectionType db_expection = ExpectionType.parse(c[7]);
		String before = null;
		// The value before the command is read only when the expectation compares against one.
		if (db_action != null && db_expection.needsBeforeSql()) {
			before = databaseValue(db_action, resolve(c[6]));
		}
		// Commands are case-insensitive; an empty command runs only the inspections and variable
		// control.
		String command = c[2].toLowerCase();
		if (command.equals("open")) {
			driver.get(r.parameter);
		} else if (command.equals("click")) {
			driver.findElement(by(c[3])).click();
		} else if (command.equals("input")) {
			WebElement element = driver.findElement(by(c[3]));
			// Clearing first makes the parameter replace, not append to, the field's text.
			element.clear();
			element.sendKeys(r.parameter);
		} else if (!command.isEmpty()) {
			throw new IllegalArgumentException("unknown command: " + c[2]);
		}
		// the browser first: its element waits for the page that the command loads
		BrowserAction browser_action = BrowserAction.parse(c[9]);
		if (browser_action != null) {
			// The browser check has no before value, and its selector in column J is used without
			// ${} substitution.
			r.inspection_result_of_browser = inspect(r, ExpectionType.parse(c[11]), null,
					browserValue(browser_action, c[10]), resolve(c[12]));
		}
		// Both inspections run even when the first fails, since inspect reports by return value
		// rather than by throwing; either failure sets result to failure.
		if (db_action != null) {
			String after = databaseValue(db_action, resolve(c[6]));
			r.inspection_result_of_db = inspect(r, db_expection, before, after, resolve(c[8]));
		}
		VariableControlType control = VariableControlType.parse(c[13]);
		if (control == VariableControlType.clear) {
			scenario_variable_property.remove(c[14]);
			r.ctrl_variable = "clear " + c[14];
		} else if (control != null) {
			// Stores from the element of the command's selector in column C: its visible text or
			// its value property.
			String value = control == VariableControlType.storeFromSelectorsText ? driver.findElement(by(c[3])).getText()
					: driver.findElement(by(c[3])).getDomProperty("value");
			scenario_variable_property.setProperty(c[14], value);
			r.ctrl_variable = c[14] + "=" + value;
		}
	}

	/** ${name} replaced by the scenario variable of that name. */
	private String resolve(String text) {
		// An unknown name becomes an empty string; quoteReplacement keeps $ and \ in values
		// literal. With user=bob, id=${user} gives id=bob.
		Matcher m = VARIABLE.matcher(text);
		StringBuffer buf = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(buf, Matcher.quoteReplacement(scenario_variable_property.getProperty(m.group(1), "")));
		}
		return m.appendTail(buf).toString();
	}

	/** A selector "type=value", the type as SelectorType.parse reads it. */
	private By by(String selector) {
		// Only the first '=' splits, so id=login gives type id and value login, and any further
		// '=' stays in the value; no '=' at all is an error.
		int i = selector.indexOf('=');
		SelectorType type = i < 0 ? null : SelectorType.parse(selector.substring(0, i).trim());
		if (type == null) {
			throw new IllegalArgumentException("unknown selector: " + selector);
		}
		return type.createBy(selector.substring(i + 1).trim());
	}

	/** "OK" where the expectation holds, else a failure that tells why. */
	private String inspect(TestCaseResult r, ExpectionType type, String before, String actual, String expected) {
		boolean ok;
		switch (type) {
		case match:
			// match needs the regex to cover the whole value; contain accepts any substring.
			ok = actual.matches(expected);
			break;
		case contain:
			ok = actual.contains(expected);
			break;
		case increase:
		case decrease:
		case same_as_before:
			// Both sides must parse as numbers; otherwise NumberFormatException ends the case as
			// an error.
			int diff = Double.compare(Double.parseDouble(actual), Double.parseDouble(before));
			ok = type == ExpectionType.increase ? diff > 0 : type == ExpectionType.decrease ? diff < 0 : diff == 0;
			break;
		case issue_c_or_u_or_d:
			ok = !actual.equals(before);
			break;
		default:
			// Numbers compare by value and other text lexicographically: 10 against 9 is greater
			// as numbers but less as strings.
			int cmp = isNumber(actual) && isNumber(expected)
					? Double.compare(Double.parseDouble(actual), Double.parseDouble(expected)) : actual.compareTo(expected);
			// Any type not named here and not an equality type counts as strictly less than.
			ok = type.isEquals() ? cmp == 0 : type == ExpectionType.greater_equal ? cmp >= 0
					: type == ExpectionType.less_equal ? cmp <= 0 : type == ExpectionType.greater_than ? cmp > 0 : cmp < 0;
		}
		if (ok) {
			return "OK";
		}
		r.result = "failure";
		// For an increase check with before 3 and actual 3, this reads NG, the type's title, the
		// expected value, (before 3), but was 3.
		return String.format("NG: %s %s%s, but was %s", type.getTitle(), expected, before == null ? "" : " (before " + before + ")", actual);
	}

	private static boolean isNumber(String s) {
		// Optional minus, digits, optional fraction; 1e3, +1 and .5 don't count, so they compare
		// as text.
		return s.matches("-?\\d+(\\.\\d+)?");
	}

	/** A count, a single value, or the rows as text. */
	private String databaseValue(DatabaseAction action, String target) throws Exception {
		// The saved connection named by the setting connection is looked up on every call.
		ConnectionProperties prop = SQLServerThread.getSQLServer().getConnectionSettingBean().find(setting.get("connection"));
		if (prop == null) {
			throw new IllegalArgumentException("no saved connection: " + setting.get("connection"));
		}
		ITransactionSQL sql = SQLServerThread.getSQLServer().connect(prop);
		String query = target;
		if (action == DatabaseAction.count_table) {
			// For example, public.users becomes SELECT COUNT(*) FROM "public"."users".
			query = "SELECT COUNT(*) FROM " + PostgresTransactionSQL.quoteDotted(target);
		} else if (action == DatabaseAction.count_query) {
			query = "SELECT COUNT(*) FROM (" + target + ") q";
		}
		// Any other action runs the target as written.
		ResultSetData data = sql.executeQuery(query);
		// A one-cell result such as a count gives its plain value, e.g. 42; anything else,
		// including no rows, gives the rows' deep text, such as [] or [[1, a], [2, b]].
		if (data.rows.size() == 1 && data.columns.length == 1) {
			return String.valueOf(data.rows.get(0)[0]);
		}
		return Arrays.deepToString(data.rows.toArray());
	}

	private String browserValue(BrowserAction action, String selector) {
		switch (action) {
		case window_name:
			return driver.getTitle();
		case dialog_text:
			String text = driver.switchTo().alert().getText();
			// Read before accepting, since accepting closes the dialog.
			driver.switchTo().alert().accept();
			return text;
		case element_text:
			return driver.findElement(by(selector)).getText();
		case element_value:
			return driver.findElement(by(selector)).getDomProperty("value");
		default:
			// The number of matching elements as text, so it can be compared numerically; with
			// none it waits out the 5-second implicit wait and gives 0.
			return String.valueOf(driver.findElements(by(selector)).size());
		}
	}

	/** The setting's browser, sized as its window_size says. */
	private WebDriver createDriver() {
		TestBrowserType type = TestBrowserType.parse(setting.get("browser"));
		// A relative download_folder resolves against the working directory, and an empty one is
		// that directory itself.
		File download = new File(setting.get("download_folder")).getAbsoluteFile();
		String[] args = setting.get("browser_arguments").isEmpty() ? new String[0] : setting.get("browser_arguments").split("\\s+");
		WebDriver d;
		if (type == TestBrowserType.Chrome) {
			ChromeOptions options = new ChromeOptions();
			if (!setting.get("binary_path").isEmpty()) {
				options.setBinary(setting.get("binary_path"));
			}
			options.addArguments(args);
			Map<String, Object> prefs = new HashMap<String, Object>();
			prefs.put("download.default_directory", download.getPath());
			prefs.put("download.prompt_for_download", false);
			options.setExperimentalOption("prefs", prefs);
			LoggingPreferences logs = new LoggingPreferences();
			logs.enable(LogType.BROWSER, Level.ALL);
			options.setCapability(ChromeOptions.LOGGING_PREFS, logs);
			d = new ChromeDriver(new ChromeDriverService.Builder()
					.usingDriverExecutable(new File(setting.get("driver_path"))).build(), options);
		} else if (type == TestBrowserType.Firefox) {
			FirefoxOptions options = new FirefoxOptions().addArguments(args);
			options.addPreference("browser.download.folderList", 2);
			options.addPreference("browser.download.dir", download.getPath());
			options.addPreference("browser.helperApps.neverAsk.saveToDisk", StringUtil.join(NeverAskMimeType.getMimeList(), ","));
			d = new FirefoxDriver(options);
		} else if (type == TestBrowserType.Ie) {
			d = new InternetExplorerDriver();
		} else if (type == TestBrowserType.Phantom) {
			d = new PhantomJSDriver();
		} else {
			throw new IllegalArgumentException("unknown browser: " + setting.get("browser"));
		}
		// Each element lookup retries for up to 5 seconds before failing.
		d.manage().timeouts().implicitlyWait(Duration.ofSeconds(5));
		WindowSize size = new WindowSize(setting.get("window_size"));
		if (size.isMaximize()) {
			d.manage().window().maximize();
		} else if (size.getWidth() > 0) {
			d.manage().window().setSize(size.getDimension());
		}
		return d;
	}

	/** The browser's console log during the case, where the driver keeps one. */
	private void readLog(TestCaseResult r) {
		try {
			for (LogEntry entry : driver.manage().logs().get(LogType.BROWSER)) {
				r.getLog_list().add(entry.toString());
			}
		} catch (Throwable e) {
			// this driver keeps no console log
		}
	}
}
