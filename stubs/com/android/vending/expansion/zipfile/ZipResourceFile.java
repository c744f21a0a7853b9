/*
 * Stand-in for the APK expansion zip library's ZipResourceFile, which no registry serves: reads
 * entries of the expansion files with java.util.zip, a patch file's entries before the main
 * file's.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final List<ZipFile> zipFiles = new ArrayList<ZipFile>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		zipFiles.add(0, new ZipFile(zipFileName));
	}

	/**
	 * Returns null when no file holds the entry.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		for (ZipFile zipFile : zipFiles) {
			ZipEntry entry = zipFile.getEntry(assetPath);
			if (entry != null) {
				return zipFile.getInputStream(entry);
			}
		}
		return null;
	}
}
