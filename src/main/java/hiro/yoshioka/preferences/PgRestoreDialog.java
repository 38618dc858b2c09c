/*
 * Shows a dialog that builds a pg_restore command line and returns it, along with the chosen
 * database name, password and message encoding, to the caller. createDialogArea fills in user,
 * password and database from the constructor and the executable path from a file search. It
 * registers the dialog as ModifyListener on the text fields and combos, so each edit runs
 * refreshCommand and redraws the argument preview. createProcessBuilder both builds the command
 * and copies the current widget values into the db_name, password and message_encode fields. That
 * is why the getters reflect the latest preview and, after okPressed rebuilds once more, the final
 * state.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.util.FileList;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PgRestoreDialog extends TitleAreaDialog implements ModifyListener {
	protected Log fLogger = LogFactory.getLog(this.getClass());

	Text fPgRestoreFile;

	Text fUser;
	Text fPass;
	Text fDBName;

	/**
	 * Set only by the Select File button; it stays null until a file is picked, and while null the
	 * backup path argument is an empty string.
	 */
	File fRestoreFile;

	Combo fInputFormat;
	Text fCommand;

	ProcessBuilder processBuilder;

	/**
	 * Seeded from the constructor, then overwritten by every createProcessBuilder call with
	 * trimmed widget text; message_encode stays null until the first build.
	 */
	String db_name;
	String user;
	String password;

	Combo fMessageEncode;

	String message_encode;

	/**
	 * The three strings go straight into Text.setText, which SWT rejects when given null, so
	 * callers must pass non-null values.
	 */
	public PgRestoreDialog(Shell shell, String db_name, String user, String password) {
		super(shell);

		this.db_name = db_name;
		this.user = user;
		this.password = password;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(750, 560);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);

		setTitle("Restore (pg_restore)");

		Composite inner = new Composite(c, SWT.NONE);
		GridLayout layout = new GridLayout();
		inner.setLayout(layout);
		// Two columns and an unspanned gd put each label and its control on one row.
		layout.numColumns = 2;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);

		CLabel lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("pg_restore");

		File[] fs = new File[] {};
		if (ManagementFactory.getOperatingSystemMXBean().getName().toLowerCase().startsWith("windows")) {
			fs = new FileList("pg_restore.exe").getMatches(new File("C:/Program Files"), 4);
		} else {
			fs = new FileList("pg_restore").getMatches(new File("/usr/bin"), 4);
		}
		for (int i = 0; i < fs.length; i++) {
			System.out.println("fs=" + fs[i].getAbsolutePath());
		}

		fPgRestoreFile = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fPgRestoreFile.setMessage("ex. C:/Program Files/PostgreSQL/9.4/bin/pg_restore.exe");
		fPgRestoreFile.setLayoutData(gd);
		// The last entry in FileList's result becomes the default path; with no match the field
		// shows only its hint.
		if (fs.length > 0) {
			fPgRestoreFile.setText(fs[fs.length - 1].getAbsolutePath());
		}
		fPgRestoreFile.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Input format");
		lb.setForeground(ColorConstants.gray);

		// Combo Box
		fInputFormat = new Combo(inner, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		fInputFormat.setLayoutData(gd);
		fInputFormat.setItems(new String[] { "Custom", "Tar", "Text" });
		fInputFormat.select(0);
		fInputFormat.addModifyListener(this);

		// User
		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("User");
		lb.setForeground(ColorConstants.gray);
		fUser = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fUser.setLayoutData(gd);
		fUser.setText(user);
		fUser.addModifyListener(this);

		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Password");
		lb.setForeground(ColorConstants.gray);
		fPass = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fPass.setLayoutData(gd);
		fPass.setText(password);
		fPass.addModifyListener(this);

		// DBName
		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("DB Name");
		lb.setForeground(ColorConstants.gray);
		fDBName = new Text(inner, SWT.SINGLE | SWT.BORDER);
		fDBName.setLayoutData(gd);
		fDBName.setText(db_name);
		fDBName.addModifyListener(this);

		// 復元ファイルの選択
		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Restore file");
		lb.setForeground(ColorConstants.gray);
		Button selectBtn = new Button(inner, SWT.PUSH);
		selectBtn.setText("Select File");
		selectBtn.setLayoutData(gd);
		selectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fdialog = new FileDialog(getShell());
				String s = fdialog.open();
				// A cancelled or empty choice keeps any file chosen earlier.
				if (!StringUtil.isEmpty(s)) {
					fRestoreFile = new File(s);
				}
			}
		});

		// Message Encode
		lb = new CLabel(inner, SWT.SHADOW_ETCHED_IN);
		lb.setText("Message encode");
		lb.setForeground(ColorConstants.gray);
		fMessageEncode = new Combo(inner, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		fMessageEncode.setLayoutData(gd);
		fMessageEncode.setItems(StringUtil.ENCODINGS);
		// Preselects DEFAULT_ENCODING; if it is not among ENCODINGS, the first entry stays
		// selected.
		int selected_index = 0;
		for (int i = 0; i < StringUtil.ENCODINGS.length; i++) {
			if (StringUtil.DEFAULT_ENCODING.equals(StringUtil.ENCODINGS[i])) {
				selected_index = i;
				break;
			}
		}
		fMessageEncode.select(selected_index);
		fMessageEncode.addModifyListener(this);

		// Command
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
		refreshCommand();

		return c;
	}

	public String getMessage_encode() {
		return message_encode;
	}

	/**
	 * Format index 0, 1, 2 maps to -Fc, -Ft, -Fp as in the backup dialog; any other index leaves
	 * an empty argument.
	 */
	private ProcessBuilder createProcessBuilder() {
		// Format option from the selected input format
		String format = "";
		switch (fInputFormat.getSelectionIndex()) {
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

		// fPgRestoreFile
		String pg_path = "";
		if (ManagementFactory.getOperatingSystemMXBean().getName().toLowerCase().startsWith("windows")) {
			pg_path = "\"" + fPgRestoreFile.getText() + "\"";
		} else {
			pg_path = fPgRestoreFile.getText();
		}

		// These assignments are side effects that the getters depend on; the password is captured
		// here but is not part of the argument list.
		db_name = fDBName.getText().trim();
		password = fPass.getText().trim();
		// The selection index of the read-only combo, preselected in createDialogArea, picks the
		// matching entry from ENCODINGS.
		message_encode = StringUtil.ENCODINGS[fMessageEncode.getSelectionIndex()];

		String backup_path = "";
		if (fRestoreFile != null) {
			// On Windows the backup path is quoted like the executable path; with no file chosen
			// it stays an empty string.
			if (ManagementFactory.getOperatingSystemMXBean().getName().toLowerCase().startsWith("windows")) {
				backup_path = "\"" + fRestoreFile.getAbsolutePath() + "\"";
			} else {
				backup_path = fRestoreFile.getAbsolutePath();
			}
		}

		/*
		 * -c, --clean
		 * Clean (drop) database objects before recreating them.
		 * 
		 * -C create DB
		 * Create the database before restoring into it.
		 */
		return new ProcessBuilder(
				pg_path,
				format,
				"-c",
				"-C",
				"-U", fUser.getText().trim(),
				"-d", db_name,
				backup_path);
	}

	@Override
	protected void okPressed() {
		try {
			// Rebuilding here picks up changes made since the last preview, including a restore
			// file chosen after the last text edit.
			processBuilder = createProcessBuilder();

		} catch (Exception e) {
			// On failure the error is logged and the dialog still closes with OK, so the caller
			// receives the builder from the last preview.
			fLogger.error("PgDump:" + e.getMessage());
			e.printStackTrace();
		}

		super.okPressed();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base class handles OK but not CLOSE_ID, so Close is mapped to cancelPressed and the
		// dialog returns CANCEL.
		super.buttonPressed(buttonId);
		// The Close button dismisses the dialog
		if (buttonId == IDialogConstants.CLOSE_ID) {
			super.cancelPressed();
		}
	}

	public ProcessBuilder getProcessBuilder() {
		return processBuilder;
	}

	/**
	 * Returns the trimmed password text from the last build; it is not carried in the
	 * ProcessBuilder's arguments.
	 */
	public String getPassword() {
		return password;
	}

	public String getDb_name() {
		return db_name;
	}

	private void refreshCommand() {
		try {
			processBuilder = createProcessBuilder();

			StringBuilder buf = new StringBuilder();
			for (String s : processBuilder.command()) {
				// One argument per line, each passed through StringUtil.abbr only for display; the
				// builder keeps the full values.
				buf.append(StringUtil.abbr(s, 60) + "\n");
			}
			fCommand.setText(buf.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any edit to a text field or combo rebuilds the preview and refreshes the db_name, password
	 * and message_encode fields.
	 */
	public void modifyText(ModifyEvent arg0) {
		refreshCommand();
	}

}
