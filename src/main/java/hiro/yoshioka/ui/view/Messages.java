/*
 * Looks up UI texts in the hiro.yoshioka.ui.view.messages bundle, loaded once; a missing key comes
 * back as "!key!", so it stays visible in the UI.
 */
package hiro.yoshioka.ui.view;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("hiro.yoshioka.ui.view.messages"); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
