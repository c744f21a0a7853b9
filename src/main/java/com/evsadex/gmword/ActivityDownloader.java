package com.evsadex.gmword;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.ExpansionDownloader;

/**
 * Fetches the main expansion file (the quiz pictures) through Google Play's downloader and shows
 * each state that comes back.
 */
public class ActivityDownloader extends Activity implements ExpansionDownloader.Client {
	static final String TAG = "ActivityDownloader";

	TextView statusText;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloader);
		init();
	}

	public void init() {
		statusText = (TextView) findViewById(R.id.statusText);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// main version is the app's version code
		int mainVersion = 0;
		try {
			mainVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		ExpansionDownloader.start(this, mainVersion, this);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d(TAG, "state:" + newState);
		switch (newState) {
		case ExpansionDownloader.STATE_FETCHING_URL:
			statusText.setText(R.string.state_fetching_url);
			break;
		case ExpansionDownloader.STATE_FAILED_UNLICENSED:
			statusText.setText(R.string.state_failed_unlicensed);
			// the download has ended: the bar stops
			progressBar.setIndeterminate(false);
			break;
		}
	}
}
