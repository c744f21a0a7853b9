/*
 * With no expansion file in place, the first stage's play screen asks through a no_obb dialog
 * whether to download it. Yes starts ActivityDownloader, which under Robolectric ends in the
 * unlicensed state, and no returns to the stage list.
 */
package com.evsadex.gmword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A stage tapped with no expansion file in place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloaderTest {
	Host host = new Host();

	@Before
	public void start() throws Exception {
		// The expansion file is deleted, so the play screen opened next finds none and shows the
		// no_obb dialog.
		Host.install(false);
		host.launch();
		assertTrue(host.openStage(0) instanceof ActivityPlay);
	}

	@Test
	public void yesOpensTheDownloaderWhichTheLicenceServerRefuses() throws Exception {
		Activity downloader = host.answer(Host.text(R.string.no_obb), DialogInterface.BUTTON_POSITIVE);
		assertTrue(downloader instanceof ActivityDownloader);
		assertEquals(Host.text(R.string.state_failed_unlicensed), ((TextView) downloader.findViewById(R.id.statusText)).getText().toString());
		// Only the STATE_FAILED_UNLICENSED branch of onDownloadStateChanged turns the bar's
		// indeterminate mode off.
		assertFalse(((ProgressBar) downloader.findViewById(R.id.progressBar)).isIndeterminate());
		Host.screenshot(downloader, "downloader");
	}

	@Test
	public void noClosesThePlayScreen() throws Exception {
		// The play screen finishes, and Host.run drops it from the stack and resumes the stage
		// list under it.
		assertTrue(host.answer(Host.text(R.string.no_obb), DialogInterface.BUTTON_NEGATIVE) instanceof ActivityStage);
	}
}
