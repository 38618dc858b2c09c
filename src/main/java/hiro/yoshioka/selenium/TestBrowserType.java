/*
 * Names the browsers a test can run on. parse matches a constant name ignoring case and returns
 * null for null or unknown text.
 */
package hiro.yoshioka.selenium;

public enum TestBrowserType {
	Ie , Chrome , Firefox,
	Phantom,
	;

	public static TestBrowserType parse(String text) {
		for (TestBrowserType type : TestBrowserType.values()) {
			if (type.name().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return Chromeの場合
	 */
	public boolean isChrome() {
		return TestBrowserType.Chrome.equals(this);
	}
}
