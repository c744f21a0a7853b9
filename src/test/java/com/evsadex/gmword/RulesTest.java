/*
 * Checks the game rules by driving WordPlay, WordStatus and WordAnswer directly under Robolectric:
 * the tile shuffle, meter refill and spending, gold charges, level-ups, gold packs, saved status
 * and the hints on a live ActivityPlay. Each status test builds a fresh WordStatus through
 * status(), so values come from load() before the test overwrites them. Gold sits in hash and
 * levels in actionLevel and hintLevel, each counted up from baxis. The hint test needs
 * Host.install and launch first, then openStage, since hints act on the views of a real stage.
 */
package com.evsadex.gmword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules the jobs rest on: the shuffle, the hints' checks, the meters and the gold. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Gold and levels are counted up from this value, so the tests write baxis + n.
	 */
	static final int baxis = WordStatus.baxis;

	/**
	 * Builds a set-up Activity and calls load(), so each call yields the status a fresh start
	 * would read back; the save test calls it twice for this reason.
	 */
	static WordStatus status() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WordStatus status = new WordStatus(activity, new Handler(), false);
		status.load();
		return status;
	}

	@Test
	public void theShuffleKeepsTheAnswersLettersInPlace() {
		WordPlay play = new WordPlay();
		String sample = "가나다라마바사아자차카타";
		play.setData("나차", sample);
		String shuffled = play.getSample();
		// The answer letters sit at positions 1 and 9 before the shuffle and must stay there,
		// while the sorted comparison shows the shuffle only reorders letters.
		assertEquals('나', shuffled.charAt(1));
		assertEquals('차', shuffled.charAt(9));
		char[] before = sample.toCharArray();
		char[] after = shuffled.toCharArray();
		Arrays.sort(before);
		Arrays.sort(after);
		assertEquals(new String(before), new String(after));
	}

	@Test
	public void metersRefillAtTheirLevelsRateUpTo100() {
		WordStatus status = status();
		status.action = 0;
		status.hint = 0;
		status.actionLevel = baxis + 2;
		status.hintLevel = baxis + 3;
		// At level baxis+2, 300 seconds gives 50, so the meter fills in 600 seconds; at baxis+3
		// the hint meter gains 5 per 180 seconds, so 300 * 5 / 180 is about 8.33.
		status.update(300);
		assertEquals(50, status.action, 0.01);
		assertEquals(300 * 5 / 180f, status.hint, 0.01);
		// 100000 seconds would overshoot, but both meters stop at 100.
		status.update(100000);
		assertEquals(100, status.action, 0);
		assertEquals(100, status.hint, 0);
	}

	@Test
	public void aMoveOrHintNeedsItsWholeCostAndSpendingStopsAtZero() {
		WordStatus status = status();
		status.action = 3;
		status.hint = 69.9f;
		assertTrue(status.checkAction());
		assertTrue(status.checkHintRemove());
		// A hint meter of 69.9 pays for a removal but not for a show, so a show costs more than
		// 69.9.
		assertFalse(status.checkHintShow());
		status.useAction();
		// Action 3 paid for one move but what is left no longer covers another.
		assertFalse(status.checkAction());
		status.hint = 5;
		assertFalse(status.checkHintRemove());
		// 5 is below the removal cost, yet spending still brings the meter to 0 and not below.
		status.useHintRemove();
		assertEquals(0, status.hint, 0);
	}

	@Test
	public void aRefillCosts300GoldAndOnlyForAMeterNotFull() {
		WordStatus status = status();
		status.hash = baxis + 299;
		status.action = 50;
		// 299 is one short of the 300 a refill costs.
		assertFalse(status.chargeAction());
		status.hash = baxis + 300;
		// The hint meter was left as loaded; the call fails and the next line shows no gold was
		// taken.
		assertFalse(status.chargeHint());
		assertEquals(baxis + 300, status.hash);
		assertTrue(status.chargeAction());
		assertEquals(100, status.action, 0);
		assertEquals(baxis, status.hash);
	}

	@Test
	public void levelsCost500Then1000Then2000AndStopAtTheTop() {
		WordStatus status = status();
		status.hash = baxis + 499;
		status.levelUpHint();
		assertEquals(baxis, status.hintLevel);
		status.hash = baxis + 5000;
		// 500, 1000 and 2000 spend 3500 of the 5000 and reach hintLevelMax; the fourth call takes
		// nothing, leaving 1500.
		for (int i = 0; i < 4; i++) status.levelUpHint();
		assertEquals(WordStatus.hintLevelMax, status.hintLevel);
		assertEquals(baxis + 1500, status.hash);
	}

	@Test
	public void goldPacksAddTheirGold() {
		WordStatus status = status();
		int[] items = { WordStatus.PURCHASE_GOLD1, WordStatus.PURCHASE_GOLD2, WordStatus.PURCHASE_GOLD3, WordStatus.PURCHASE_GOLD4, 0 };
		// Totals after each pack, so packs add 1000, 2100, 5500 and 15000, and item 0 adds
		// nothing.
		int[] gold = { 1000, 3100, 8600, 23600, 23600 };
		for (int i = 0; i < items.length; i++) {
			status.purchaseGold(items[i]);
			assertEquals(baxis + gold[i], status.hash);
		}
	}

	@Test
	public void theSavedStatusComesBackWithTheTimeAwayAndAfterARestart() {
		WordStatus status = status();
		status.action = 10;
		status.hint = 10;
		status.hash = baxis + 1234;
		status.save();
		// The second load sees 360 seconds away: action gains 10 at the loaded level and hint
		// gains 360 / 864.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(360));
		WordStatus later = status();
		assertEquals(20, later.action, 0.01);
		assertEquals(10 + 360 / 864f, later.hint, 0.01);
		assertEquals(baxis + 1234, later.hash);

		// saved before the device restarted: the time since the restart counts
		Host.prefs().edit().putLong("time", SystemClock.elapsedRealtime() + 1000000).putFloat("action", 10).commit();
		// A saved time later than the current elapsedRealtime marks a save from before a restart,
		// so only the time since boot counts, at 1 per 36 seconds.
		assertEquals(10 + SystemClock.elapsedRealtime() / 1000 / 36f, status().action, 0.05);
	}

	static int wrongTile(WordAnswer answer) {
		// The first sample tile whose letter is not in the answer; the loop has no bound, so it
		// needs a sample holding such a tile.
		for (int k = 0; ; k++) if (!answer.sAnswer.contains(answer.aSample.get(k))) return k;
	}

	@Test
	public void hintsCheckTheSlotsAndTilesTheyChange() throws Exception {
		Host.install(true);
		Host host = new Host();
		host.launch();
		ActivityPlay play = (ActivityPlay) host.openStage(0);
		WordAnswer answer = play.wordAnswer;

		// a wrong letter in the only slot left is swapped for the right one, which completes the answer
		host.tap(play.findViewById(answer.makeId("letter", wrongTile(answer))));
		host.solve();
		// The answer still holds the wrong letter, so the stage is not cleared.
		assertTrue(host.top() instanceof ActivityPlay);
		answer.hintShow();
		// Running the clock lets the hint's swap finish and clear the stage.
		host.run(1000);
		assertTrue(host.tap(R.id.buttonContinue) instanceof ActivityPlay);

		// removing the tile that sits in a slot takes it out of the slot first
		answer = play.wordAnswer;
		int wrong = wrongTile(answer);
		host.tap(play.findViewById(answer.makeId("letter", wrong)));
		// A full meter lets every hintRemove pay.
		play.statusHandler.hint = 100;
		while (answer.aSampleStatus[wrong] != WordAnswer.REMOVE) answer.hintRemove();
		host.run(500);
		assertEquals(WordAnswer.NO_INPUT, (int) answer.aInput.get(0));
		assertEquals(0, answer.countPush);
		assertEquals(View.INVISIBLE, play.findViewById(answer.makeId("letter", wrong)).getVisibility());

		// a repeated letter: the copy already in its right slot stays, the other copy fills the last slot
		answer.setGame("기러아기파다토카소보나방", "기러기", true);
		// Tiles 0 and 1 put 기 and 러 in their right slots, leaving the last slot empty.
		host.tap(play.findViewById(answer.makeId("letter", 0)));
		host.tap(play.findViewById(answer.makeId("letter", 1)));
		play.statusHandler.hint = 100;
		answer.hintShow();
		assertTrue(host.run(1000) instanceof ActivityClear);
		// The hint took tile 3, the other 기, and left tile 0 where it was.
		assertEquals(Arrays.asList(0, 1, 3), answer.aInput);
	}
}
