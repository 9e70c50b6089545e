/*
 * Keeps one static, process-wide list of source paths, filled from colon-separated strings and
 * read back as the live list or rejoined with colons.
 */
package com.rendalor.prettyprinter;

import java.util.ArrayList;

public class AppConfig {
	
	private static ArrayList<String> sourcePaths = new ArrayList<String>();

	public static ArrayList<String> getSourcePaths() {
		return sourcePaths;
	}
	
	public static void appendSourcePaths(String sourcePaths) {
		for (String path : sourcePaths.split(":")) {
			AppConfig.sourcePaths.add(path);
		}
	}
	
	public static String getSourcePathsAsString() {
		String paths = "";
		for (String path : sourcePaths)	{
			paths +=  path + ":";
		}
		if (paths.isEmpty()) {
			return paths;
		}
		// Drops the trailing colon, so the list ["a", "b"] builds "a:b:" and returns "a:b".
		return paths.substring(0, paths.length() - 1);
	}
	

}
