package com.solnovia.morsecode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Letter to sign and the probability rules of LearningActivity that every exercise uses.
 * The static helpers are shared with the other exercise tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterToSignTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /** Opens the main menu (which writes the default settings) and taps a button; returns the started intent. */
    static Intent menuIntent(int button) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    static LearningActivity start(Intent intent) {
        return Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the dot or dash button for each symbol, letting each tone's timer run out. */
    static void key(LearningActivity a, String code) {
        for (char symbol : code.toCharArray()) {
            a.findViewById(symbol == '.' ? R.id.dot_button : R.id.dash_button).performClick();
            idle(300);
        }
    }

    /** The part of a text view drawn green. */
    static String green(TextView view) {
        CharSequence text = view.getText();
        StringBuilder out = new StringBuilder();
        if (text instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.GREEN) {
                    out.append(text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)));
                }
            }
        }
        return out.toString();
    }

    /** Taps the wrong-answer dialog once it accepts taps; the bad answer is counted on close. */
    static void closeWrongAnswer(Dialog dialog) {
        idle(500);
        dialog.findViewById(R.id.dialog_wrong_answer).performClick();
        assertFalse(dialog.isShowing());
        idle(600);
    }

    /** A press on the touch area; over three units (300 ms at the default speed) of real time is a dash. */
    private static void press(View area, char symbol) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        if (symbol == '-') Thread.sleep(330);
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(300);
    }

    @Test
    public void letterToSignCountsAnswersByButtonAndTouchAndSavesStats() throws Exception {
        Intent intent = menuIntent(R.id.letter_to_sign_button);
        ActivityController<LearningActivity> controller = Robolectric.buildActivity(LearningActivity.class, intent).setup();
        LearningActivity a = controller.get();

        // First-time instructions, turned off for next time.
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        instructions.findViewById(R.id.dont_show_again_instructions_checkbox).performClick();
        assertFalse(Preferences.getBoolean(a, Preferences.LEARNING_INSTRUCTIONS_STATE));
        instructions.findViewById(R.id.exit_instructions_button).performClick();
        assertFalse(instructions.isShowing());

        String letter = text(a, R.id.letterTextView_dot_dash);
        String code = Translator.toCode(letter);
        TextView codeView = a.findViewById(R.id.codeTextView_dot_dash);
        assertTrue(letter.matches("[A-Z]"));
        assertEquals(code, green(codeView));

        // A wrong first symbol fails the letter at once; the dialog shows the answer and the hint comes back.
        char wrong = code.charAt(0) == '.' ? '-' : '.';
        key(a, String.valueOf(wrong));
        Dialog wrongDialog = ShadowDialog.getLatestDialog();
        assertTrue(wrongDialog.isShowing());
        assertEquals(letter, text(wrongDialog, R.id.letter_wrong_dialog));
        assertEquals(code, text(wrongDialog, R.id.correct_code_container));
        assertEquals(String.valueOf(wrong), text(wrongDialog, R.id.your_input_container));
        wrongDialog.findViewById(R.id.dialog_wrong_answer).performClick();
        assertTrue(wrongDialog.isShowing()); // taps are ignored for the first 500 ms
        closeWrongAnswer(wrongDialog);
        assertEquals("0 - 1 - 1", text(a, R.id.score_view_stats));
        assertEquals(letter, text(a, R.id.letterTextView_dot_dash));
        assertEquals(code, green(codeView));

        // Right with the hint: counted, and the same letter is asked again without it.
        key(a, code);
        idle(600);
        assertEquals("1 - 1 - 2", text(a, R.id.score_view_stats));
        assertEquals(letter, text(a, R.id.letterTextView_dot_dash));
        assertEquals("", codeView.getText().toString());

        // One hint from the stats bar shows the next symbol in green and costs one hint.
        a.findViewById(R.id.help_button_stats).performClick();
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(text(hints, R.id.hint_text_text_view).endsWith(a.getString(R.string.hint_text)));
        hints.findViewById(R.id.use_1_hint_button).performClick();
        assertEquals(code.substring(0, 1), green(codeView));
        assertEquals(29, Preferences.getInt(a, Preferences.HINT_PREF));

        // Switch to touch input: a wrong press, then the letter keyed right (so one short and one long press at least).
        a.findViewById(R.id.settings_button_stats).performClick();
        assertFalse(Preferences.getBoolean(a, Preferences.TOGGLE_GUESS_CODE));
        assertEquals(View.GONE, a.findViewById(R.id.dot_button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.touch_screen_text_view).getVisibility());
        View area = a.findViewById(R.id.letter_to_sign_container);
        press(area, wrong);
        wrongDialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(wrong), text(wrongDialog, R.id.your_input_container));
        closeWrongAnswer(wrongDialog);
        assertEquals(letter, text(a, R.id.letterTextView_dot_dash));
        for (char symbol : code.toCharArray()) press(area, symbol);
        press(area, '.'); // between the finished letter and the next one: ignored
        idle(600);
        assertEquals("2 - 2 - 4", text(a, R.id.score_view_stats));
        assertEquals(Translator.toCode(text(a, R.id.letterTextView_dot_dash)), green(codeView));

        controller.pause();
        UserStats saved = AppDatabase.getInstance(a).userStatsDataAccess().getUserStatsForLetter(letter);
        assertEquals(2, saved.correctGuesses);
        assertEquals(2, saved.wrongGuesses);
        controller.stop().destroy();

        // The instructions stay closed next time.
        Dialog last = ShadowDialog.getLatestDialog();
        start(intent);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void answerStepsStopNearOneAndTenAndReturnTheChangeApplied() {
        LearningActivity a = start(menuIntent(R.id.letter_to_sign_button));
        double step = LearningActivity.PROBABILITY_UPDATE;
        assertEquals(0.2, step, 0);

        // From the starting weight, right answers walk down and stop near 1.0; each return is the change made.
        UserStats stats = UserStats.initialStats()[0];
        for (int i = 0; i < 30; i++) {
            double before = stats.probability;
            double change = a.correctAnswerUpdate(stats);
            assertEquals(stats.probability - before, change, 1e-9);
            assertEquals(i < 20 ? -step : 0, change, 1e-9);
        }
        assertEquals(1.0, stats.probability, 1e-9);
        assertEquals(30, stats.correctGuesses);

        // Wrong answers walk up and stop near 10.0.
        for (int i = 0; i < 50; i++) {
            double before = stats.probability;
            double change = a.wrongAnswerUpdate(stats, ".-");
            assertEquals(stats.probability - before, change, 1e-9);
            assertEquals(i < 45 ? step : 0, change, 1e-9);
        }
        assertEquals(10.0, stats.probability, 1e-9);
        assertEquals(50, stats.wrongGuesses);

        // The bounds themselves: 1.1 is not lowered, 9.9 is not raised.
        stats.probability = 1.1;
        assertEquals(0, a.correctAnswerUpdate(stats), 0);
        stats.probability = 9.9;
        assertEquals(0, a.wrongAnswerUpdate(stats, ".-"), 0);
        assertEquals(9.9, stats.probability, 0);
        idle(1000);
    }
}
