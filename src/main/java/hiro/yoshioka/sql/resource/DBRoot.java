package hiro.yoshioka.sql.resource;

/**
 * The top of a connection's resources: its schemas.
 */
public class DBRoot extends DBResource {
	private String databaseVersion;

	public DBRoot(String name, String databaseVersion) {
		super(null, DBResourceType.ROOT, name);
		this.databaseVersion = databaseVersion;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}
}
