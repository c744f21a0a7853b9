/*
 * Plays the shipped data through the launcher on a fresh install with the expansion file in place,
 * with Host doing taps, looper time and the activity stack. The tests cover the stage list, the
 * play screen's pictures and tiles, tile moves and their action cost, right and wrong answers,
 * stage clear, replay and the status bar's refill over time. Expected answers are read from the
 * databases through quiz() rather than written into the tests, so they follow whatever data ships.
 */
package com.evsadex.gmword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Playing a stage from the launcher, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	Host host = new Host();

	@Before
	public void start() throws Exception {
		Host.install(true);
		host.launch();
	}

	/** The quiz that local.db gives for a stage's slot. */
	WordPlay quiz(int stage, int slot) {
		// local.db maps a stage's slot to a quiz index, and the quiz itself is then read through
		// DatabaseHandler. Each handler is closed before the next one opens, with the top activity
		// as the Context.
		DatabaseHandlerLocal local = new DatabaseHandlerLocal(host.top());
		int idx = local.getPlayIndex(stage)[slot];
		local.close();
		DatabaseHandler handler = new DatabaseHandler(host.top());
		WordPlay play = handler.getPlayInfo(idx);
		handler.close();
		return play;
	}

	@Test
	public void stageListOpensStagesUpToTheSavedOne() throws Exception {
		Activity stage = host.tap(R.id.imageButton1);
		LinearLayout list = (LinearLayout) stage.findViewById(R.id.dynamicStage);
		// On a fresh install there are five stage buttons. The first shows the digits 0 and 1, and
		// the fourth shows the lock background and a lock digit 4.
		assertEquals(5, list.getChildCount());
		assertEquals("stage_number0", Host.image(list.getChildAt(0).findViewById(R.id.imageNumber0)));
		assertEquals("stage_number1", Host.image(list.getChildAt(0).findViewById(R.id.imageNumber1)));
		assertEquals("stage_button_lock", Host.image(list.getChildAt(3).findViewById(R.id.imageBackground)));
		assertEquals("stage_lock_number4", Host.image(list.getChildAt(3).findViewById(R.id.imageNumber1)));
		Host.screenshot(stage, "stages");

		// The second stage lies past the saved stage on a fresh install, so tapping it starts
		// nothing and the same list stays on top.
		assertSame(stage, host.tap(list.getChildAt(1)));
		assertTrue(host.tap(list.getChildAt(0)) instanceof ActivityPlay);
	}

	@Test
	public void playShowsPicturesSlotsAndTilesAndEnlargesAPicture() throws Exception {
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		WordPlay quiz = quiz(1, 0);
		assertEquals(quiz.getAnswer(), play.wordAnswer.sAnswer);
		// a slot per letter, with a gap between two
		assertEquals(2 * quiz.getAnswer().length() - 1, ((LinearLayout) play.findViewById(R.id.dynamic)).getChildCount());
		// There are twelve tiles, and tile i shows character i of the sample string.
		for (int i = 0; i < 12; i++) {
			TextView letter = (TextView) play.findViewById(play.wordAnswer.makeId("letter", i)).findViewById(R.id.textLetter);
			assertEquals(quiz.getSample().substring(i, i + 1), letter.getText().toString());
		}
		ZipFile obb = new ZipFile("src/main/obb/" + Host.OBB);
		for (int i = 0; i < 4; i++) {
			// Each of the four pictures is decoded from the entry bitmap/<name> in the obb zip and
			// compared by a single pixel with the bitmap the ImageView holds.
			int color = BitmapFactory.decodeStream(obb.getInputStream(obb.getEntry("bitmap/" + quiz.getImage()[i]))).getPixel(0, 0);
			ImageView picture = (ImageView) play.findViewById(play.getImageViewId(i));
			assertEquals(color, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5));
		}
		obb.close();

		View enlarged = play.findViewById(R.id.imageShow);
		host.tap(play.getImageButtonId(3));
		host.run(500);
		assertEquals(View.VISIBLE, enlarged.getVisibility());
		// scaledImage holds the index of the enlarged picture and goes back to -1 once the
		// enlargement is tapped away.
		assertEquals(3, play.scaledImage);
		Host.screenshot(play, "enlarged");
		host.tap(enlarged);
		assertEquals(View.INVISIBLE, enlarged.getVisibility());
		assertEquals(-1, play.scaledImage);
	}

	@Test
	public void aTileGoesIntoTheFirstFreeSlotForThreeActionPointsAndBack() throws Exception {
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		WordAnswer answer = play.wordAnswer;
		// The tile chosen carries the answer's second letter, yet it lands in slot 0, the first
		// free one, whose text view is idBaseInputText.
		int tile = answer.aSample.indexOf(answer.sAnswer.substring(1, 2));
		host.tap(play.findViewById(answer.makeId("letter", tile)));
		TextView slot = (TextView) play.findViewById(WordAnswer.idBaseInputText);
		assertEquals(answer.sAnswer.substring(1, 2), slot.getText().toString());
		assertEquals("play_input_push", Host.image(play.findViewById(WordAnswer.idBaseInputImage)));
		assertEquals(View.INVISIBLE, play.findViewById(answer.makeId("letter", tile)).getVisibility());
		// The action meter starts at 100 on a fresh install and one tile costs 3, so it shows 97.
		assertEquals("97", Host.digits(play, R.id.includeAction, R.id.dynamicAction));
		Host.screenshot(play, "tile");

		// Tapping a filled slot undoes the move: the slot text becomes a space, the tile shows
		// again and aInput[0] goes back to NO_INPUT.
		host.tap(play.findViewById(WordAnswer.idBaseInputImage));
		assertEquals(" ", slot.getText().toString());
		assertEquals(View.VISIBLE, play.findViewById(answer.makeId("letter", tile)).getVisibility());
		assertEquals(WordAnswer.NO_INPUT, (int) answer.aInput.get(0));
	}

	@Test
	public void aRightAnswerGivesTenGoldAndContinuesWithTheNextQuiz() throws Exception {
		host.openStage(0);
		// solve puts a matching unpushed tile into each empty slot. The last one completes the
		// word, and the clear screen is on top after the final run.
		Activity clear = host.solve();
		assertTrue(clear instanceof ActivityClear);
		// The clear screen lays the answer out like the play screen, with 2n-1 children, for
		// example 7 for a four-letter word.
		assertEquals(quiz(1, 0).getAnswer().length() * 2 - 1, ((LinearLayout) clear.findViewById(R.id.dynamic)).getChildCount());
		assertEquals("10", Host.digits(clear, R.id.includeGold, R.id.dynamicGold));
		Host.screenshot(clear, "clear");

		ActivityPlay play = (ActivityPlay) host.tap(R.id.buttonContinue);
		// Continue moves on to slot 1 of stage 1.
		assertEquals(quiz(1, 1).getAnswer(), play.wordAnswer.sAnswer);
	}

	@Test
	public void aWrongAnswerShowsTheWrongImageThenGoesBack() throws Exception {
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		WordAnswer answer = play.wordAnswer;
		int filled = 0;
		// Only tiles whose letter is absent from the answer are used, so the filled word is wrong
		// in any order. This needs at least as many such tiles among the twelve as the answer has
		// letters.
		for (int k = 0; filled < answer.sAnswer.length(); k++) {
			if (answer.sAnswer.contains(answer.aSample.get(k))) continue;
			host.tap(play.findViewById(answer.makeId("letter", k)));
			filled++;
		}
		assertEquals("play_input_wrong", Host.image(play.findViewById(WordAnswer.idBaseInputImage)));
		Host.screenshot(play, "wrong");
		// After a second of looper time the same play screen remains, and slot 0 goes from the
		// wrong image back to the pushed one.
		assertSame(play, host.run(1000));
		assertEquals("play_input_push", Host.image(play.findViewById(WordAnswer.idBaseInputImage)));
	}

	@Test
	public void tooFewActionPointsOfferTheChargePopup() throws Exception {
		// Two action points is below the cost of one tile (3), so the tap leaves slot 0 empty and
		// the no_action dialog appears instead.
		Host.prefs().edit().putFloat("action", 2).commit();
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		host.tap(play.findViewById(play.wordAnswer.makeId("letter", 0)));
		assertEquals(WordAnswer.NO_INPUT, (int) play.wordAnswer.aInput.get(0));
		assertTrue(host.answer(Host.text(R.string.no_action), android.content.DialogInterface.BUTTON_POSITIVE) instanceof ActivityPopupCharge);
	}

	/** Plays the stage's five quizzes; returns the stage-clear screen. */
	Activity clearStage() {
		// The first solve, then four continue-and-solve rounds, make five quizzes. The continue on
		// the fifth clear screen leads to the stage-clear screen.
		host.solve();
		for (int i = 1; i < 5; i++) {
			host.tap(R.id.buttonContinue);
			host.solve();
		}
		return host.tap(R.id.buttonContinue);
	}

	@Test
	public void theFifthQuizClearsTheStageAndOpensTheNext() throws Exception {
		host.openStage(0);
		// The hint meter is lowered to 20 beforehand, and the stage-clear screen still shows 100.
		Host.prefs().edit().putFloat("hint", 20).commit();
		Activity clearStage = clearStage();
		assertTrue(clearStage instanceof ActivityClearStage);
		// 5 quizzes of 10 gold, and 50 for the stage
		assertEquals("100", Host.digits(clearStage, R.id.includeGold, R.id.dynamicGold));
		assertEquals("100", Host.digits(clearStage, R.id.includeAction, R.id.dynamicAction));
		assertEquals("100", Host.digits(clearStage, R.id.includeHint, R.id.dynamicHint));
		Host.screenshot(clearStage, "clearstage");

		Activity stage = host.tap(R.id.buttonContinue);
		assertTrue(stage instanceof ActivityStage);
		LinearLayout list = (LinearLayout) stage.findViewById(R.id.dynamicStage);
		// Stage 2 now shows its plain digit, stage 3 is still locked, and stage 2 opens at its
		// slot 0.
		assertEquals("stage_number2", Host.image(list.getChildAt(1).findViewById(R.id.imageNumber1)));
		assertEquals("stage_lock_number3", Host.image(list.getChildAt(2).findViewById(R.id.imageNumber1)));
		ActivityPlay play = (ActivityPlay) host.tap(list.getChildAt(1));
		assertEquals(quiz(2, 0).getAnswer(), play.wordAnswer.sAnswer);
	}

	@Test
	public void aClearedStageCanBePlayedAgainWithoutGold() throws Exception {
		host.openStage(0);
		clearStage();
		Activity stage = host.tap(R.id.buttonContinue);
		host.tap(((LinearLayout) stage.findViewById(R.id.dynamicStage)).getChildAt(0));
		// A replay runs through the same five quizzes in order, with remained counting 4, 3, 2, 1,
		// 0. The gold image is clear_text0 and the gold total stays at 100 throughout.
		for (int i = 0; i < 5; i++) {
			ActivityPlay play = (ActivityPlay) host.top();
			assertEquals(quiz(1, i).getAnswer(), play.wordAnswer.sAnswer);
			Activity clear = host.solve();
			assertEquals(4 - i, ((ActivityClear) clear).remained);
			assertEquals("clear_text0", Host.image(clear.findViewById(R.id.imageGold)));
			assertEquals("100", Host.digits(clear, R.id.includeGold, R.id.dynamicGold));
			host.tap(R.id.buttonContinue);
		}
		assertTrue(host.top() instanceof ActivityStage);
		// Replaying stage 1 does not move the saved stage past 2.
		assertEquals(2, Host.prefs().getInt("stage", 0));
	}

	@Test
	public void theStatusBarRefillsWithTimeAndOpensThePopups() throws Exception {
		Host.prefs().edit().putFloat("action", 50).putFloat("hint", 50).commit();
		Activity stage = host.tap(R.id.imageButton1);
		// one action point in 36 s, one hint point in 864 s
		host.run(36000);
		// After 36 s only the action meter moves, 50 to 51.
		assertEquals("51", Host.digits(stage, R.id.includeAction, R.id.dynamicAction));
		assertEquals("50", Host.digits(stage, R.id.includeHint, R.id.dynamicHint));
		// While the app is away for 864 s, the action meter gains 864 / 36 = 24 more (51 to 75)
		// and the hint meter gains its first point (50 to 51).
		host.away(Duration.ofSeconds(864), null);
		assertEquals("75", Host.digits(stage, R.id.includeAction, R.id.dynamicAction));
		assertEquals("51", Host.digits(stage, R.id.includeHint, R.id.dynamicHint));

		// Each part of the status bar opens its popup, and each close returns to the same stage
		// list, which is not finishing.
		assertTrue(host.tap(R.id.includeAction) instanceof ActivityPopupCharge);
		host.tap(R.id.imagePopupClose);
		assertTrue(host.tap(R.id.includeHint) instanceof ActivityPopupCharge);
		host.tap(R.id.imagePopupClose);
		assertTrue(host.tap(R.id.includeGold) instanceof ActivityPopupGold);
		host.tap(R.id.imagePopupClose);
		assertSame(stage, host.top());
		assertFalse(stage.isFinishing());
	}
}
