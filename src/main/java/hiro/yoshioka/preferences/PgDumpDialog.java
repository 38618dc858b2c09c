/*
 * Shows a dialog that builds a pg_dump command line for one database and hands it back to the
 * caller without running it. createDialogArea builds the form, fills in the executable path from a
 * file search, and registers the dialog as ModifyListener on each editable input. Every edit
 * therefore runs refreshCommand, which makes a throwaway temp file and ProcessBuilder and lists
 * the arguments in the read-only Command box. okPressed repeats that build with a new temp file
 * that is kept, and getProcessBuilder and getOutputFile expose both once the dialog has closed.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.util.FileList;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class PgDumpDialog extends TitleAreaDialog implements ModifyListener {
	protected Log fLogger = LogFactory.getLog(this.getClass());

	Spinner fStartLine;

	Text fPgDumpFilePath;
	Text fDumpFileName;
	Text fEncoding;

	Text fRoleName;

	Combo fOutputFormat;
	Text fCommand;
	/**
	 * db_name is fixed at construction and becomes the last command argument and part of the
	 * backup file name, while display_string appears only in the file name.
	 */
	final String db_name;
	final String display_string;

	/**
	 * Both fields are rewritten by every preview refresh and again by okPressed; the preview
	 * deletes its temp file, so outputFile names an existing file only after okPressed created
	 * one.
	 */
	ProcessBuilder processBuilder;
	File outputFile;

	public PgDumpDialog(Shell shell, String db_name, String display_string) {
		super(shell);
		this.db_name = db_name;
		this.display_string = display_string;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(750, 560);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base class routes OK to okPressed but does nothing for CLOSE_ID, so it is mapped to
		// cancelPressed, which closes with the CANCEL return code while the fields still hold the
		// last preview's values.
		super.buttonPressed(buttonId);
		// The Close button dismisses the dialog
		if (buttonId == IDialogConstants.CLOSE_ID) {
			super.cancelPressed();
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);

		setTitle("Backup (pg_dump)");

		Composite inner = new Composite(c, SWT.NONE);
		GridLayout layout = new GridLayout();
		inner.setLayout(layout);
		// With three columns and the shared gd spanning two, each label and its field fill one
		// row.
		layout.numColumns = 3;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;

		CLabel lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("pg_dump");

		// When several pg_dump executables match, the last entry in FileList's result becomes the
		// default path; with none the field stays empty and shows only its hint.
		File[] fs = new File[] {};
		if (ManagementFactory.getOperatingSystemMXBean().getName().toLowerCase().startsWith("windows")) {
			fs = new FileList("pg_dump.exe").getMatches(new File("C:/Program Files"), 4);
		} else {
			fs = new FileList("pg_dump").getMatches(new File("/usr/bin"), 4);
		}
		for (int i = 0; i < fs.length; i++) {
			System.out.println("fs=" + fs[i].getAbsolutePath());
		}

		fPgDumpFilePath = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fPgDumpFilePath.setMessage("ex. C:/Program Files/PostgreSQL/9.4/bin/pg_dump.exe");
		fPgDumpFilePath.setLayoutData(gd);
		if (fs.length > 0) {
			fPgDumpFilePath.setText(fs[fs.length - 1].getAbsolutePath());
		}
		fPgDumpFilePath.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Output format");
		lb.setForeground(ColorConstants.gray);

		fOutputFormat = new Combo(inner, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		fOutputFormat.setLayoutData(gd);
		fOutputFormat.setItems(new String[] { "Custom", "Tar", "Text" });
		fOutputFormat.select(0);
		fOutputFormat.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Encoding");
		lb.setForeground(ColorConstants.gray);
		fEncoding = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fEncoding.setLayoutData(gd);
		fEncoding.setMessage("ex. UTF8");
		fEncoding.setText("UTF8");
		fEncoding.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Role name");
		lb.setForeground(ColorConstants.lightGray);
		fRoleName = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fRoleName.setLayoutData(gd);
		fRoleName.setMessage("(Optional) SET ROLE rolename command after connecting to the database");
		fRoleName.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Command");
		lb.setForeground(ColorConstants.lightGray);
		fCommand = new Text(inner, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		fCommand.setEditable(false);
		fCommand.setLayoutData(gd);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = SWT.FILL;
		// gd2 replaces gd so the command box fills its cell in both directions.
		fCommand.setLayoutData(gd2);
		// Runs once before any edit so the Command box is already filled when the dialog opens.
		refreshCommand();

		return c;
	}

	/**
	 * The prefix joins date, hour-minute, display_string and db_name with underscores, each field
	 * zero-padded to two digits (four for the year), so 9:05 gives 0905; File.createTempFile adds
	 * a unique part and .backup in the system temp folder and creates the empty file.
	 */
	private File createBackupFile() throws IOException {
		// Create Output filename

		//Get now date
		Date d = new Date();
		//Create backup filename
		String prefix = String.format("%tY%tm%td_%tH%tM_%s_%s_", d, d, d, d, d, display_string, db_name);
		prefix = FileUtil.renameForWindows(prefix, "_");
		return File.createTempFile(prefix, ".backup");
	}

	/**
	 * Maps combo index 0, 1, 2 to -Fc, -Ft, -Fp; any other index leaves an empty string that still
	 * goes into the argument list. The role is fixed to postgres with -U, and the encoding is
	 * taken as typed, e.g. -E UTF8.
	 */
	private ProcessBuilder createProcessBuilder(File outputFile) {
		String format = "";
		switch (fOutputFormat.getSelectionIndex()) {
		case 0:
			format = "-Fc";
			break;
		case 1:
			format = "-Ft";
			break;
		case 2:
			format = "-Fp";
			break;
		default:
			break;
		}

		// fPgDumpFilePath
		String pg_path = "";
		// On Windows the executable path is wrapped in double quotes; elsewhere it is passed
		// exactly as typed.
		if (ManagementFactory.getOperatingSystemMXBean().getName().toLowerCase().startsWith("windows")) {
			pg_path = "\"" + fPgDumpFilePath.getText() + "\"";
		} else {
			pg_path = fPgDumpFilePath.getText();
		}

		return new ProcessBuilder(
				pg_path, format,
				"-v",
				"-E", fEncoding.getText(),
				"-U", "postgres",
				"-f", outputFile.toString(),
				db_name);
	}

	@Override
	protected void okPressed() {
		try {
			// A new temp file is needed here because the one made by the last preview was already
			// deleted.
			outputFile = createBackupFile();

			processBuilder = createProcessBuilder(outputFile);

		} catch (Exception e) {
			// On failure the error is logged and the dialog still closes with OK, leaving both
			// fields as the last preview set them.
			fLogger.error("PgDump:" + e.getMessage());
			e.printStackTrace();
		}

		super.okPressed();
	}

	public ProcessBuilder getProcessBuilder() {
		return processBuilder;
	}

	public File getOutputFile() {
		return outputFile;
	}

	private void refreshCommand() {
		try {
			outputFile = createBackupFile();
			processBuilder = createProcessBuilder(outputFile);
			// The preview needs only the name, so its temp file is removed at once.
			outputFile.delete();

			StringBuilder buf = new StringBuilder();
			for (String s : processBuilder.command()) {
				// One argument per line, each passed through StringUtil.abbr only for display; the
				// ProcessBuilder keeps the full values.
				buf.append(StringUtil.abbr(s, 60) + "\n");
			}
			fCommand.setText(buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires for every keystroke or combo change, so the preview and a temp file are recreated on
	 * each edit.
	 */
	public void modifyText(ModifyEvent arg0) {
		refreshCommand();
	}

}
