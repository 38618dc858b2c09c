/*
 * STAND-IN for a Domino server, which can't be had here: its databases and their ACLs are kept in
 * a properties file that the URL names ("domino:/path/acl.properties"), one line an ACL entry:
 * "database/entry=access level".
 */
package hiro.yoshioka.sdh.domino;

import hiro.yoshioka.sdh.StandInTransactionSQL;
import hiro.yoshioka.sql.ResultSetData;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class DominoTransactionSQL extends StandInTransactionSQL {
	private Properties acl = new Properties();

	public DominoTransactionSQL(ConnectionProperties prop) {
		super(prop);
	}

	public void connect() throws Exception {
		try (InputStream in = new FileInputStream(store)) {
			acl.load(in);
		}
	}

	protected List<String> getSchemaNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (String key : acl.stringPropertyNames()) {
			names.add(key.substring(0, key.indexOf('/')));
		}
		return new ArrayList<String>(names);
	}

	/** The database's ACL entries and their access levels. */
	public ResultSetData getACL(String database) {
		ResultSetData data = new ResultSetData("entry", "access level");
		for (String key : new TreeSet<String>(acl.stringPropertyNames())) {
			if (key.startsWith(database + "/")) {
				data.rows.add(new Object[] { key.substring(database.length() + 1), acl.getProperty(key) });
			}
		}
		return data;
	}
}
