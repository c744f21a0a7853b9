/*
 * Checks what the start through ActivityLogo leaves on disk: the copied question database, the
 * local database with its stages, and the saved database version. Each test installs afresh,
 * launches through Host, then reads the files, the local stages and the preferences. The later
 * tests change that state between two launches, by lowering the saved version or deleting a
 * question row, to see what the second start redoes.
 */
package com.evsadex.gmword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start through ActivityLogo: databases, stages and the saved version. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The copy of the question database that the start writes into Host.DATABASES.
	 */
	static final File QUESTION_DB = new File(Host.DATABASES, "question.db");

	static byte[] asset() throws Exception {
		// The packaged source of that copy; tests compare it byte for byte with QUESTION_DB.
		return Files.readAllBytes(new File("src/main/assets/question.db.png").toPath());
	}

	static int lastStage() {
		// A new handler each time, closed after use, so each call reads what the latest start
		// wrote.
		DatabaseHandlerLocal local = new DatabaseHandlerLocal(RuntimeEnvironment.getApplication());
		int last = local.getLastStage();
		local.close();
		return last;
	}

	@Test
	public void aFreshInstallEndsOnTheIntroWithTheStagesWritten() throws Exception {
		Host.install(true);
		assertTrue(new Host().launch() instanceof ActivityIntro);
		assertArrayEquals(asset(), Files.readAllBytes(QUESTION_DB.toPath()));
		assertTrue(new File(Host.DATABASES, "local.db").isFile());
		// 19, 2 and 4 quizzes of levels 1 to 3: 3 easy stages and 2 regular ones, no quiz twice
		assertEquals(5, lastStage());
		DatabaseHandlerLocal local = new DatabaseHandlerLocal(RuntimeEnvironment.getApplication());
		Set<Integer> quizzes = new HashSet<Integer>();
		for (int stage = 1; stage <= 5; stage++) {
			for (int idx : local.getPlayIndex(stage)) quizzes.add(idx);
		}
		local.close();
		// 25 distinct indices over stages 1 to 5 means no quiz was written into two stages.
		assertEquals(25, quizzes.size());
		assertEquals(1, Host.prefs().getInt(ActivityLogo.sPrefDBVersion, 0));
	}

	@Test
	public void aSecondStartAfterLoweringTheVersionAddsStagesAfterTheExistingOnes() throws Exception {
		Host.install(true);
		new Host().launch();
		// With the version lowered to 0, the next start writes stages again, adding stages 6 to 10
		// after the first five, and stores version 1.
		Host.prefs().edit().putInt(ActivityLogo.sPrefDBVersion, 0).commit();
		assertTrue(new Host().launch() instanceof ActivityIntro);
		assertEquals(10, lastStage());
		assertEquals(1, Host.prefs().getInt(ActivityLogo.sPrefDBVersion, 0));
	}

	@Test
	public void aQuestionDatabaseOfAnotherRowCountIsCopiedAgain() throws Exception {
		Host.install(true);
		new Host().launch();
		// the copy of an older game: one quiz fewer
		SQLiteDatabase db = SQLiteDatabase.openDatabase(QUESTION_DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting row 25 makes the copy's row count differ from the packaged database.
		db.delete("tPlay", "idx = ?", new String[] { "25" });
		db.close();
		assertTrue(new Host().launch() instanceof ActivityIntro);
		assertArrayEquals(asset(), Files.readAllBytes(QUESTION_DB.toPath()));
		// The version still matches, so no stages are added and the count stays at 5.
		assertEquals(5, lastStage());
	}
}
