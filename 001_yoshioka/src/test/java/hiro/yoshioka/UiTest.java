package hiro.yoshioka;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Drives SWT as a user does: presses buttons and lets the display run.
 */
public class UiTest {
	/** Presses the button of that label under c. */
	public static boolean press(Composite c, String label) {
		for (Control child : c.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				child.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (child instanceof Composite && press((Composite) child, label)) {
				return true;
			}
		}
		return false;
	}

	/** The first text field under c. */
	public static Text text(Composite c) {
		for (Control child : c.getChildren()) {
			Control found = child instanceof Composite ? text((Composite) child) : child;
			if (found instanceof Text) {
				return (Text) found;
			}
		}
		return null;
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
