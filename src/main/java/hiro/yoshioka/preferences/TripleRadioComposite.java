/*
 * A bordered orange row of four equal-width radio buttons, one per entry in kind. Each selection
 * event stores the label of the selected button in lastSelectedString, and setLastSelectedString
 * sets that string and selects the matching button from code.
 */
package hiro.yoshioka.preferences;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TripleRadioComposite extends Composite
	implements SelectionListener{

	final static String[] kind = {
		"None", "Black", "White", "Red"
	};

	/**
	 * One static layout object is shared by every instance, with one equal-width column per kind
	 * entry.
	 */
	static GridLayout MYLAYOUT = new GridLayout(kind.length, true);
	static{
		MYLAYOUT.horizontalSpacing = 1;
		MYLAYOUT.verticalSpacing = 0;
	}

	/**
	 * Each instance reads and sets its own buttons.
	 */
	Button bt[] = new Button[kind.length];
	String lastSelectedString = "";

	TripleRadioComposite(Composite c){
		super(c, SWT.BORDER);

		this.setBackground(ColorConstants.orange);
		this.setLayout(MYLAYOUT);
		for(int i=0; i<kind.length; i++){
			bt[i] = new Button(this, SWT.RADIO);
			bt[i].setText(kind[i]);
			bt[i].addSelectionListener(this);
		}
	}

	public String getLastSelectedString() {
		return lastSelectedString;
	}

	public void setLastSelectedString(String lastSelectedString) {
		this.lastSelectedString = lastSelectedString;
		for(int i=0; i<kind.length; i++){
			// Only a matching button is set and every other one is cleared, so a string not in
			// kind clears them all.
			bt[i].setSelection(kind[i].equals(lastSelectedString));
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Takes the last selected button in kind order; if none is selected, the previous string
		// is kept.
		for(int i=0; i<kind.length; i++){
			if(bt[i].getSelection()){
				lastSelectedString = kind[i];
			}
		}
	}

}
