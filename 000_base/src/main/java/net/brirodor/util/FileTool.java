package net.brirodor.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileTool {
	private FileTool() {
	}

	/**
	 * @param pFile the file.
	 * @return the extension of its name without the dot, or an empty string.
	 */
	public static String getExtension(File pFile) {
		final String lName = pFile.getName();
		final int lDot = lName.lastIndexOf('.');
		return lDot < 0 ? "" : lName.substring(lDot + 1);
	}

	/**
	 * @param pDirectory the folder.
	 * @param pDirectories <code>true</code> for the sub folders, <code>false</code> for the plain files.
	 * @return the children, or <code>null</code> when the folder cannot be read.
	 */
	public static File[] listChildrenOf(File pDirectory, boolean pDirectories) {
		return pDirectory.listFiles(pChild -> pDirectories ? pChild.isDirectory() : pChild.isFile());
	}
}
