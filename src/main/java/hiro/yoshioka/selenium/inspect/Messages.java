/*
 * Holds the localized strings for the inspect enums. When the class initializes, NLS loads the
 * bundle and assigns each entry to the public static field of the same name. The enums read these
 * fields in their constant initializers, so this class initializes first.
 */
package hiro.yoshioka.selenium.inspect;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Its keys must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.selenium.inspect.messages"; //$NON-NLS-1$
	public static String BrowserAction_dialog_text;
	public static String BrowserAction_element_count;
	public static String BrowserAction_element_text;
	public static String BrowserAction_element_value;
	public static String BrowserAction_window_name;
	public static String DatabaseAction_count_query;
	public static String DatabaseAction_count_table;
	public static String DatabaseAction_select_query;
	public static String ExpectionType_contain;
	public static String ExpectionType_decrease;
	public static String ExpectionType_equals;
	public static String ExpectionType_greater_equal;
	public static String ExpectionType_greater_than;
	public static String ExpectionType_increase;
	public static String ExpectionType_IssueCreateUpdateDelete;
	public static String ExpectionType_less_equal;
	public static String ExpectionType_less_than;
	public static String ExpectionType_match;
	public static String ExpectionType_same_as_before;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; all values live in static fields.
	 */
	private Messages() {
	}

}
