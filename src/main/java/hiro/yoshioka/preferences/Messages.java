/*
 * Holds the localized strings of the scenario execution dialog. At class load, NLS fills each
 * public static String field from the message bundle whose key equals the field's name.
 */
package hiro.yoshioka.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files in this package that hold the texts for each locale.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.preferences.messages"; //$NON-NLS-1$
	/**
	 * Fields are set by name through reflection, so renaming one means renaming its key in every
	 * bundle file too.
	 */
	public static String SQTExecutionDialog_Command;
	public static String SQTExecutionDialog_Description;
	public static String SQTExecutionDialog_ErrorsCount;
	public static String SQTExecutionDialog_Exists_Error;
	public static String SQTExecutionDialog_FailuresCount;
	public static String SQTExecutionDialog_FileChooserBtn;
	public static String SQTExecutionDialog_InspectDB;
	public static String SQTExecutionDialog_InspectionBrowser;
	public static String SQTExecutionDialog_JsLog;
	public static String SQTExecutionDialog_Parameter;
	public static String SQTExecutionDialog_Pause;
	public static String SQTExecutionDialog_Result;
	public static String SQTExecutionDialog_Resume;
	public static String SQTExecutionDialog_Run;
	public static String SQTExecutionDialog_RunsTitle;
	public static String SQTExecutionDialog_SampleSheet;
	public static String SQTExecutionDialog_ScenarioFileLb;
	public static String SQTExecutionDialog_Sheet;
	public static String SQTExecutionDialog_Status;
	public static String SQTExecutionDialog_Variables;
	public static String SQTExecutionDialog_quitBrowserAtEos;
	public static String SQTExecutionDialog_quittingTheBrowserAtEndOfScenario;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
