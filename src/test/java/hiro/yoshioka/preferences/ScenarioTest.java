/*
 * Runs SQTExecutionDialog from end to end. It writes an .xls workbook with a setting sheet
 * (headless Chromium at /usr/bin, the "test postgres" connection) and a cases sheet. It serves the
 * pages from an HttpServer inside the JVM on a free local port. Posting the form inserts into
 * scenario.visitor over plain JDBC, so the database checks of a case can see the row. The pause
 * tests use the /late page, whose element appears after 2 s, so the second case is still waiting
 * on its click when Pause is pressed. Results are read from the dialog's status labels and tree
 * columns.
 */
package hiro.yoshioka.preferences;

import static hiro.yoshioka.UiTest.press;
import static hiro.yoshioka.UiTest.waitFor;
import static org.junit.Assert.*;

import hiro.yoshioka.sql.PgTest;
import hiro.yoshioka.sql.engine.SQLServerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScenarioTest {

	/**
	 * Writes the grid with every cell as a string, row i at sheet row i and cell j at column j.
	 */
	static void rows(Sheet sheet, String[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
	}

	static HttpServer http;
	static String url;

	/** A page whose form, when sent, writes the name to scenario.visitor; at /late, a page that adds p#late after 2 s. */
	@BeforeClass
	public static void page() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the port actually bound.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		// The one context at "/" serves every path, so /send and /late are told apart inside the
		// handler.
		http.createContext("/", ex -> {
			String body = "<title>Form</title><form method=post action=/send><input id=preset value=alice>"
					+ "<input id=name name=name><button id=send>Send</button></form>";
			if (ex.getRequestURI().getPath().equals("/late")) {
				body = "<title>Late</title><script>setTimeout(() => document.body.innerHTML = '<p id=late>here</p>', 2000)</script>";
			} else if (ex.getRequestMethod().equals("POST")) {
				// substring(5) drops the "name=" prefix of the only field the form sends, since
				// the preset input has no name; "name=alice" gives "alice".
				String name = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes()).substring(5), StandardCharsets.UTF_8);
				// A separate auto-commit connection per request makes the row visible at once to
				// the count checks.
				try (Connection c = DriverManager.getConnection(PgTest.prop("postgres").getURLString(), "postgres", "postgres");
						PreparedStatement st = c.prepareStatement("INSERT INTO scenario.visitor VALUES (?)")) {
					st.setString(1, name);
					st.executeUpdate();
				} catch (Exception e) {
					// The handler may throw only IOException, so SQL failures are wrapped.
					throw new RuntimeException(e);
				}
				body = "<title>Done</title><p id=msg>Thanks " + name + "</p>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length must count the UTF-8 bytes, not the characters.
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
	}

	@AfterClass
	public static void stopPage() {
		http.stop(0);
	}

	/** The dialog, opened on a workbook of the setting for headless Chromium and one scenario sheet. */
	static SQTExecutionDialog dialog(String[][] scenario) throws Exception {
		// The same file is overwritten on each call.
		File book = new File("target/scenario.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(book)) {
			rows(wb.createSheet("setting"), new String[][] { { "browser", "Chrome" }, { "window_size", "800,600" },
					{ "connection", "test postgres" }, { "evidence_folder", "target" }, { "download_folder", "target" },
					{ "driver_path", "/usr/bin/chromedriver" }, { "binary_path", "/usr/bin/chromium" },
					{ "browser_arguments", "--headless --no-sandbox --disable-gpu --disable-dev-shm-usage "
							+ "--disable-background-networking --disable-component-update --disable-sync --no-first-run" } });
			rows(wb.createSheet("cases"), scenario);
			wb.write(out);
		}
		SQTExecutionDialog dialog = new SQTExecutionDialog(new Shell(Display.getDefault()));
		dialog.open();
		dialog.cb_file_path.setText(book.getAbsolutePath());
		// Called after the path is set, so the dialog takes up this workbook; the "Runs: 0/6"
		// count depends on it.
		dialog.resetScenarioFile();
		return dialog;
	}

	@Test
	public void dialogRunsWorkbookAgainstLocalPage() throws Exception {
		// Recreating the schema gives each run an empty visitor table.
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS scenario CASCADE", "CREATE SCHEMA scenario", "CREATE TABLE scenario.visitor(name text)");
		// The setting sheet names the connection "test postgres", which is the name PgTest.prop
		// gives this one.
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(PgTest.prop("postgres"));
		// The first row is a header, leaving six cases. The only insert is one send of alice, so
		// the count_query case expecting "2" gets 1 and fails. The click on the absent id=missing
		// is the error. Together these give Failures: 1 and Errors: 1.
		SQTExecutionDialog dialog = dialog(new String[][] { { "description" },
				{ "open", "open", "", url, "", "", "", "", "window_name", "", "equals", "Form" },
				{ "keep", "", "id=preset", "", "", "", "", "", "", "", "", "", "storeFromSelectorsValue", "who" },
				{ "type", "input", "id=name", "${who}" },
				{ "send", "click", "id=send", "", "count_table", "scenario.visitor", "increase", "", "element_text", "id=msg", "contain", "${who}" },
				{ "count", "", "", "", "count_query", "SELECT * FROM scenario.visitor", "equals", "2" },
				{ "missing", "click", "id=missing" } });
		assertEquals("Runs: 0/6", dialog.runStatus.getText());
		assertTrue(press(dialog.getShell(), "Run"));
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 6/6"));
		assertEquals("Failures: 1", dialog.failureStatus.getText());
		assertEquals("Errors: 1", dialog.errorStatus.getText());
		Tree tree = dialog.treeViewer.getTree();
		// Column 5 of the tree holds each case's result, in case order.
		String[] results = { "success", "success", "success", "success", "failure", "error" };
		for (int i = 0; i < results.length; i++) {
			assertEquals(results[i], tree.getItem(i).getText(5));
		}
		assertEquals("OK", tree.getItem(0).getText(7));
		// The keep case stored the preset input's value, alice, under the name who.
		assertEquals("who=alice", tree.getItem(1).getText(8));
		assertEquals("OK", tree.getItem(3).getText(6));
		assertEquals("OK", tree.getItem(3).getText(7));
		assertTrue(tree.getItem(4).getText(6).startsWith("NG"));
		// The scenario table lists the variable stored during the run.
		assertEquals("who", dialog.scenarioTableViewer.getTable().getItem(0).getText(0));
		// Exactly one alice row shows the form was sent once.
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM scenario.visitor WHERE name = 'alice'"));
	}

	/**
	 * Runs the cases: open the late page, click p#late once it is there, then two checks of it;
	 * Pause is pressed while the click waits.
	 */
	static SQTExecutionDialog pausedInSecondCase() throws Exception {
		SQTExecutionDialog dialog = dialog(new String[][] { { "description" }, { "open", "open", "", url + "late" },
				{ "wait", "click", "id=late" }, { "title", "", "", "", "", "", "", "", "window_name", "", "equals", "Late" },
				{ "text", "", "", "", "", "", "", "", "element_text", "id=late", "equals", "here" } });
		press(dialog.getShell(), "Run");
		// With the first case done, the second case is waiting for p#late when Pause is pressed.
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 1/4"));
		press(dialog.getShell(), "Pause");
		return dialog;
	}

	static boolean browserGone() {
		// "chrom" matches both the chromedriver and chromium processes started by the run.
		return ProcessHandle.current().descendants().noneMatch(p -> p.info().command().orElse("").contains("chrom"));
	}

	@Test
	public void stopWhilePausedEndsRunAtOnceThenRunStartsOver() throws Exception {
		SQTExecutionDialog dialog = pausedInSecondCase();
		// The case already running finishes after Pause, which brings the count to 2/4, and the
		// run goes no further.
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 2/4"));
		long paused = System.currentTimeMillis();
		// A second of standing still shows the paused run does not move on by itself.
		waitFor(() -> System.currentTimeMillis() > paused + 1000);
		assertTrue(press(dialog.getShell(), IDialogConstants.STOP_LABEL));
		waitFor(ScenarioTest::browserGone);
		// The browser has to be gone well before the remaining cases could have run, so Stop ends
		// a paused run at once.
		assertTrue(System.currentTimeMillis() < paused + 10000);
		assertEquals("Runs: 2/4", dialog.runStatus.getText());
		// Run may not be enabled the moment Stop returns, so the press is retried until it
		// succeeds.
		waitFor(() -> press(dialog.getShell(), "Run"));
		// The counter back at 0/4 shows a new run starts from the first case instead of carrying
		// on.
		assertEquals("Runs: 0/4", dialog.runStatus.getText());
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 4/4") && browserGone());
	}

	@Test
	public void resumeDuringCaseKeepsRunGoing() throws Exception {
		SQTExecutionDialog dialog = pausedInSecondCase();
		press(dialog.getShell(), "Resume");
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 4/4"));
		for (int i = 0; i < 4; i++) {
			// After Resume all four cases succeed, the late element's checks included.
			assertEquals("success", dialog.treeViewer.getTree().getItem(i).getText(5));
		}
		waitFor(ScenarioTest::browserGone);
	}
}
