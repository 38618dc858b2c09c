/*
 * Names the database checks, each with a localized title from Messages. parse maps a name or title
 * to a constant.
 */
package hiro.yoshioka.selenium.inspect;

public enum DatabaseAction {
	count_table( Messages.DatabaseAction_count_table ),
	count_query( Messages.DatabaseAction_count_query ),
	select_query( Messages.DatabaseAction_select_query ),
;
	private String title;

	private DatabaseAction( String title ){
		this.title = title;
	}

	public String getTitle() {
		return title;
	}


	public static DatabaseAction parse(String text) {

		// Names match ignoring case and titles match exactly; unknown text returns null.
		for(DatabaseAction action : values()){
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
