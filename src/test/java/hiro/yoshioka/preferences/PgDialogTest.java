/*
 * Tests the PostgreSQL dump and restore dialogs and TripleRadioComposite through their widgets.
 * Each dialog test opens a dialog without blocking, sets its package-visible fields, presses OK
 * through UiTest.press, and reads the argument list from getProcessBuilder to check where each
 * setting landed. The radio test checks that a selection event records a label, and that setting a
 * label selects the matching button in that composite only.
 */
package hiro.yoshioka.preferences;

import static hiro.yoshioka.UiTest.press;
import static org.junit.Assert.*;

import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class PgDialogTest {

	/** What the restore dialog's Select File button sets. */
	public static void selectRestoreFile(PgRestoreDialog dialog, File file) {
		// Sets the field directly, so no file chooser has to open.
		dialog.fRestoreFile = file;
	}

	@Test
	public void dumpCommandFollowsTheFields() {
		// Index i of the output format combo must yield flags[i]; for example, select(1) puts -Ft
		// second in the command.
		String[] flags = { "-Fc", "-Ft", "-Fp" };
		for (int i = 0; i < flags.length; i++) {
			// A new dialog on each pass starts from the defaults, so the -Fc check runs before any
			// format is chosen.
			PgDumpDialog dialog = new PgDumpDialog(new Shell(Display.getDefault()), "shop", "local:5432");
			// Without this, open would run its own event loop and the test could not go on to
			// drive the widgets.
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertTrue(dialog.fCommand.getText().contains("-Fc"));
			// The default pg_dump path is checked only on machines that have it there.
			if (new File("/usr/bin/pg_dump").exists()) {
				assertEquals("/usr/bin/pg_dump", dialog.fPgDumpFilePath.getText());
			}
			dialog.fOutputFormat.select(i);
			dialog.fEncoding.setText("SQL_ASCII");
			// press returns false when no enabled OK button exists, so a missing or disabled
			// button fails here.
			assertTrue(press(dialog.getShell(), IDialogConstants.OK_LABEL));
			List<String> cmd = dialog.getProcessBuilder().command();
			File out = dialog.getOutputFile();
			assertEquals(flags[i], cmd.get(1));
			assertEquals("SQL_ASCII", cmd.get(cmd.indexOf("-E") + 1));
			assertEquals(out.toString(), cmd.get(cmd.indexOf("-f") + 1));
			assertEquals("shop", cmd.get(cmd.size() - 1));
			// The host "local:5432" appears with its colon as an underscore, between the host and
			// the database name "shop".
			assertTrue(out.getName().contains("_local_5432_shop_"));
			// Removes the output file, so the passes leave nothing behind.
			out.delete();
		}
	}

	@Test
	public void restoreCommandFollowsTheFields() {
		PgRestoreDialog dialog = new PgRestoreDialog(new Shell(Display.getDefault()), "shop", "u", "p");
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.fInputFormat.select(1);
		dialog.fUser.setText("alice");
		// The spaces are there to show that getPassword returns the trimmed value.
		dialog.fPass.setText(" secret ");
		dialog.fDBName.setText("postgres");
		dialog.fMessageEncode.select(1);
		dialog.fRestoreFile = new File("/tmp/shop.backup");
		assertTrue(press(dialog.getShell(), IDialogConstants.OK_LABEL));
		List<String> cmd = dialog.getProcessBuilder().command();
		// Index 1 of the input format gives -Ft, the same order the dump dialog uses.
		assertEquals("-Ft", cmd.get(1));
		assertEquals("alice", cmd.get(cmd.indexOf("-U") + 1));
		assertEquals("postgres", cmd.get(cmd.indexOf("-d") + 1));
		assertEquals("/tmp/shop.backup", cmd.get(cmd.size() - 1));
		assertEquals("secret", dialog.getPassword());
		assertEquals("postgres", dialog.getDb_name());
		// The encoding combo's items follow the order of StringUtil.ENCODINGS.
		assertEquals(StringUtil.ENCODINGS[1], dialog.getMessage_encode());
	}

	@Test
	public void radioSelectionIsRemembered() {
		Shell shell = new Shell(Display.getDefault());
		TripleRadioComposite radio = new TripleRadioComposite(shell);
		TripleRadioComposite other = new TripleRadioComposite(shell);
		assertEquals(4, radio.getChildren().length);
		radio.bt[2].setSelection(true);
		// setSelection alone sends no SWT Selection event, so the event is fired by hand to make
		// the composite record the choice.
		radio.bt[2].notifyListeners(SWT.Selection, new Event());
		assertEquals("White", radio.getLastSelectedString());
		radio.setLastSelectedString("Red");
		assertTrue(radio.bt[3].getSelection());
		assertFalse(radio.bt[2].getSelection());
		// A second composite on the same shell stays unselected, so the remembered selection
		// belongs to each instance.
		assertFalse(other.bt[3].getSelection());
		shell.dispose();
	}
}
