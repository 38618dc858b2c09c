package hiro.yoshioka.util;

import java.io.BufferedInputStream;

public class FileUtil {
	private Class<?> cls;
	private String name;

	/**
	 * A class-path resource that lies beside cls.
	 */
	public FileUtil(Class<?> cls, String name) {
		this.cls = cls;
		this.name = name;
	}

	public BufferedInputStream getStream() {
		return new BufferedInputStream(cls.getResourceAsStream(name));
	}

	/**
	 * Replaces each character that Windows forbids in a file name with replacement.
	 */
	public static String renameForWindows(String name, String replacement) {
		return name.replaceAll("[\\\\/:*?\"<>|]", replacement);
	}
}
