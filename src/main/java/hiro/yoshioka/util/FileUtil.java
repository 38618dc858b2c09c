package hiro.yoshioka.util;

import java.io.BufferedInputStream;
import java.io.File;

public class FileUtil {
	/** The user's data folder: saved connections, preferences and editor files. */
	public static final File DATA_FOLDER = new File(System.getProperty("wolf.data",
			System.getProperty("user.home") + "/.wolfdbmanager"));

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
