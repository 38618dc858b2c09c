/*
 * Turns an .xls workbook into CREATE TABLE statements, one per sheet, and opens them in a new
 * scrap editor on the explorer's selected connection.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Reads a table-definition workbook (one sheet a table, see README) and opens its CREATE TABLE
 * script in a new SQL editor.
 */
public class ReadExcelDefinitionAction extends ExplorerAction {

	public ReadExcelDefinitionAction(ExplorerView explorerView) {
		// The action has no connection of its own; the editor takes the explorer's selection
		// instead.
		super("Read Excel table definition", explorerView, null);
	}

	public void run() {
		FileDialog dialog = new FileDialog(explorerView.getTreeViewer().getTree().getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.xls", "*.*" });
		String path = dialog.open();
		if (path != null) {
			open(new File(path));
		}
	}

	/** Opens the script of the workbook in a new editor, and returns it. */
	public String open(File book) {
		DataFormatter formatter = new DataFormatter();
		StringBuilder script = new StringBuilder();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(book))) {
			for (Sheet sheet : wb) {
				List<String> lines = new ArrayList<String>();
				List<String> keys = new ArrayList<String>();
				for (Row row : sheet) {
					String name = formatter.formatCellValue(row.getCell(0)).trim();
					// Row 0 is a header, and rows whose first cell is blank are skipped. Missing
					// cells read as empty text.
					if (row.getRowNum() == 0 || name.isEmpty()) {
						continue;
					}
					// Columns are A for the name, B for the type, C with any text for NOT NULL,
					// and D with any text for a key column. Rows "id, integer, x, x" and "name,
					// text" give the quoted id as integer NOT NULL, the quoted name as text, and a
					// PRIMARY KEY on id.
					boolean notNull = !formatter.formatCellValue(row.getCell(2)).trim().isEmpty();
					lines.add(PostgresTransactionSQL.quote(name) + " " + formatter.formatCellValue(row.getCell(1)).trim()
							+ (notNull ? " NOT NULL" : ""));
					if (!formatter.formatCellValue(row.getCell(3)).trim().isEmpty()) {
						keys.add(PostgresTransactionSQL.quote(name));
					}
				}
				if (!keys.isEmpty()) {
					lines.add("PRIMARY KEY (" + String.join(", ", keys) + ")");
				}
				// The sheet name, passed through quoteDotted, becomes the table name.
				script.append("CREATE TABLE ").append(PostgresTransactionSQL.quoteDotted(sheet.getSheetName())).append(" (\n\t")
						.append(String.join(",\n\t", lines)).append("\n);\n");
			}
		} catch (Exception e) {
			// Any failure is reported and returns null without opening an editor.
			report(e);
			return null;
		}
		Application.openNewSQLEditor(null, explorerView.getSelectedConnectionProperties()).setText(script.toString());
		return script.toString();
	}
}
