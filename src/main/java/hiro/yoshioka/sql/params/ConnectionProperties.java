/*
 * Describes one saved connection: its display name, URL and login, the connected flag that
 * SQLServerThread sets, and the resource tree loaded while connected. The database type is parsed
 * from the URL on every call, so changing the URL through set changes the type too.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBRoot;

/**
 * One saved connection: its display name, URL and login, and while connected its resources.
 */
public class ConnectionProperties {
	private String displayString;
	private String url;
	private Authenticate authenticate;
	private boolean connected;
	private DBRoot root;

	public ConnectionProperties(String displayString, String url, String user, String pass) {
		set(displayString, url, user, pass);
	}

	public void set(String displayString, String url, String user, String pass) {
		this.displayString = displayString;
		this.url = url;
		this.authenticate = new Authenticate(user, pass);
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getURLString() {
		return url;
	}

	public Authenticate getAuthenticate() {
		return authenticate;
	}

	public DatabaseType getDatabaseType() {
		return DatabaseType.parse(url);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public DBRoot getDBRootResource() {
		return root;
	}

	public void setDBRootResource(DBRoot root) {
		this.root = root;
	}

	/**
	 * The display name is what diff messages and the tree's plain LabelProvider show.
	 */
	public String toString() {
		return displayString;
	}
}
