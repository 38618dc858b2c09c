package hiro.yoshioka;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives SWT as a user does: presses buttons and lets the display run.
 */
public class UiTest {
	/** Presses the enabled button of that label under c. */
	public static boolean press(Composite c, String label) {
		for (Control child : c.getChildren()) {
			if (child instanceof Button && child.isEnabled() && label.equals(((Button) child).getText())) {
				child.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (child instanceof Composite && press((Composite) child, label)) {
				return true;
			}
		}
		return false;
	}

	/** The first control of that type under c. */
	public static <T> T find(Composite c, Class<T> type) {
		for (Control child : c.getChildren()) {
			Object found = child instanceof Composite && !type.isInstance(child) ? find((Composite) child, type) : child;
			if (type.isInstance(found)) {
				return type.cast(found);
			}
		}
		return null;
	}

	/** Once a visible shell that matches is up, does then with it. */
	public static void onShell(Predicate<Shell> which, Consumer<Shell> then) {
		Display display = Display.getDefault();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && which.test(shell)) {
						then.accept(shell);
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	/** Types the value into the next dialog of that title and presses OK, once it is up. */
	public static void answer(String title, String value) {
		onShell(shell -> shell.getText().equals(title), shell -> {
			find(shell, Text.class).setText(value);
			press(shell, IDialogConstants.OK_LABEL);
		});
	}

	/** Runs the display until the condition holds, 30 seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
