/*
 * Creates a new editor file, or none for scrap, and opens an editor tab on it with the connection
 * set beforehand, if any.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Opens a new editor on the connection, backed by a new file in folder, or by none when scrap.
 */
public class NewEditorDropDownAction extends Action {
	private File folder;
	private boolean isScrap;
	private ConnectionProperties prop;

	public NewEditorDropDownAction(File folder, String title, ImageDescriptor image, boolean isScrap) {
		super(isScrap ? title + " (scrap)" : title, image);
		this.folder = folder;
		this.isScrap = isScrap;
	}

	public void setConnectionProperties(ConnectionProperties prop) {
		this.prop = prop;
	}

	public void run() {
		File file = null;
		try {
			if (!isScrap) {
				folder.mkdirs();
				// The folder's name becomes the extension: folder "sql" gives a file name that
				// starts with editor and ends in .sql.
				file = File.createTempFile("editor", "." + folder.getName(), folder);
			}
			Application.openNewSQLEditor(file, prop);
		} catch (IOException e) {
			// A folder or file that can't be created shows an error dialog instead of an editor.
			Application.openErrorDialog(null, getText(), e);
		}
	}
}
