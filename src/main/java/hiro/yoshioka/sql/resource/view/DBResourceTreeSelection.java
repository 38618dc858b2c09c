package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The resources selected in the tree.
 */
public class DBResourceTreeSelection {
	private List<IDBResource> resources;

	public DBResourceTreeSelection(List<IDBResource> resources) {
		this.resources = resources;
	}

	public IDBResource getFirstDBResource() {
		return resources.get(0);
	}

	public boolean hasMultiResource() {
		return resources.size() > 1;
	}

	/**
	 * The schemas that the selected resources are or lie in; a root stands for all its schemas.
	 * System schemas (pg_*, information_schema) only when withSystemSchema.
	 */
	public Set<IDBSchema> getSchemaSet(boolean withSystemSchema) {
		Set<IDBSchema> set = new LinkedHashSet<IDBSchema>();
		for (IDBResource res : resources) {
			if (res instanceof DBRoot) {
				for (IDBResource child : res.getChildren()) {
					set.add((IDBSchema) child);
				}
			}
			while (res != null && !(res instanceof IDBSchema)) {
				res = res.getParent();
			}
			if (res != null) {
				set.add((IDBSchema) res);
			}
		}
		if (!withSystemSchema) {
			set.removeIf(s -> s.getName().startsWith("pg_") || s.getName().equals("information_schema"));
		}
		return set;
	}
}
