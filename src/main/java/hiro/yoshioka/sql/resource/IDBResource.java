/*
 * Read access to a resource tree node: name, kind, parent, children.
 */
package hiro.yoshioka.sql.resource;

import java.util.List;

public interface IDBResource {
	String getName();

	DBResourceType getResourceType();

	IDBResource getParent();

	List<IDBResource> getChildren();
}
