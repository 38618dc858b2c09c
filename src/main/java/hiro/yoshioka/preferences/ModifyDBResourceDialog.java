/*
 * Collects the name of a database resource to create. The caller sets the title, opens the dialog,
 * and after OK calls getRequest, which wraps the connection, the operation and the trimmed name in
 * a CreateResourceRequest.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sql.engine.CreateResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name of the database, schema or login role to create; getRequest creates it.
 */
public class ModifyDBResourceDialog extends Dialog {
	private ConnectionProperties prop;
	private SQLOperationType opType;
	private DBResourceType dType;
	/**
	 * Empty by default because the shell's title can't be set to null; setDialogTitle must come
	 * before open to take effect.
	 */
	private String title = "";
	Text fName;
	private String name;

	public ModifyDBResourceDialog(Shell shell, ConnectionProperties prop, SQLOperationType opType,
			DBResourceTreeSelection selection, DBResourceType dType) {
		super(shell);
		this.prop = prop;
		this.opType = opType;
		this.dType = dType;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(2, false));
		getShell().setText(title);
		// The resource type's constant name in lower case labels the field, so a constant named
		// SCHEMA reads "schema name".
		new Label(c, SWT.NONE).setText(dType.name().toLowerCase() + " name");
		fName = new Text(c, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		fName.setLayoutData(gd);
		return c;
	}

	@Override
	protected void okPressed() {
		// The text is copied here because the widgets are disposed when the dialog closes; after
		// Cancel, name stays null.
		name = fName.getText().trim();
		super.okPressed();
	}

	public Request getRequest() {
		return new CreateResourceRequest(prop, opType, name);
	}
}
