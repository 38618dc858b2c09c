package hiro.yoshioka.sql.resource;

public interface IDBColumn extends IDBResource {
	/** The type name, as the database gives it. */
	String getDataType();
}
