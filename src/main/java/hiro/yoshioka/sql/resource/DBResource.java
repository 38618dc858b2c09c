/*
 * Base node of the resource tree: each node keeps its name, kind, parent and children, and a new
 * node adds itself to its parent's child list when built, so creating a child is enough to link
 * it.
 */
package hiro.yoshioka.sql.resource;

import java.util.ArrayList;
import java.util.List;

public class DBResource implements IDBResource {
	private String name;
	private DBResourceType type;
	private IDBResource parent;
	private List<IDBResource> children = new ArrayList<IDBResource>();

	public DBResource(IDBResource parent, DBResourceType type, String name) {
		this.parent = parent;
		this.type = type;
		this.name = name;
		if (parent != null) {
			parent.getChildren().add(this);
		}
	}

	public String getName() {
		return name;
	}

	public DBResourceType getResourceType() {
		return type;
	}

	public IDBResource getParent() {
		return parent;
	}

	public List<IDBResource> getChildren() {
		return children;
	}

	public String toString() {
		return name;
	}
}
