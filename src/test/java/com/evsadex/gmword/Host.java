package com.evsadex.gmword;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the host's part for the game's activities under Robolectric: a fresh install, the
 * launcher start, starting what an activity asks for, handing results back, taps and screenshots.
 */
class Host {
	static final File DATABASES = new File("/data/data/com.evsadex.gmword/databases");
	static final String OBB = "main.1.com.evsadex.gmword.obb";

	static class Entry {
		ActivityController<? extends Activity> controller;
		Entry resultTo;
		int requestCode;
		List<Object[]> results = new ArrayList<Object[]>();
	}

	final List<Entry> stack = new ArrayList<Entry>();
	/** What the game asked of other apps: a chooser, the store. */
	final List<Intent> outside = new ArrayList<Intent>();

	/** A fresh install: no databases yet, and the expansion file where Google Play's install puts it. */
	static void install(boolean expansion) throws IOException {
		deleteTree(DATABASES);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.evsadex.gmword/" + OBB);
		obb.getParentFile().mkdirs();
		if (expansion) {
			Files.copy(new File("src/main/obb/" + OBB).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			obb.delete();
		}
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) deleteTree(child);
		file.delete();
	}

	/** Starts the manifest's launcher activity and runs until the intro screen shows. */
	Activity launch() throws InterruptedException {
		startLauncher();
		// the logo's AsyncTask works on a background thread
		for (int i = 0; i < 500 && !(top() instanceof ActivityIntro); i++) {
			Thread.sleep(10);
			run(100);
		}
		return top();
	}

	Activity startLauncher() {
		start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evsadex.gmword"), null, -1);
		return top();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	void start(Intent intent, Entry resultTo, int requestCode) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
		Entry entry = new Entry();
		entry.resultTo = resultTo;
		entry.requestCode = requestCode;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			entry.controller = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		stack.add(entry);
		entry.controller.setup();
	}

	/**
	 * Runs the main looper for ms milliseconds, then starts the activities asked for and closes the
	 * finished ones, handing their results back, as Android would.
	 */
	Activity run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		boolean changed = true;
		while (changed) {
			changed = false;
			Activity top = top();
			if (top == null) break;
			IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
			Intent intent = shadowOf(top).getNextStartedActivity();
			if (intent != null) {
				int requestCode = -1;
				if (forResult != null && forResult.intent == intent) {
					shadowOf(top).getNextStartedActivityForResult();
					requestCode = forResult.requestCode;
				}
				// only the game's own screens are started here; a chooser or the store is not
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.evsadex.gmword")) {
					start(intent, stack.get(stack.size() - 1), requestCode);
				} else {
					outside.add(intent);
				}
				changed = true;
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				Activity activity = entry.controller.get();
				if (!activity.isFinishing()) continue;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (entry.resultTo != null && entry.requestCode >= 0 && stack.contains(entry.resultTo)) {
					entry.resultTo.results.add(new Object[] { entry.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent() });
				}
				entry.controller.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					Entry next = stack.get(stack.size() - 1);
					for (Object[] r : next.results) {
						shadowOf(next.controller.get()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
					}
					next.results.clear();
					next.controller.resume();
				}
				changed = true;
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return top();
	}

	/** A finger down and up on the view, then what follows. */
	Activity tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		return run(500);
	}

	Activity tap(int id) {
		return tap(top().findViewById(id));
	}

	/** From the intro screen: the stage list, then the stage button at that position. */
	Activity openStage(int position) {
		tap(R.id.imageButton1);
		return tap(((LinearLayout) top().findViewById(R.id.dynamicStage)).getChildAt(position));
	}

	/** Fills the play screen's slots with the answer's letters, then what follows. */
	Activity solve() {
		WordAnswer answer = ((ActivityPlay) top()).wordAnswer;
		for (int i = 0; i < answer.sAnswer.length(); i++) {
			if (answer.aInput.get(i) >= 0) continue;
			for (int k = 0; k < answer.aSample.size(); k++) {
				if (answer.aSample.get(k).equals(answer.sAnswer.substring(i, i + 1)) && answer.aSampleStatus[k] != WordAnswer.PUSH) {
					tap(top().findViewById(answer.makeId("letter", k)));
					break;
				}
			}
		}
		return run(500);
	}

	/** The dialog showing now: its message is checked, then the button pressed. */
	Activity answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		return run(500);
	}

	/** The game leaves the screen for a while, meanwhile runs, and the game comes back. */
	Activity away(Duration time, Runnable meanwhile) {
		ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
		controller.pause().stop();
		ShadowSystemClock.advanceBy(time);
		if (meanwhile != null) meanwhile.run();
		controller.restart().resume();
		return run(0);
	}

	/** The resource a view's image was made from, by name. */
	static String image(View view) {
		int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** The number that a status bar's digit images show. */
	static String digits(Activity activity, int include, int dynamic) {
		LinearLayout layout = (LinearLayout) activity.findViewById(include).findViewById(dynamic);
		String number = "";
		for (int i = 0; i < layout.getChildCount(); i++) {
			String name = image(layout.getChildAt(i));
			if (!name.equals("status_number_empty")) number += name.charAt(name.length() - 1);
		}
		return number;
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GmWordPref", Context.MODE_PRIVATE);
	}

	/** Saves a PNG of the activity's window under target/. */
	static void screenshot(Activity activity, String name) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
