/*
 * Names the ways a variable can be changed: clearing it, or storing a selector's value or text.
 * parse maps a name or title to a constant.
 */
package hiro.yoshioka.selenium.inspect;

public enum VariableControlType {
	clear("clear"),
	storeFromSelectorsValue("store from selector's value"),	// Selector の使用
	storeFromSelectorsText("store from selector's text"),
	;


	private String title;
	private VariableControlType( String title){
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public static VariableControlType parse(String text) {

		// Names match ignoring case and titles match exactly, so "CLEAR" and "store from
		// selector's text" both parse; anything else returns null.
		for(VariableControlType action : values()){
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
