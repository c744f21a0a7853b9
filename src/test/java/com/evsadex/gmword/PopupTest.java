/*
 * Covers the hint, charge, gold and sound popups, screen sharing, the review offer after stage 3
 * and the check for a cheat app. Each test starts from a fresh install with the expansion file,
 * but launches on its own, because one test must install a package before the launcher starts.
 * After each test the paid flag on IabHelper is reset, so a paid purchase does not carry into the
 * next test. Gold is planted through the same "hash" preference the game reads, and popups are
 * driven by their button positions in dynamicPopupButton.
 */
package com.evsadex.gmword;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.evsadex.gmword.util.IabHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Hints, the charge, gold and sound popups, share, the review offer and the cheat check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTest {
	Host host = new Host();

	@Before
	public void start() throws Exception {
		Host.install(true);
	}

	@After
	public void unpaid() {
		// setPaid is static, so without this reset a paid purchase would leak into later tests.
		IabHelper.setPaid(false);
	}

	static void saveGold(int gold) {
		// Gold is saved as the Base64 (flags 0) of the decimal string of WordStatus.baxis plus the
		// amount, under "hash". For example, saveGold(600) stores the digits of baxis + 600.
		Host.prefs().edit().putString("hash", Base64.encodeToString(String.valueOf(WordStatus.baxis + gold).getBytes(), 0)).commit();
	}

	/** Opens a popup from the stage list's status bar and taps its button at that position. */
	Activity popupButton(int statusButton, int position) {
		Activity popup = host.tap(statusButton);
		return host.tap(((ViewGroup) popup.findViewById(R.id.dynamicPopupButton)).getChildAt(position));
	}

	/** Opens the hint popup on the play screen and takes its hint at that position. */
	ActivityPlay hint(int position) {
		host.tap(R.id.imageBoxHelp);
		// Position 0 in the hint popup removes a wrong tile, and position 1 places a right letter.
		return (ActivityPlay) host.tap(((ViewGroup) host.top().findViewById(R.id.dynamicPopupButton)).getChildAt(position));
	}

	static int hidden(ActivityPlay play) {
		int hidden = 0;
		// Counts the twelve tiles that are not VISIBLE, whether they were removed or placed in a
		// slot.
		for (int k = 0; k < 12; k++) {
			if (play.findViewById(play.wordAnswer.makeId("letter", k)).getVisibility() != View.VISIBLE) hidden++;
		}
		return hidden;
	}

	@Test
	public void hintsRemoveAWrongTileAndShowARightOneAndStayAfterLeaving() throws Exception {
		host.launch();
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		WordAnswer answer = play.wordAnswer;
		hint(0);
		assertEquals(1, hidden(play));
		// From 100, the first hint costs 10 (leaving 90) and the second costs 70 (leaving 20).
		assertEquals("90", Host.digits(play, R.id.includeHint, R.id.dynamicHint));
		hint(1);
		assertEquals("20", Host.digits(play, R.id.includeHint, R.id.dynamicHint));
		// aInputHint marks the slot that received the hinted letter, and aInput at that slot
		// points to a tile with the answer's letter.
		int slot = answer.aInputHint.indexOf(true);
		String letter = answer.sAnswer.substring(slot, slot + 1);
		assertEquals(letter, answer.aSample.get(answer.aInput.get(slot)));
		assertEquals("play_input_hint", Host.image(play.findViewById(WordAnswer.idBaseInputImage + slot)));
		Host.screenshot(play, "hints");
		// a hinted letter stays in its slot
		host.tap(play.findViewById(WordAnswer.idBaseInputImage + slot));
		assertEquals(letter, answer.aSample.get(answer.aInput.get(slot)));

		play.onBackPressed();
		Activity stage = host.run(500);
		// The hint meter is refilled while the stage list is stopped, so the value is written
		// before the screen comes back.
		host.away(Duration.ZERO, () -> Host.prefs().edit().putFloat("hint", 100).commit());
		play = (ActivityPlay) host.tap(((ViewGroup) stage.findViewById(R.id.dynamicStage)).getChildAt(0));
		// Reopening the same quiz restores both earlier hints: one tile removed and one placed,
		// which makes two hidden.
		assertEquals(2, hidden(play));
		assertEquals(letter, play.wordAnswer.aSample.get(play.wordAnswer.aInput.get(slot)));
		// the tile removed before leaving is not removed again: the rest go, then nothing is left
		int left = 12 - answer.sAnswer.length() - 1;
		for (int i = 0; i < left; i++) hint(0);
		assertEquals(left + 2, hidden(play));
		// With no wrong tile left, one more removal hint brings the hint_fail dialog.
		hint(0);
		host.answer(Host.text(R.string.hint_fail), BUTTON_POSITIVE);
	}

	@Test
	public void tooFewHintPointsOfferTheChargePopup() throws Exception {
		host.launch();
		// Sixty hint points is below the 70 that the second hint costs.
		Host.prefs().edit().putFloat("hint", 60).commit();
		host.openStage(0);
		hint(1);
		assertTrue(host.answer(Host.text(R.string.no_action), BUTTON_POSITIVE) instanceof ActivityPopupCharge);
	}

	@Test
	public void theChargePopupRaisesALevelUpToTheTop() throws Exception {
		host.launch();
		saveGold(600);
		Activity stage = host.tap(R.id.imageButton1);
		assertSame(stage, popupButton(R.id.includeAction, 0));
		// A level costs 500 here, so 600 gold drops to 100 and actionLevel rises from baxis to
		// baxis + 1.
		host.answer(Host.text(R.string.charge_ok1), BUTTON_POSITIVE);
		assertEquals("100", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));
		assertEquals(WordStatus.baxis + 1, Host.prefs().getInt("actionLevel", 0));
		// the next level costs 1000
		assertSame(stage, popupButton(R.id.includeAction, 0));
		// Declining the no_gold dialog leaves the level where it was.
		host.answer(Host.text(R.string.no_gold), BUTTON_NEGATIVE);
		assertEquals(WordStatus.baxis + 1, Host.prefs().getInt("actionLevel", 0));

		// The hint level is set to its maximum while the list is stopped, so the reopened popup
		// reads it.
		host.away(Duration.ZERO, () -> Host.prefs().edit().putInt("hintLevel", WordStatus.hintLevelMax).commit());
		Activity popup = host.tap(R.id.includeHint);
		assertEquals("charge_actiontime2_on", Host.image(popup.findViewById(ActivityPopupCharge.ID_CHARGE1)));
		assertEquals("charge_hinttime4_on", Host.image(popup.findViewById(ActivityPopupCharge.ID_CHARGE2)));
		Host.screenshot(popup, "charge");
		assertSame(popup, host.tap(ActivityPopupCharge.ID_CHARGE2));
		// At the top level the charge_max dialog comes instead, and the level stays at
		// hintLevelMax.
		host.answer(Host.text(R.string.charge_max), BUTTON_POSITIVE);
		assertEquals(WordStatus.hintLevelMax, Host.prefs().getInt("hintLevel", 0));
	}

	@Test
	public void theChargePopupRefillsAMeterButNotAFullOne() throws Exception {
		host.launch();
		saveGold(700);
		Host.prefs().edit().putFloat("action", 40).commit();
		Activity stage = host.tap(R.id.imageButton1);
		assertSame(stage, popupButton(R.id.includeAction, 2));
		// Refilling the action meter costs 300: 40 goes to 100, and gold goes from 700 to 400.
		host.answer(Host.text(R.string.charge_ok2), BUTTON_POSITIVE);
		assertEquals("100", Host.digits(stage, R.id.includeAction, R.id.dynamicAction));
		assertEquals("400", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));

		// With the meter already full, the charge popup stays on top with charge_fail, and no gold
		// is taken.
		Activity popup = popupButton(R.id.includeAction, 2);
		assertTrue(popup instanceof ActivityPopupCharge);
		host.answer(Host.text(R.string.charge_fail), BUTTON_POSITIVE);
		host.tap(R.id.imagePopupClose);
		assertEquals("400", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));
	}

	@Test
	public void tooLittleGoldOffersGoldWhichBillingLeavesUnpaid() throws Exception {
		host.launch();
		saveGold(299);
		Activity stage = host.tap(R.id.imageButton1);
		// With 299 gold, hint button 3 leads to the no_gold dialog, whose yes opens the gold
		// popup.
		assertSame(stage, popupButton(R.id.includeHint, 3));
		Activity gold = host.answer(Host.text(R.string.no_gold), BUTTON_POSITIVE);
		assertTrue(gold instanceof ActivityPopupGold);
		Host.screenshot(gold, "gold");
		assertSame(stage, host.tap(((ViewGroup) gold.findViewById(R.id.dynamicPopupButton)).getChildAt(0)));
		// Billing is not paid here, so the purchase ends in gold_error and the gold stays at 299.
		host.answer(Host.text(R.string.gold_error), BUTTON_POSITIVE);
		assertEquals("299", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));
	}

	@Test
	public void aPaidPackAddsItsGoldAndReopensTheChargePopup() throws Exception {
		host.launch();
		IabHelper.setPaid(true);
		Activity stage = host.tap(R.id.imageButton1);
		popupButton(R.id.includeAction, 0);
		host.answer(Host.text(R.string.no_gold), BUTTON_POSITIVE);
		// After a paid pack, the charge popup reopens on top. The shown gold reads 15000 after
		// pack 3, and pack 1 from the gold popup adds 2100 more.
		Activity charge = host.tap(((ViewGroup) host.top().findViewById(R.id.dynamicPopupButton)).getChildAt(3));
		assertTrue(charge instanceof ActivityPopupCharge);
		host.tap(R.id.imagePopupClose);
		assertEquals("15000", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));

		assertSame(stage, popupButton(R.id.includeGold, 1));
		assertEquals("17100", Host.digits(stage, R.id.includeGold, R.id.dynamicGold));
	}

	static SoundPool pool(WordSound sound) throws Exception {
		// Reads the private soundPool field by reflection, so its shadow can report which
		// resources were played.
		Field field = WordSound.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(sound);
	}

	@Test
	public void theSoundSettingIsKeptAndTheClicksFollowIt() throws Exception {
		ActivityIntro intro = (ActivityIntro) host.launch();
		Activity popup = host.tap(R.id.imageButton2);
		host.tap(R.id.imageOff);
		// Choosing off swaps the two option images, and the setting is saved as "sound" = false
		// when the popup closes.
		assertEquals("option_button_2_on", Host.image(popup.findViewById(R.id.imageOff)));
		assertEquals("option_button_1_off", Host.image(popup.findViewById(R.id.imageOn)));
		Host.screenshot(popup, "sound");
		assertSame(intro, host.tap(R.id.imagePopupClose));
		assertFalse(Host.prefs().getBoolean("sound", true));

		shadowOf(pool(intro.soundHandler)).clearPlayed();
		popup = host.tap(R.id.imageButton2);
		// With sound off, opening the popup plays no touch sound.
		assertFalse(shadowOf(pool(intro.soundHandler)).wasResourcePlayed(R.raw.touch));
		host.tap(R.id.imageOn);
		// Turning sound on plays touch through the popup's own handler. The intro's handler then
		// plays it on the next open, so the intro follows the new setting.
		assertTrue(shadowOf(pool(((ActivityPopupSound) popup).soundHandler)).wasResourcePlayed(R.raw.touch));
		host.tap(R.id.imagePopupClose);
		host.tap(R.id.imageButton2);
		assertTrue(shadowOf(pool(intro.soundHandler)).wasResourcePlayed(R.raw.touch));
	}

	@Test
	public void shareSavesThePlayScreenAndOpensAChooser() throws Exception {
		// Registers the jpeg extension so that a MIME lookup for it gives image/jpeg.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpeg", "image/jpeg");
		host.launch();
		host.openStage(0);
		host.tap(R.id.imageBoxShare);
		File capture = new File(Environment.getExternalStorageDirectory(), "quiz_capture.jpeg");
		byte[] jpeg = Files.readAllBytes(capture.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the capture is a real JPEG file.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The chooser is not one of the game's own screens, so Host records it in outside instead
		// of starting it.
		Intent chooser = host.outside.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(capture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A saved game on the last quiz of stage 3, played to the stage-clear screen's continue. */
	Activity clearThirdStage() throws Exception {
		host.launch();
		DatabaseHandlerLocal local = new DatabaseHandlerLocal(host.top());
		// The save points at stage 3's fifth quiz (play 4, quiz index in play4), so opening the
		// third stage resumes on the last quiz of that stage.
		int[] quizzes = local.getPlayIndex(3);
		local.close();
		Host.prefs().edit().putInt("stage", 3).putInt("play", 4).putInt("play4", quizzes[4]).commit();
		host.openStage(2);
		host.solve();
		host.tap(R.id.buttonContinue);
		return host.tap(R.id.buttonContinue);
	}

	@Test
	public void aReviewIsPaid500GoldOnReturnFromTheStore() throws Exception {
		Activity clearStage = clearThirdStage();
		assertTrue(clearStage instanceof ActivityClearStage);
		host.answer("리뷰를 작성하시면 보너스로 500G를 드립니다", BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.evsadex.gmword"), host.outside.get(0).getData());
		host.away(Duration.ofSeconds(60), null);
		// Coming back from the store pays the bonus once: 60 + 500 = 560.
		assertEquals("560", Host.digits(clearStage, R.id.includeGold, R.id.dynamicGold));
		// the screen goes off and on again under the alert: the bonus is not paid twice
		host.away(Duration.ZERO, null);
		assertEquals("560", Host.digits(clearStage, R.id.includeGold, R.id.dynamicGold));
		// The neutral button then closes the stage-clear screen, and "review" is saved as true.
		assertTrue(host.answer("500G가 지급되었습니다", BUTTON_NEUTRAL) instanceof ActivityStage);
		assertTrue(Host.prefs().getBoolean("review", false));
	}

	@Test
	public void noToTheReviewClosesTheScreen() throws Exception {
		clearThirdStage();
		assertTrue(host.answer("리뷰를 작성하시면 보너스로 500G를 드립니다", BUTTON_NEGATIVE) instanceof ActivityStage);
		// No closes the screen with the gold still at 60 and no store intent sent.
		assertEquals("60", Host.digits(host.top(), R.id.includeGold, R.id.dynamicGold));
		assertTrue(host.outside.isEmpty());
	}

	@Test
	public void yesWithNoStoreAppClosesTheScreenAndKeepsTheOffer() throws Exception {
		clearThirdStage();
		// With activity checking on, a start that nothing resolves fails, as on a device with no
		// store app. The screen closes, "review" stays false and the gold stays at 60.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(host.answer("리뷰를 작성하시면 보너스로 500G를 드립니다", BUTTON_POSITIVE) instanceof ActivityStage);
		assertFalse(Host.prefs().getBoolean("review", false));
		assertEquals("60", Host.digits(host.top(), R.id.includeGold, R.id.dynamicGold));
	}

	static void installCheat() {
		// Registers the package in the shadow package manager, where the game's check finds it.
		PackageInfo info = new PackageInfo();
		info.packageName = "org.aqua.gg.helper";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void aCheatAppStopsTheStart() throws Exception {
		installCheat();
		host.startLauncher();
		host.run(1000);
		// The logo screen stays on top and question.db is never written. Its neutral button then
		// finishes the logo, leaving the stack empty.
		assertTrue(host.top() instanceof ActivityLogo);
		assertFalse(new File(Host.DATABASES, "question.db").exists());
		host.answer("치트어플을 삭제해 주세요", BUTTON_NEUTRAL);
		assertTrue(host.stack.isEmpty());
	}

	@Test
	public void aCheatAppStopsThePlay() throws Exception {
		host.launch();
		installCheat();
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		// Installed after launch, the package is found on the play screen, which never builds
		// wordAnswer and returns to the stage list on the neutral button.
		assertEquals(null, play.wordAnswer);
		assertTrue(host.answer("치트어플을 삭제해 주세요", BUTTON_NEUTRAL) instanceof ActivityStage);
	}
}
