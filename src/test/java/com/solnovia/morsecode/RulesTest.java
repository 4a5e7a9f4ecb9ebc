/*
 * Checks three rules the exercises depend on: how initializePreferences grants daily hints from
 * the stored last-login day, how the letter and number switches decide which characters are
 * supported, and that the stats table reads back in alphabet order after rows are overwritten.
 * Each test uses the Robolectric application context and leaves the database and playback
 * singletons to tearDown.
 */
package com.solnovia.morsecode;

import android.content.Context;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.db.UserStatsDao;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the exercises rest on: daily hints, which characters are asked, and the order of the stats.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Closes and drops the cached database and clears the playback engine, so the next test
        // does not get the database opened for this test's application.
        TestSupport.resetStatics();
    }

    @Test
    public void laterDayAddsDailyHintsOnceAndSameDayAddsNone() {
        // The first start writes the defaults, 30 hints; the second call on the same day must
        // leave the count alone.
        Preferences.initializePreferences(context);
        assertEquals(30, Preferences.getInt(context, Preferences.HINT_PREF));
        Preferences.initializePreferences(context);
        assertEquals(30, Preferences.getInt(context, Preferences.HINT_PREF));

        Calendar c = Calendar.getInstance();
        // Written in the year-dayOfYear form with today's day number one year back, so only the
        // year part tells the two days apart.
        Preferences.setString(context, Preferences.LAST_LOGIN, (c.get(Calendar.YEAR) - 1) + "-" + c.get(Calendar.DAY_OF_YEAR));
        Preferences.setInt(context, Preferences.HINT_PREF, 2);
        Preferences.initializePreferences(context);
        // A later day adds ten hints, so 2 becomes 12; the repeat start just below must not add
        // them again.
        assertEquals(12, Preferences.getInt(context, Preferences.HINT_PREF));
        Preferences.initializePreferences(context);
        assertEquals(12, Preferences.getInt(context, Preferences.HINT_PREF));
        // Settings changed since the first run survive a later start.
        assertEquals(440, Preferences.getInt(context, Preferences.FREQUENCY));
    }

    @Test
    public void supportedCharactersFollowLetterAndNumberSettings() {
        Preferences.initializePreferences(context);
        // By default only letters are asked: Q passes and the digit 7 does not.
        assertTrue(Preferences.isSupportedLetter(context, "Q"));
        assertFalse(Preferences.isSupportedLetter(context, "7"));
        Preferences.setBoolean(context, Preferences.LETTERS_SELECTED, false);
        Preferences.setBoolean(context, Preferences.NUMBERS_SELECTED, true);
        // With letters off and numbers on, the lowercase q is turned down and 7 is accepted.
        assertFalse(Preferences.isSupportedLetter(context, "q"));
        assertTrue(Preferences.isSupportedLetter(context, "7"));
    }

    @Test
    public void statsStayInAlphabetOrderAfterRowsAreReplaced() {
        // No rows are inserted first, so the table already holds a row per character once the
        // database opens.
        UserStatsDao dao = AppDatabase.getInstance(context).userStatsDataAccess();
        UserStats[] stats = dao.getAllUserStats();
        stats[0].correctGuesses = 4;
        stats[35].wrongGuesses = 2;
        // Rows go back last-first; the read below must still come back in alphabet order, not
        // insertion order.
        dao.insertAll(stats[35], stats[0]);

        UserStats[] again = dao.getAllUserStats();
        StringBuilder order = new StringBuilder();
        for (UserStats row : again) order.append(row.letter);
        assertEquals(Translator.getAlphabet(), order.toString());
        // Row 0 is the letter A, so its new correct count is also found by letter.
        assertEquals(4, dao.getUserStatsForLetter("A").correctGuesses);
        assertEquals(2, again[35].wrongGuesses);
        // A row not written here still has a probability in the 1 to 10 range.
        assertTrue(again[10].probability >= 1.0 && again[10].probability <= 10.0);
    }
}
