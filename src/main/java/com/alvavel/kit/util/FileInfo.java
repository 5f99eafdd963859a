/*
 * The fields are package-private, so FileUpload fills them directly; name and data have no
 * getters.
 */
package com.alvavel.kit.util;

/**
 * A file of an uploaded form, held in memory until FileUpload.writeFile.
 */
public class FileInfo {
	String name;
	String ext;
	byte[] data;
	String diskName;

	/**
	 * The extension, lower case, without the dot.
	 */
	public String getExt() {
		return ext;
	}

	/**
	 * The name writeFile stored the file under; null before.
	 */
	public String getDiskName() {
		return diskName;
	}
}
