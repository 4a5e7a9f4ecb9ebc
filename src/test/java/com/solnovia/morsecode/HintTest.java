package com.solnovia.morsecode;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.reward.RewardItem;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solnovia.morsecode.GuessAndWordsTest.ANSWERS;
import static com.solnovia.morsecode.LetterToSignTest.menuIntent;
import static com.solnovia.morsecode.LetterToSignTest.start;
import static com.solnovia.morsecode.LetterToSignTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hints: the stats bar's hint dialog, here in guess the letter, where both hint kinds
 * always have an effect on a fresh question.
 */
@RunWith(RobolectricTestRunner.class)
public class HintTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /** Opens the hint dialog from the stats bar and taps one of its buttons. */
    private static Dialog tapHint(LearningActivity a, int button) {
        a.findViewById(R.id.help_button_stats).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        return dialog;
    }

    private static String countText(LearningActivity a, int count) {
        return a.getString(R.string.hint_count_pt1) + " " + count + " " + a.getString(R.string.hint_count_pt2);
    }

    private static int hintsStored(LearningActivity a) {
        return Preferences.getInt(a, Preferences.HINT_PREF);
    }

    @Test
    public void hintsAreSpentOnlyWhenAvailableAndUsefulAndRewardAddsMore() {
        Intent intent = menuIntent(R.id.guess_the_letter_button);
        Preferences.setInt(CustomAppForPref.appContext, Preferences.HINT_PREF, 4);
        LearningActivity a = start(intent);
        int right = GuessAndWordsTest.rightAnswer(a);

        a.findViewById(R.id.help_button_stats).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(countText(a, 4) + "\n\n" + a.getString(R.string.hint_text_guess_the_letter),
                text(dialog, R.id.hint_text_text_view));

        // One hint hides three wrong answers.
        dialog.findViewById(R.id.use_1_hint_button).performClick();
        assertFalse(dialog.isShowing());
        int hidden = 0;
        for (int id : ANSWERS) if (a.findViewById(id).getVisibility() == View.INVISIBLE) hidden++;
        assertEquals(3, hidden);
        assertEquals(View.VISIBLE, a.findViewById(ANSWERS[right]).getVisibility());
        assertEquals(3, hintsStored(a));

        // A second one-hint on the same question does nothing and costs nothing.
        tapHint(a, R.id.use_1_hint_button);
        assertEquals(3, hintsStored(a));

        // Three hints mark the right answer.
        tapHint(a, R.id.use_3_hints_button);
        Button marked = a.findViewById(ANSWERS[right]);
        assertEquals(a.getResources().getColor(R.color.darkGreen), ((ColorDrawable) marked.getBackground()).getColor());
        assertEquals(0, hintsStored(a));

        // Too few left.
        tapHint(a, R.id.use_1_hint_button);
        assertEquals(a.getString(R.string.insufficient_hints), ShadowToast.getTextOfLatestToast());
        assertEquals(0, hintsStored(a));

        // No video is loaded; a reward from one raises the stored count and the dialog shows it.
        tapHint(a, R.id.watch_video_hint_button);
        assertEquals(a.getString(R.string.video_not_loaded_text), ShadowToast.getTextOfLatestToast());
        a.onRewarded(new RewardItem() {
            @Override
            public int getAmount() {
                return 5;
            }

            @Override
            public String getType() {
                return "hints";
            }
        });
        assertEquals(5, hintsStored(a));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.hint_text_text_view).startsWith(countText(a, 5) + "\n"));
    }
}
