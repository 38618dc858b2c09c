/*
 * Names what a browser check reads, each constant carrying a localized title taken from Messages.
 */
package hiro.yoshioka.selenium.inspect;

/**
 * ブラウザの操作対象を表す
 *
 */
public enum BrowserAction {
	window_name( Messages.BrowserAction_window_name),
	dialog_text( Messages.BrowserAction_dialog_text ),
	element_text(Messages.BrowserAction_element_text),
	element_value(Messages.BrowserAction_element_value),
	element_count( Messages.BrowserAction_element_count ),
	;

	private String title;

	private BrowserAction( String title ){
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public static BrowserAction parse(String text) {

		// Each constant is tried by name ignoring case, then by exact title. The first hit is
		// returned, or null if none matches.
		for(BrowserAction action : values()){
			if( action.name().equalsIgnoreCase(text)){
				return action;
			}
			if( action.getTitle().equals( text)){
				return action;
			}
		}
		return null;
	}
}
