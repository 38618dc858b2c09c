package hiro.yoshioka.sdh;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The kind of a connection, read from its URL.
 */
public enum DatabaseType {
	POSTGRES("jdbc:postgresql:"),
	DOMINO("domino:"),
	EVERNOTE("evernote:"),
	UNKNOWN(""),
	;

	private static final Pattern POSTGRES_DB_NAME = Pattern.compile("jdbc:postgresql://[^/]*/([^?;]+).*");

	private String urlPrefix;

	private DatabaseType(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public static DatabaseType parse(String url) {
		for (DatabaseType type : values()) {
			if (url != null && url.startsWith(type.urlPrefix)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public boolean isPostgres() {
		return this == POSTGRES;
	}

	public boolean isDomino() {
		return this == DOMINO;
	}

	public boolean isEvernote() {
		return this == EVERNOTE;
	}

	/**
	 * The database name of a PostgreSQL URL; empty where it names none.
	 */
	public String getDatabaseNameByUrl(String url) {
		Matcher m = POSTGRES_DB_NAME.matcher(url == null ? "" : url);
		return m.matches() ? m.group(1) : "";
	}
}
