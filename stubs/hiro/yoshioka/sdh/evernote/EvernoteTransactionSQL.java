/*
 * STAND-IN for the Evernote service, which can't be had here: an account is a folder that the URL
 * names ("evernote:/path"), one sub-folder a notebook.
 */
package hiro.yoshioka.sdh.evernote;

import hiro.yoshioka.sdh.StandInTransactionSQL;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvernoteTransactionSQL extends StandInTransactionSQL {

	public EvernoteTransactionSQL(ConnectionProperties prop) {
		super(prop);
	}

	public void connect() throws Exception {
		if (!store.isDirectory()) {
			throw new FileNotFoundException("no notebook store: " + store);
		}
	}

	public boolean canDoOperation(SQLOperationType operation) {
		return operation == SQLOperationType.CREATE_DATABASE;
	}

	protected List<String> getSchemaNames() {
		List<String> names = new ArrayList<String>();
		for (File f : store.listFiles(File::isDirectory)) {
			names.add(f.getName());
		}
		Collections.sort(names);
		return names;
	}

	/** CREATE_DATABASE makes a notebook. */
	public void createResource(SQLOperationType operation, String name) throws Exception {
		if (operation != SQLOperationType.CREATE_DATABASE) {
			super.createResource(operation, name);
		} else if (!new File(store, name).mkdir()) {
			throw new IOException("can't create notebook " + name);
		}
	}
}
