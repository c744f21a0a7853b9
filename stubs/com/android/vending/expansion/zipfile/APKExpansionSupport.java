/*
 * Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile), which no
 * registry serves. It finds the expansion files where Google Play's install puts them,
 * <external storage>/Android/obb/<package>/, and opens them as zips.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * Opens main.<mainVersion>.<package>.obb and, when patchVersion > 0, the patch file over it.
	 * Returns null when neither file is there.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
		String packName = context.getPackageName();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packName);
		ZipResourceFile zip = null;

		File main = new File(folder, "main." + mainVersion + "." + packName + ".obb");
		if (main.isFile()) {
			zip = new ZipResourceFile(main.getPath());
		}
		if (patchVersion > 0) {
			File patch = new File(folder, "patch." + patchVersion + "." + packName + ".obb");
			if (patch.isFile()) {
				if (zip == null) {
					zip = new ZipResourceFile(patch.getPath());
				} else {
					zip.addPatchFile(patch.getPath());
				}
			}
		}
		return zip;
	}
}
