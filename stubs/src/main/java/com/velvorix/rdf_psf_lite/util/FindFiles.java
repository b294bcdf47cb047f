package com.velvorix.rdf_psf_lite.util;

import java.io.File;
import java.util.Map;

/**
 * Stand-in of the map library's file finder.
 */
public class FindFiles
{
	/**
	 * @param fileName the file's name
	 * @param unused not used by this stand-in
	 * @param firstDir the directory searched first
	 * @param dirs the directories searched next, in order
	 * @param dirCache each directory's listing, filled on first use
	 * @return the path of the file in the first directory that holds it; when none does, a path
	 *         in firstDir that does not exist
	 */
	public static String findFilePlain(String fileName, String unused, String firstDir, String[] dirs, Map<String, File[]> dirCache)
	{
		String[] searched = new String[dirs.length + 1];
		searched[0] = firstDir;
		System.arraycopy(dirs, 0, searched, 1, dirs.length);
		for (String dir : searched) {
			if (!dirCache.containsKey(dir)) {
				File[] listing = new File(dir).listFiles();
				dirCache.put(dir, listing == null ? new File[0] : listing);
			}
			for (File file : dirCache.get(dir)) {
				if (file.getName().equals(fileName)) {
					return file.getPath();
				}
			}
		}
		return new File(firstDir, fileName).getPath();
	}
}
