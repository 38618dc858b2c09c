/*
 * Reads and writes single string preferences; each call reloads the whole properties file, and
 * each write rewrites it.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's preferences, kept in preferences.properties under the data folder.
 */
public class PreferenceUtil {
	private static final File FILE = new File(FileUtil.DATA_FOLDER, "preferences.properties");

	private static Properties load() throws IOException {
		Properties p = new Properties();
		// A missing file gives empty properties, so every key reads as "" until the first save.
		if (FILE.exists()) {
			try (InputStream in = new FileInputStream(FILE)) {
				p.load(in);
			}
		}
		return p;
	}

	/** The value, or "" where there is none. */
	public static String getString(String key) throws IOException {
		return load().getProperty(key, "");
	}

	public static void setString(String key, String value) throws IOException {
		Properties p = load();
		p.setProperty(key, value);
		// Creates the data folder on the first save.
		FILE.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(FILE)) {
			p.store(out, null);
		}
	}
}
