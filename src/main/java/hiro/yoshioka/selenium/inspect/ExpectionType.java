/*
 * Lists the expectation kinds a check can assert. Each kind has a localized title, and the five
 * comparisons also have a symbol. parse accepts any of these forms, and the predicate methods tell
 * callers which inputs a kind needs.
 */
package hiro.yoshioka.selenium.inspect;

public enum ExpectionType {
	equals(Messages.ExpectionType_equals, "="),
	match( Messages.ExpectionType_match, null ),
	contain( Messages.ExpectionType_contain, null),
	greater_equal( Messages.ExpectionType_greater_equal, ">="),
	less_equal( Messages.ExpectionType_less_equal, "<=" ),
	greater_than( Messages.ExpectionType_greater_than, ">"),
	less_than(Messages.ExpectionType_less_than, "<"),
	increase( Messages.ExpectionType_increase, null ),
	decrease( Messages.ExpectionType_decrease, null  ),
	same_as_before( Messages.ExpectionType_same_as_before, null ),
	issue_c_or_u_or_d(Messages.ExpectionType_IssueCreateUpdateDelete, null ),
	;

	private String title;
	private String comparator;
	private ExpectionType( String title , String comparator ){
		this.title = title ;
		this.comparator = comparator;
	}

	public String getTitle() {
		return title;
	}

	public String getComparator() {
		return comparator;
	}

	public static ExpectionType parse(String text) {

		for(ExpectionType action : values()){
			if( action.name().equalsIgnoreCase(text)){
				return action;
			}
			if( action.getTitle().equals( text)){
				return action;
			}
			// Six kinds have a null comparator, so the guard skips them. A symbol such as ">="
			// parses to greater_equal.
			if ( action.getComparator()!=null){
				if( action.getComparator().equals( text)){
					return action;
				}
			}
		}
		return null;
	}


	public boolean isEquals(){
		return  equals.equals(this);
	}

	/**
	 * Only equals and the four ordering comparisons count as numeric. The other six kinds fall
	 * through to false.
	 */
	public boolean isNumericType(){
		switch(this){
		case equals:
		case greater_equal:
		case less_equal:
		case greater_than:
		case less_than:
			return true;
		}
		return false;
	}

	/**
	 * before 変数が必要か
	 */
	public boolean needsBeforeSql(){
		// Every kind except match and contain needs a before value.
		switch(this){
		case equals:
		case greater_equal:
		case less_equal:
		case greater_than:
		case less_than:
		case increase:
		case decrease:
		case same_as_before:
		case issue_c_or_u_or_d:
			return true;
		}
		return false;
	}

	/**
	 * Only issue_c_or_u_or_d needs a query; all other kinds return false.
	 */
	public boolean needsQuery(){
		switch(this){
		case issue_c_or_u_or_d:
			return true;
		}
		return false;
	}

}
