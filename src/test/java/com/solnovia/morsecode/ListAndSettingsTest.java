/*
 * Drives the character list and the settings screen under Robolectric, opening each from the
 * intent the main menu's button sends. Before a screen is built, answered writes known counts
 * straight into the stats DAO, so the list's rows and the score reset have fixed numbers to show
 * or clear. setUp registers the shared AudioTap by hand, since it is not a rule here, so the
 * settings tone preview can be heard. tearDown removes the tap, restores the default locale that
 * the list test changes, and resets static state between tests.
 */
package com.solnovia.morsecode;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.db.UserStatsDao;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The character list (ListActivity) and the settings (SettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class ListAndSettingsTest {

    /**
     * Shared with PlaybackEngineTest; here it only serves the settings tone preview, whose pitch
     * and end it checks.
     */
    private final PlaybackEngineTest.AudioTap tap = new PlaybackEngineTest.AudioTap();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Saved so tearDown can undo the list test's switch to German.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity main;
    private UserStatsDao stats;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(tap);
        // Built first so its buttons can launch the screens under test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        stats = AppDatabase.getInstance(app).userStatsDataAccess();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        TestSupport.resetStatics();
        ShadowAudioTrack.removeAudioDataListener(tap);
    }

    @Test
    public void listShowsEveryCharacterWithCodeCountsAndRingsAndTheStatsSwitchIsKept() {
        // The expected ring texts below use a dot, so the percentage formatting must not follow
        // the default locale.
        Locale.setDefault(Locale.GERMANY); // prints 33,3
        // A with 3 right and 1 wrong gives 3/4 = 75.0% and 25.0%; 9 with 1 right and 2 wrong gives
        // 33.3% and 66.7%.
        answered("A", 3, 1);
        answered("9", 1, 2);
        main.findViewById(R.id.list_or_tree_button).performClick();
        ListView list = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.list_view);
        Adapter adapter = list.getAdapter();
        StringBuilder characters = new StringBuilder();
        // Inflating every position from scratch reads the order the adapter gives: letters A to Z,
        // then digits 0 to 9.
        for (int i = 0; i < adapter.getCount(); i++) {
            characters.append(text(adapter.getView(i, null, list), R.id.character_text_view));
        }
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", characters.toString());

        View a = adapter.getView(0, null, list);
        assertRow(a, ". -", "3", "1", "75.0%", "25.0%");
        assertEquals(180, ring(a, R.id.incorrect_percentage_progress_bar).getStartingDegree());
        // B has no answers yet, and both rings read 0.0% rather than failing on a zero total.
        assertRow(adapter.getView(1, null, list), "- . . .", "0", "0", "0.0%", "0.0%");
        // Position 35 is 9, since 0 sits at 26 after the 26 letters; passing A's row as the
        // convertView makes the adapter bind into it.
        View nine = adapter.getView(35, a, list);
        assertSame(a, nine); // a scrolled-off row is bound again, not a new one inflated
        assertRow(nine, "- - - - .", "1", "2", "33.3%", "66.7%");
        assertEquals(View.VISIBLE, ring(nine, R.id.correct_percentage_progress_bar).getVisibility());

        // The checkbox sits in the list's parent layout, not in a row.
        CheckBox showStats = ((View) list.getParent()).findViewById(R.id.show_stats_checkbox);
        assertTrue(showStats.isChecked());
        // Unchecking hides the rings and counts of rows already bound, not only of rows bound
        // later.
        showStats.performClick();
        assertEquals(View.GONE, ring(nine, R.id.correct_percentage_progress_bar).getVisibility());
        assertEquals(View.GONE, nine.findViewById(R.id.incorrect_stats_number_text_view).getVisibility());

        // A second list built without an intent reads the unchecked state back, so the choice is
        // stored, and its new rows are bound hidden too.
        ListView again = Robolectric.buildActivity(ListActivity.class).setup().get().findViewById(R.id.list_view);
        CheckBox kept = ((View) again.getParent()).findViewById(R.id.show_stats_checkbox);
        assertFalse(kept.isChecked());
        View row = again.getAdapter().getView(0, null, again);
        assertEquals(View.GONE, row.findViewById(R.id.correct_stats_number_text_view).getVisibility());
    }

    @Test
    public void settingsKeepOneCharacterSetPreviewTheToneSaveOnLeavingAndResetScore() throws Exception {
        main.findViewById(R.id.settings_button_main_menu).performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        View root = settings.getWindow().getDecorView();
        CheckBox letters = settings.findViewById(R.id.letters_check_box);
        CheckBox numbers = settings.findViewById(R.id.numbers_check_box);
        CheckBox smartPick = settings.findViewById(R.id.smart_pick_check_box);
        SeekBar unit = settings.findViewById(R.id.unit_speed_seek_bar);
        SeekBar freq = settings.findViewById(R.id.freq_seek_bar);
        // Defaults before any change; 12 wpm is 1200 / 100 ms, the usual words-per-minute rule for
        // a unit length.
        assertEquals("100 ms | 12 wpm", text(root, R.id.unit_seek_value_text_view));
        assertEquals("440 Hz", text(root, R.id.freq_value_text_view));

        // Turning off the only selected set is refused with a toast, so at least one of letters
        // and numbers stays on.
        letters.performClick(); // the last set left on stays on
        assertTrue(letters.isChecked());
        assertEquals(app.getString(R.string.character_types_invalid), ShadowToast.getTextOfLatestToast());
        // With numbers turned on first, letters can then go off.
        numbers.performClick();
        letters.performClick();
        smartPick.performClick();
        assertFalse(letters.isChecked());
        assertTrue(numbers.isChecked());
        assertFalse(smartPick.isChecked());

        // These are seek positions, not raw values: 22 maps to 50 ms (1200 / 50 = 24 wpm) and 6
        // maps to 740 Hz.
        unit.setProgress(22);
        freq.setProgress(6);
        assertEquals("50 ms | 24 wpm", text(root, R.id.unit_seek_value_text_view));
        assertEquals("740 Hz", text(root, R.id.freq_value_text_view));
        // Letting go of the frequency bar plays a preview: the bar is locked while the tone sounds
        // at 740 Hz, and after 50 ms of main-looper time the tone stops and the bar unlocks.
        shadowOf(freq).getOnSeekBarChangeListener().onStopTrackingTouch(freq);
        assertFalse(freq.isEnabled());
        tap.assertTone(740);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        tap.assertSilent();
        assertTrue(freq.isEnabled());

        // Pausing saves both the seek positions and the values they map to; resume brings the
        // screen back for the reset.
        controller.pause();
        assertFalse(Preferences.getBoolean(app, "lettersSelectedState"));
        assertTrue(Preferences.getBoolean(app, "numbersSelectedState"));
        assertFalse(Preferences.getBoolean(app, "probabilitySelectedState"));
        assertEquals(22, Preferences.getInt(app, "unitSpeedState"));
        assertEquals(6, Preferences.getInt(app, "freqState"));
        assertEquals(50, Preferences.getInt(app, "UNIT_SPEED"));
        assertEquals(740, Preferences.getInt(app, "FREQUENCY"));
        controller.resume();

        // Q gets counts and a probability of 7 so the reset has something to undo.
        answered("Q", 4, 2);
        settings.findViewById(R.id.reset_score_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling the main looper after confirming lets posted work finish before the dialog, toast
        // and rows are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.reset_score_toast), ShadowToast.getTextOfLatestToast());
        UserStats[] all = stats.getAllUserStats();
        // All 36 characters keep a row, with both counts zeroed and the probability back to its
        // initial value.
        assertEquals(36, all.length);
        for (UserStats row : all) {
            assertEquals(row.letter, 0, row.correctGuesses + row.wrongGuesses);
            assertEquals(UserStats.INITIAL_PROBABILITY, row.probability, 0);
        }
    }

    /**
     * Reads a character's stored row, sets its counts and a probability of 7, and writes it back
     * with insertAll; the list test shows the new counts replace the old ones.
     */
    private void answered(String letter, int correct, int wrong) {
        UserStats row = stats.getUserStatsForLetter(letter);
        row.correctGuesses = correct;
        row.wrongGuesses = wrong;
        row.probability = 7;
        stats.insertAll(row);
    }

    /**
     * Checks the code, both counts and both ring labels of one list row.
     */
    private static void assertRow(View row, String code, String correct, String wrong,
                                  String correctRing, String wrongRing) {
        assertEquals(code, text(row, R.id.code_text_view));
        assertEquals(correct, text(row, R.id.correct_stats_number_text_view));
        assertEquals(wrong, text(row, R.id.incorrect_stats_number_text_view));
        assertEquals(correctRing, ring(row, R.id.correct_percentage_progress_bar).getText());
        assertEquals(wrongRing, ring(row, R.id.incorrect_percentage_progress_bar).getText());
    }

    private static DonutProgress ring(View row, int id) {
        return row.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
