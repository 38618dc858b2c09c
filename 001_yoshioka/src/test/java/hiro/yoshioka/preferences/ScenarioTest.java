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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScenarioTest {

	static void rows(Sheet sheet, String[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
	}

	/** A page whose form, when sent, writes the name to t5.visitor. */
	static HttpServer page() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String body = "<title>Form</title><form method=post action=/send><input id=preset value=alice>"
					+ "<input id=name name=name><button id=send>Send</button></form>";
			if (ex.getRequestMethod().equals("POST")) {
				String name = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes()).substring(5), StandardCharsets.UTF_8);
				try (Connection c = DriverManager.getConnection(PgTest.prop("postgres").getURLString(), "postgres", "postgres");
						PreparedStatement st = c.prepareStatement("INSERT INTO t5.visitor VALUES (?)")) {
					st.setString(1, name);
					st.executeUpdate();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				body = "<title>Done</title><p id=msg>Thanks " + name + "</p>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		return http;
	}

	@Test
	public void dialogRunsWorkbookAgainstLocalPage() throws Exception {
		PgTest.sql("postgres", "DROP SCHEMA IF EXISTS t5 CASCADE", "CREATE SCHEMA t5", "CREATE TABLE t5.visitor(name text)");
		SQLServerThread.getSQLServer().getConnectionSettingBean().getConnections().add(PgTest.prop("postgres"));
		HttpServer http = page();
		File book = new File("target/scenario.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(book)) {
			rows(wb.createSheet("setting"), new String[][] { { "browser", "Chrome" }, { "window_size", "800,600" },
					{ "connection", "test postgres" }, { "evidence_folder", "target" }, { "download_folder", "target" },
					{ "driver_path", "/usr/bin/chromedriver" }, { "binary_path", "/usr/bin/chromium" },
					{ "browser_arguments", "--headless --no-sandbox --disable-gpu --disable-dev-shm-usage "
							+ "--disable-background-networking --disable-component-update --disable-sync --no-first-run" } });
			rows(wb.createSheet("form"), new String[][] { { "description" },
					{ "open", "open", "", "http://127.0.0.1:" + http.getAddress().getPort() + "/", "", "", "", "", "window_name", "", "equals", "Form" },
					{ "keep", "", "id=preset", "", "", "", "", "", "", "", "", "", "storeFromSelectorsValue", "who" },
					{ "type", "input", "id=name", "${who}" },
					{ "send", "click", "id=send", "", "count_table", "t5.visitor", "increase", "", "element_text", "id=msg", "contain", "${who}" },
					{ "count", "", "", "", "count_query", "SELECT * FROM t5.visitor", "equals", "2" },
					{ "missing", "click", "id=missing" } });
			wb.write(out);
		}
		SQTExecutionDialog dialog = new SQTExecutionDialog(new Shell(Display.getDefault()));
		dialog.open();
		dialog.lb_file_path.setText(book.getAbsolutePath());
		dialog.resetScenarioFile();
		assertEquals("Runs: 0/6", dialog.runStatus.getText());
		assertTrue(press(dialog.getShell(), "Run"));
		waitFor(() -> dialog.runStatus.getText().equals("Runs: 6/6"));
		assertEquals("Failures: 1", dialog.failureStatus.getText());
		assertEquals("Errors: 1", dialog.errorStatus.getText());
		Tree tree = dialog.treeViewer.getTree();
		String[] results = { "success", "success", "success", "success", "failure", "error" };
		for (int i = 0; i < results.length; i++) {
			assertEquals(results[i], tree.getItem(i).getText(5));
		}
		assertEquals("OK", tree.getItem(0).getText(7));
		assertEquals("who=alice", tree.getItem(1).getText(8));
		assertEquals("OK", tree.getItem(3).getText(6));
		assertEquals("OK", tree.getItem(3).getText(7));
		assertTrue(tree.getItem(4).getText(6).startsWith("NG"));
		assertEquals("who", dialog.scenarioTableViewer.getTable().getItem(0).getText(0));
		assertEquals(1, PgTest.count("postgres", "SELECT count(*) FROM t5.visitor WHERE name = 'alice'"));
		press(dialog.getShell(), "Close");
		http.stop(0);
	}
}
