package hiro.yoshioka.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of one name under a folder.
 */
public class FileList {
	private String name;

	public FileList(String name) {
		this.name = name;
	}

	/**
	 * The files of this name under dir, at most depth folders down.
	 */
	public File[] getMatches(File dir, int depth) {
		List<File> list = new ArrayList<File>();
		collect(dir, depth, list);
		return list.toArray(new File[list.size()]);
	}

	private void collect(File dir, int depth, List<File> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// a linked folder, such as /usr/bin/X11, is not walked again
				if (depth > 0 && !Files.isSymbolicLink(f.toPath())) {
					collect(f, depth - 1, list);
				}
			} else if (f.getName().equals(name)) {
				list.add(f);
			}
		}
	}
}
