/*
 * Plays the recognize-the-sound exercise end to end. start writes a fast unit speed and the
 * character set to preferences, then opens PlayActivity through the main menu's button. Each round
 * waits in awaitLetterPlayed, which advances the main looper past the delay and then watches the
 * AudioTap until the tone stops. revealAnswer spends hints to find which of the six buttons is
 * right. Scores are read from the score text, and stats are checked in the database only after the
 * activity is destroyed.
 */
package com.solnovia.morsecode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recognize the sound (PlayActivity with RecognizeSoundFragment). */
@RunWith(RobolectricTestRunner.class)
public class RecognizeSoundTest {

    /**
     * The six answer buttons, searched in this order.
     */
    private static final int[] BUTTONS = {R.id.button0_guess_letter, R.id.button1_guess_letter,
            R.id.button2_guess_letter, R.id.button3_guess_letter, R.id.button4_guess_letter,
            R.id.button5_guess_letter};

    @Rule
    public final PlaybackEngineTest.AudioTap tap = new PlaybackEngineTest.AudioTap();
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayActivity> controller;
    private PlayActivity play;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void playedLetterIsPickedAsCodeScoredAndSaved() throws Exception {
        start(false);
        awaitLetterPlayed(0);
        // After a right answer the score reads 1 - 0 - 1 and after a wrong one 0 - 1 - 1, so the
        // first number counts right answers, the second wrong ones and the third all answers.
        assertEquals("0 - 0 - 0", text(R.id.score_view_stats));
        Button right = revealAnswer();
        String letter = right.getText().toString();
        assertTrue(letter.matches("[A-Z]"));

        play.findViewById(R.id.settings_button_stats).performClick(); // show codes
        // Switching to codes relabels all six buttons, and the right one then shows the played
        // letter's code.
        for (int id : BUTTONS) assertTrue(text(id).matches("[.-]+"));
        assertEquals(Translator.toCode(letter), right.getText().toString());
        right.performClick();
        // Gives the main looper time to handle the answer before the score is read.
        idle(250);
        assertEquals("1 - 0 - 1", text(R.id.score_view_stats));

        // Read while the activity still runs, the stored probability is the old one; after pause,
        // stop and destroy it is lower by exactly PROBABILITY_UPDATE, so the stats are written on
        // leaving.
        double before = AppDatabase.getInstance(app).userStatsDataAccess().getUserStatsForLetter(letter).probability;
        controller.pause().stop().destroy();
        UserStats saved = AppDatabase.getInstance(app).userStatsDataAccess().getUserStatsForLetter(letter);
        assertEquals(1, saved.correctGuesses);
        assertEquals(before - LearningActivity.PROBABILITY_UPDATE, saved.probability, 1e-9);
    }

    @Test
    public void numbersOnlyMissCountsAgainstPlayedDigitAndMuteIgnoresAnswers() throws Exception {
        start(true);
        awaitLetterPlayed(0);
        for (int id : BUTTONS) assertTrue(text(id).matches("[0-9]"));
        Button right = revealAnswer();
        String digit = right.getText().toString();
        // Any button other than the right one: the first, or the second if the first is right.
        Button wrong = play.findViewById(right.getId() == BUTTONS[0] ? BUTTONS[1] : BUTTONS[0]);
        String wrongDigit = wrong.getText().toString();

        // While muted, an answer only raises the muted toast; the dialog then showing is kept so
        // the miss dialog can be told apart from it.
        Preferences.setBoolean(app, Preferences.MUTE, true);
        wrong.performClick();
        assertEquals(app.getString(R.string.is_muted_toast), ShadowToast.getTextOfLatestToast());
        Dialog hint = ShadowDialog.getLatestDialog();
        Preferences.setBoolean(app, Preferences.MUTE, false);

        wrong.performClick();
        Dialog miss = ShadowDialog.getLatestDialog();
        assertTrue(miss != hint && miss.isShowing());
        // The miss dialog shows the played digit as the correct answer and the pressed digit as
        // the input.
        assertEquals(digit, ((TextView) miss.findViewById(R.id.correct_code_container)).getText().toString());
        assertEquals(wrongDigit, ((TextView) miss.findViewById(R.id.your_input_container)).getText().toString());
        idle(600);
        // The write count is taken after the wait, so awaitLetterPlayed below looks for a tone
        // newer than the miss.
        int writes = tap.writes();
        miss.findViewById(R.id.dialog_wrong_answer).performClick();
        assertFalse(miss.isShowing());
        idle(600);
        assertEquals("0 - 1 - 1", text(R.id.score_view_stats));
        awaitLetterPlayed(writes); // the next letter, so no tone is left starting

        controller.pause().stop().destroy();
        // The miss counts against the played digit, not the pressed one.
        UserStats saved = AppDatabase.getInstance(app).userStatsDataAccess().getUserStatsForLetter(digit);
        assertEquals(1, saved.wrongGuesses);
        assertEquals(0, AppDatabase.getInstance(app).userStatsDataAccess()
                .getUserStatsForLetter(wrongDigit).wrongGuesses);
    }

    /** Opens the exercise from the main menu, with a 5 ms unit so a letter plays quickly. */
    private void start(boolean numbersOnly) {
        // Preferences are written after the menu is built but before PlayActivity starts, so the
        // exercise reads 5 ms units and the chosen set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Preferences.setInt(app, Preferences.UNIT_SPEED, 5);
        Preferences.setBoolean(app, Preferences.LETTERS_SELECTED, !numbersOnly);
        Preferences.setBoolean(app, Preferences.NUMBERS_SELECTED, numbersOnly);
        main.findViewById(R.id.recognize_sound_button).performClick();
        controller = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        play = controller.get();
    }

    /** The tone starts 300 ms after the letter is picked; input opens once it has ended. */
    private void awaitLetterPlayed(int writesBefore) throws InterruptedException {
        // Advancing the main looper 300 ms fires the delayed tone; the audio itself comes from the
        // writer thread, so real time is polled.
        idle(300);
        assertTrue("no tone played", tap.awaitWrites(writesBefore + 1));
        int writes;
        int polls = 0;
        // The tone has ended once no write arrives during 100 ms; 30 polls allow about 3 s.
        do {
            writes = tap.writes();
            Thread.sleep(100);
            assertTrue("tone does not end", ++polls < 30);
        } while (writes != tap.writes());
    }

    /** Spends three hints to have the right answer shown in dark green, and returns it. */
    private Button revealAnswer() {
        play.findViewById(R.id.help_button_stats).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.use_3_hints_button).performClick();
        // Spending three hints brings the stored hint count to 27.
        assertEquals(27, Preferences.getInt(app, Preferences.HINT_PREF));
        Button green = null;
        int darkGreen = play.getResources().getColor(R.color.darkGreen);
        for (int id : BUTTONS) {
            Button button = play.findViewById(id);
            // Only one button may carry the dark green background.
            if (((ColorDrawable) button.getBackground()).getColor() == darkGreen) {
                assertTrue("two answers shown", green == null);
                green = button;
            }
        }
        assertNotNull("no answer shown", green);
        return green;
    }

    private String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
