/*
 * Robolectric tests of the guess-the-letter and words exercises of LearningActivity, and of how
 * stored weights and settings decide which characters come up. Each test gets its exercise intent
 * by tapping the main menu, then drives the screen with taps and looper time through
 * LetterToSignTest's helpers. It checks the score line, which reads correct - wrong - total, and
 * also the dialogs, the colours and the saved stats. Static state is reset after each test.
 */
package com.solnovia.morsecode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.db.UserStatsDao;
import com.solnovia.morsecode.fragments.WordsFragment;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static com.solnovia.morsecode.LetterToSignTest.closeWrongAnswer;
import static com.solnovia.morsecode.LetterToSignTest.idle;
import static com.solnovia.morsecode.LetterToSignTest.key;
import static com.solnovia.morsecode.LetterToSignTest.menuIntent;
import static com.solnovia.morsecode.LetterToSignTest.start;
import static com.solnovia.morsecode.LetterToSignTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guess the letter, words, and the weighted pick of supported letters.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessAndWordsTest {

    /**
     * Index order matters: rightAnswer returns a position in this array and answer taps by that
     * position.
     */
    static final int[] ANSWERS = {R.id.button0_guess_letter, R.id.button1_guess_letter,
            R.id.button2_guess_letter, R.id.button3_guess_letter, R.id.button4_guess_letter, R.id.button5_guess_letter};

    @After
    public void tearDown() throws Exception {
        // Static fields outlive a Robolectric test, so resetting them keeps one test's state out
        // of the next.
        TestSupport.resetStatics();
    }

    /**
     * Texts are kept in button order, so comparing two lists checks both the choices and their
     * places.
     */
    static List<String> answers(LearningActivity a) {
        List<String> texts = new ArrayList<>();
        for (int id : ANSWERS) texts.add(text(a, id));
        return texts;
    }

    /** The answer button matching the question, in either direction; asserts there is exactly one. */
    static int rightAnswer(LearningActivity a) {
        String shown = text(a, R.id.codeTextView_guess_letter);
        int right = -1;
        for (int i = 0; i < ANSWERS.length; i++) {
            String answer = text(a, ANSWERS[i]);
            // One check covers each direction: a letter asked with codes to choose from (shown
            // "A", answer ".-"), or a code asked with letters to choose from (shown ".-", answer
            // "A").
            if (answer.equals(Translator.toCode(shown)) || shown.equals(Translator.toCode(answer))) {
                // Fails if a second button also matches the question.
                assertEquals(-1, right);
                right = i;
            }
        }
        assertTrue(right >= 0);
        return right;
    }

    static void answer(LearningActivity a, int index) {
        a.findViewById(ANSWERS[index]).performClick();
        // Lets the delayed step after an answer run, so the next question is on screen.
        idle(800);
    }

    @Test
    public void guessDoubleTapCountsOnce() {
        LearningActivity a = start(menuIntent(R.id.guess_the_letter_button));
        int right = rightAnswer(a);
        a.findViewById(ANSWERS[right]).performClick();
        a.findViewById(ANSWERS[right]).performClick();
        idle(800);
        assertEquals("1 - 0 - 1", text(a, R.id.score_view_stats));
    }

    @Test
    public void guessTheLetterAnswersBothWaysAndToggleSwapsDirection() {
        ActivityController<LearningActivity> controller =
                Robolectric.buildActivity(LearningActivity.class, menuIntent(R.id.guess_the_letter_button)).setup();
        LearningActivity a = controller.get();
        String letter = text(a, R.id.codeTextView_guess_letter);
        assertTrue(letter.matches("[A-Z]"));
        // The settings button's background shows the direction: letter_a while a letter is asked.
        assertEquals(R.drawable.letter_a, shadowOf(a.findViewById(R.id.settings_button_stats).getBackground()).getCreatedFromResId());

        // A wrong code opens the wrong-answer dialog and the next question follows.
        int right = rightAnswer(a);
        // (right + 1) % 6 is always another button and wraps around; with right = 5 it picks
        // button 0.
        String wrongCode = text(a, ANSWERS[(right + 1) % 6]);
        answer(a, (right + 1) % 6);
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals(letter, text(wrong, R.id.letter_wrong_dialog));
        assertEquals(Translator.toCode(letter), text(wrong, R.id.correct_code_container));
        assertEquals(wrongCode, text(wrong, R.id.your_input_container));
        // The wrong answer is counted when the dialog closes, so the score is read only after
        // this.
        closeWrongAnswer(wrong);
        assertEquals("0 - 1 - 1", text(a, R.id.score_view_stats));

        // The toggle shows a code with letters to choose from; the right letter counts.
        String question = text(a, R.id.codeTextView_guess_letter);
        // Kept before toggling, to check later that toggling back restores the same question and
        // buttons.
        List<String> codes = answers(a);
        a.findViewById(R.id.settings_button_stats).performClick();
        assertEquals(R.drawable.letter_a_code, shadowOf(a.findViewById(R.id.settings_button_stats).getBackground()).getCreatedFromResId());
        // After the toggle, a code made only of dots and dashes is asked.
        assertTrue(text(a, R.id.codeTextView_guess_letter).matches("[.-]+"));
        for (String answer : answers(a)) assertTrue(answer.matches("[A-Z]"));
        answer(a, rightAnswer(a));
        // The score carries over the toggle: one right and one wrong out of two.
        assertEquals("1 - 1 - 2", text(a, R.id.score_view_stats));

        // Toggling back brings back the question that was left.
        a.findViewById(R.id.settings_button_stats).performClick();
        assertEquals(question, text(a, R.id.codeTextView_guess_letter));
        assertEquals(codes, answers(a));

        // Stats are read after pause, by which point the activity has written its counts to the
        // database.
        controller.pause();
        int good = 0, bad = 0;
        for (UserStats stats : AppDatabase.getInstance(a).userStatsDataAccess().getAllUserStats()) {
            good += stats.correctGuesses;
            bad += stats.wrongGuesses;
        }
        assertEquals(1, good);
        assertEquals(1, bad);
        // The wrong answer is saved under the letter first asked, not under the chosen code's
        // letter.
        assertEquals(1, AppDatabase.getInstance(a).userStatsDataAccess().getUserStatsForLetter(letter).wrongGuesses);
    }

    /**
     * Each letter of the current word is its own text view in the row, in word order.
     */
    private static List<TextView> wordLetters(LearningActivity a) {
        LinearLayout row = a.findViewById(R.id.letter_linear_layout);
        List<TextView> letters = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) letters.add((TextView) row.getChildAt(i));
        return letters;
    }

    @Test
    public void wordsKeysEachLetterColoursItAndMovesToTheNextWord() {
        LearningActivity a = start(menuIntent(R.id.words_button));
        // The dot button's label starts with a middle dot, not a full stop.
        assertEquals('·', text(a, R.id.dot_button).charAt(0));
        List<TextView> letters = wordLetters(a);
        assertTrue(letters.size() >= 2);
        // Yellow marks the letter to key next.
        assertEquals(Color.YELLOW, letters.get(0).getCurrentTextColor());

        // Each letter keyed right turns green and the next one becomes current.
        key(a, Translator.toCode(letters.get(0).getText().toString()));
        assertEquals(Color.GREEN, letters.get(0).getCurrentTextColor());
        assertEquals(Color.YELLOW, letters.get(1).getCurrentTextColor());
        // Keys the remaining letters; the idle after them lets the next word load.
        for (int i = 1; i < letters.size(); i++) key(a, Translator.toCode(letters.get(i).getText().toString()));
        idle(800);
        int n = letters.size();
        // A word of n letters all right gives "n - 0 - n", such as "4 - 0 - 4".
        assertEquals(n + " - 0 - " + n, text(a, R.id.score_view_stats));

        // The next word starts at its first letter, with no colours left over.
        letters = wordLetters(a);
        assertEquals(Color.YELLOW, letters.get(0).getCurrentTextColor());
        assertNotEquals(Color.GREEN, letters.get(1).getCurrentTextColor());
        // The keyed symbols of the finished word are cleared.
        assertEquals("", text(a, R.id.morse_code_text_view));

        // A wrong symbol shows the answer, and after a second the letter is red and the next is current.
        String first = letters.get(0).getText().toString().toUpperCase();
        String code = Translator.toCode(first);
        // The opposite of the code's first symbol fails the letter on the first key; for "-..." it
        // keys ".".
        String wrong = code.startsWith(".") ? "-" : ".";
        key(a, wrong);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first, text(dialog, R.id.letter_wrong_dialog));
        assertEquals(code, text(dialog, R.id.correct_code_container));
        assertEquals(wrong, text(dialog, R.id.your_input_container));
        // One second on, while the dialog is still open, the failed letter is red and the next is
        // current.
        idle(1000);
        assertEquals(Color.RED, letters.get(0).getCurrentTextColor());
        assertEquals(Color.YELLOW, letters.get(1).getCurrentTextColor());
        closeWrongAnswer(dialog);
        // The failed letter adds one wrong answer: "n - 1 - n+1", such as "4 - 1 - 5".
        assertEquals(n + " - 1 - " + (n + 1), text(a, R.id.score_view_stats));
    }

    /** Each exercise rotated just after an answer, before its delayed next step has run. */
    @Test
    public void exercisesRotatedMidAnswerGoOnWithOneScreen() {
        ActivityController<LearningActivity> sign =
                Robolectric.buildActivity(LearningActivity.class, menuIntent(R.id.letter_to_sign_button)).setup();
        // Keys all but the last symbol with their timers run out; the last is tapped without
        // idling, so the answer is complete but its delayed step is still pending when the
        // activity is recreated.
        String code = Translator.toCode(text(sign.get(), R.id.letterTextView_dot_dash));
        key(sign.get(), code.substring(0, code.length() - 1));
        sign.get().findViewById(code.endsWith(".") ? R.id.dot_button : R.id.dash_button).performClick();
        sign.recreate();
        idle(600);

        ActivityController<LearningActivity> guess =
                Robolectric.buildActivity(LearningActivity.class, menuIntent(R.id.guess_the_letter_button)).setup();
        // The right answer is tapped and the screen is recreated before the idle lets the next
        // question come.
        guess.get().findViewById(ANSWERS[rightAnswer(guess.get())]).performClick();
        guess.recreate();
        idle(600);

        ActivityController<LearningActivity> words =
                Robolectric.buildActivity(LearningActivity.class, menuIntent(R.id.words_button)).setup();
        String first = wordLetters(words.get()).get(0).getText().toString();
        // A wrong first symbol opens the wrong-answer flow, whose one-second step is pending
        // across the recreate.
        key(words.get(), Translator.toCode(first).startsWith(".") ? "-" : ".");
        words.recreate();
        idle(1000);
        // Recreating must not stack a second words fragment over the restored one.
        int shown = 0;
        for (Object fragment : words.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WordsFragment) shown++;
        }
        assertEquals(1, shown);
    }

    /**
     * A sorted set of the letters behind the answer codes, so a round compares by content and not
     * by button order.
     */
    private static TreeSet<String> drawn(LearningActivity a) {
        TreeSet<String> shown = new TreeSet<>();
        for (String code : answers(a)) shown.add(Translator.toText(code));
        return shown;
    }

    /**
     * Weights of 0 keep characters out; weight 1 is given to letters and 10 to digits, so only the
     * settings keep the heavier digits from coming up.
     */
    @Test
    public void weightedPickShowsOnlySupportedLettersWithWeight() {
        Intent intent = menuIntent(R.id.guess_the_letter_button);
        Context app = CustomAppForPref.appContext;
        UserStatsDao dao = AppDatabase.getInstance(app).userStatsDataAccess();
        // Six letters and six digits can be drawn; the digits weigh most but are off in the default settings.
        List<String> drawable = Arrays.asList("B", "E", "K", "Q", "X", "Z", "0", "2", "4", "5", "7", "9");
        UserStats[] all = dao.getAllUserStats();
        for (UserStats stats : all) {
            // Examples: "A" gets 0, "B" gets 1, "0" gets 10.
            stats.probability = !drawable.contains(stats.letter) ? 0 : stats.letter.matches("[0-9]") ? 10 : 1;
        }
        // insertAll replaces the rows by letter, so the new weights take the place of the starting
        // 5.0.
        dao.insertAll(all);

        LearningActivity a = start(intent);
        for (int round = 0; round < 4; round++) {
            // There are six buttons and six letters with weight, so every round must show exactly
            // those six.
            assertEquals(new TreeSet<>(drawable.subList(0, 6)), drawn(a));
            answer(a, rightAnswer(a));
        }
        // Letter to sign has its own pick; a new letter comes after the hinted and the unhinted answer.
        Intent sign = new Intent(intent).putExtra("LEARNING_MODE", R.id.letter_to_sign_button);
        LearningActivity s = start(sign);
        for (int round = 0; round < 3; round++) {
            String letter = text(s, R.id.letterTextView_dot_dash);
            assertTrue(letter, drawable.subList(0, 6).contains(letter));
            // Each letter is keyed twice, once with the hint and once without, before a new letter
            // is asked.
            for (int answer = 0; answer < 2; answer++) {
                key(s, Translator.toCode(letter));
                idle(600);
            }
        }

        // With numbers on and letters off, only the digits come up.
        Preferences.setBoolean(app, Preferences.LETTERS_SELECTED, false);
        Preferences.setBoolean(app, Preferences.NUMBERS_SELECTED, true);
        // Started after the settings change, so the new activity reads them at start.
        assertEquals(new TreeSet<>(drawable.subList(6, 12)), drawn(start(intent)));
        assertTrue(drawable.subList(6, 12).contains(text(start(sign), R.id.letterTextView_dot_dash)));
    }
}
