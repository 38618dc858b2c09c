/*
 * An immutable user name and password pair; ConnectionProperties replaces it whole on each set.
 */
package hiro.yoshioka.sql.params;

public class Authenticate {
	private String user;
	private String pass;

	public Authenticate(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
