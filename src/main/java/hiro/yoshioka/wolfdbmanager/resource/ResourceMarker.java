package hiro.yoshioka.wolfdbmanager.resource;

import hiro.yoshioka.util.FileUtil;

import java.io.File;

/**
 * The folders under the data folder that hold editor files.
 */
public class ResourceMarker {
	public static final File sqlFolder = new File(FileUtil.DATA_FOLDER, "sql");
	public static final File lstFolder = new File(FileUtil.DATA_FOLDER, "lst");
}
