package hiro.yoshioka.selenium;

import java.io.File;

public interface IScenarioRunnerListener {
	/** After each test case. */
	void statusChanged();

	/** At the end of the run, with the folder of its screenshots. */
	void done(File evidence_output_folder);
}
