/*
 * Filters a directory listing so that it keeps every file except those whose names end in ".json",
 * in any letter case.
 */
package me.quanerex.goddess.download;

import java.io.File;
import java.io.FilenameFilter;

public class DownFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return !filename.toLowerCase().endsWith(".json");
	}

}
