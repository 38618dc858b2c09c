/*
 * Loads the saved connections from a properties file and writes them back. The constructor reads
 * the user's file under the data folder if it exists, else the copy on the class path, and builds
 * one ConnectionProperties per numbered group of keys; save writes the current list back in the
 * same layout. The list is handed out live, so entries edited or added through it are what the
 * next save writes.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The saved connections, kept in connections.properties under the data folder. Until the user
 * saves their own, the file shipped beside this class serves.
 */
public class ConnectionSettingBean {
	static final File SETTING_FILE = new File(FileUtil.DATA_FOLDER, "connections.properties");

	private List<ConnectionProperties> connections = new ArrayList<ConnectionProperties>();

	public ConnectionSettingBean() {
		Properties p = new Properties();
		try (InputStream in = SETTING_FILE.exists() ? new FileInputStream(SETTING_FILE)
				: getClass().getResourceAsStream("connections.properties")) {
			p.load(in);
		} catch (IOException e) {
			// An unreadable file stops construction with an unchecked exception, so the server's
			// field initializer fails as well.
			throw new IllegalStateException(e);
		}
		// Keys run 0.name, 0.url, 0.user, 0.pass, 1.name and so on; reading stops at the first
		// index with no name, so keys for 0, 1 and 3 load only two connections.
		for (int i = 0; p.containsKey(i + ".name"); i++) {
			connections.add(new ConnectionProperties(p.getProperty(i + ".name"), p.getProperty(i + ".url"),
					p.getProperty(i + ".user"), p.getProperty(i + ".pass")));
		}
	}

	public List<ConnectionProperties> getConnections() {
		return connections;
	}

	public String[] getDisplayStrings() {
		String[] ret = new String[connections.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = connections.get(i).getDisplayString();
		}
		return ret;
	}

	/**
	 * Returns the first match by display name, or null; names are not checked for uniqueness.
	 */
	public ConnectionProperties find(String displayString) {
		for (ConnectionProperties prop : connections) {
			if (prop.getDisplayString().equals(displayString)) {
				return prop;
			}
		}
		return null;
	}

	public void save() throws IOException {
		Properties p = new Properties();
		// Indices are renumbered from 0 in list order, so the written file has no gaps for the
		// constructor's loop.
		for (int i = 0; i < connections.size(); i++) {
			ConnectionProperties prop = connections.get(i);
			p.setProperty(i + ".name", prop.getDisplayString());
			p.setProperty(i + ".url", prop.getURLString());
			p.setProperty(i + ".user", prop.getAuthenticate().getUser());
			p.setProperty(i + ".pass", prop.getAuthenticate().getPass());
		}
		// The data folder is created first so that opening the file does not fail on a missing
		// folder.
		SETTING_FILE.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(SETTING_FILE)) {
			p.store(out, "saved connections");
		}
	}
}
