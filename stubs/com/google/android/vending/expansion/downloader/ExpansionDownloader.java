/*
 * Stand-in for Google Play's APK expansion downloader and the licence server behind it, which
 * can't be had here. Google Play gives an expansion file's address only to a licensed install;
 * this licence server's stand-in refuses every install, so a download reports STATE_FETCHING_URL,
 * then STATE_FAILED_UNLICENSED, and fetches nothing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ExpansionDownloader {
	static final String TAG = "ExpansionDownloader";

	public static final int STATE_FETCHING_URL = 3;
	public static final int STATE_FAILED_UNLICENSED = 15;

	public interface Client {
		/** Called on the main thread with each state of the download. */
		void onDownloadStateChanged(int newState);
	}

	/**
	 * Asks for the main expansion file of this version code; the states come to the client.
	 */
	public static void start(Context context, int mainVersion, final Client client) {
		final String fileName = "main." + mainVersion + "." + context.getPackageName() + ".obb";
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				client.onDownloadStateChanged(STATE_FETCHING_URL);
				// the licence check: refused, so no address comes back for the file
				Log.d(TAG, "licence refused, no address for " + fileName);
				handler.post(new Runnable() {
					public void run() {
						client.onDownloadStateChanged(STATE_FAILED_UNLICENSED);
					}
				});
			}
		});
	}
}
