package com.evsadex.gmword;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as its host would: a fresh install, then the manifest's launcher activity until
 * the intro screen shows. Prints the activity on top and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		Host.install(true);
		Activity top = new Host().launch();
		System.out.println("On top: " + top.getClass().getName());
		Host.screenshot(top, "start");
	}
}
