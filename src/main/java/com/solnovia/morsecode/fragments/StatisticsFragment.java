/*
 * Shows the running score of a quiz screen and holds the hint dialog, a brief overlay for correct
 * answers and a dialog for wrong ones. The host activity must implement ToggleButton, which
 * onAttach enforces. The host reaches the fragment through updateScore, showCorrectAnswer and
 * reloadHints. A correct answer flashes the overlay and redraws the score after a delay. Closing a
 * wrong-answer dialog counts the miss and asks the host for a new letter. The good and bad
 * counters survive recreation through the saved Bundle, while the hint count and input mode are
 * reread from Preferences.
 */
package com.solnovia.morsecode.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovia.morsecode.CustomAppForPref;
import com.solnovia.morsecode.LearningActivity;
import com.solnovia.morsecode.PlayActivity;
import com.solnovia.morsecode.R;
import com.solnovia.morsecode.Translator;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.interfaces.ToggleButton;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.Preferences;

public class StatisticsFragment extends Fragment {

    /**
     * Bundle keys for the two counters, written in onSaveInstanceState and read back in
     * prepareLayout.
     */
    private static final String GOOD_ANSWER = "GOOD_ANSWER";
    private static final String BAD_ANSWER = "BAD_ANSWER";

    ToggleButton toggleListener;
    private ImageButton hint;
    private ImageButton toggle;
    private TextView score;
    Dialog hintDialog;
    Dialog correctAnswerDialog;
    /**
     * Only these two counters are kept; the total shown by buildScore is their sum.
     */
    private int goodAnswer;
    private int badAnswer;
    boolean isGuessCodeMode;
    /**
     * Milliseconds a wrong-answer dialog ignores taps after it opens; it is also the timer
     * interval, so the timer fires only at the end.
     */
    private int touchDisableDuration = 500;
    /**
     * A single flag shared by every wrong-answer dialog. The timer in enableDismissDialog sets it,
     * and it is cleared when a dialog opens and by a tap that closes one.
     */
    private boolean isDismissDialogAllowed = false;
    /**
     * Local copy of the stored HINT_PREF value, lowered together with the stored value in
     * updateHintCount.
     */
    int hintCount = 0;

    private ShowVideoClickListener showVideoClickListener;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the counters are saved, because prepareLayout reads the hint count and mode from
        // Preferences again on every view creation.
        outState.putInt(GOOD_ANSWER, goodAnswer);
        outState.putInt(BAD_ANSWER, badAnswer);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before prepareLayout, which writes the toggle icon and score text.
        // The dialogs are built at the end, so updateScore(true) and reloadHints need this method
        // to have run.
        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        Context context = getContext();
        showVideoClickListener = new ShowVideoClickListener();

        toggle = rootView.findViewById(R.id.settings_button_stats);
        hint = rootView.findViewById(R.id.help_button_stats);
        score = rootView.findViewById(R.id.score_view_stats);

        prepareLayout(savedInstanceState);

        toggle.setOnClickListener(new ToggleOnClickListener());
        hint.setOnClickListener(new HintOnClickListener());

        correctAnswerDialog = new Dialog(context);
        hintDialog = new Dialog(context);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs belong to this view's activity, so they close with it.
        hintDialog.dismiss();
        correctAnswerDialog.dismiss();
    }

    private void updateTogglePosition() {
        // Only the stored flag flips here; isGuessCodeMode and the toggle icon stay as they are
        // until prepareLayout runs again.
        boolean toggleAnswerMode = Preferences.getBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE");
        Preferences.setBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE", !toggleAnswerMode);
    }

    private void enableDismissDialog() {
        // Each call starts a separate timer that sets the flag after touchDisableDuration ms.
        // Earlier timers are not cancelled, so any of them can set it.
        new CountDownTimer(touchDisableDuration, touchDisableDuration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                isDismissDialogAllowed = true;
            }
        }.start();
    }

    private void disableDismissDialog() {
        isDismissDialogAllowed = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a message naming the context when the host does not implement
        // ToggleButton.
        try {
            toggleListener = (ToggleButton) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ToggleButton");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        toggleListener = null;
    }

    public void updateScore(Boolean isGoodAnswer) {
        int delay;
        // The counter changes at once but the shown score waits. A good answer adds one to
        // goodAnswer, flashes the overlay, and redraws after 250 ms. A wrong answer redraws after
        // 500 ms.
        if (isGoodAnswer) {
            goodAnswer += 1;
            animateSuccess();
        } else badAnswer += 1;

        if (!isGoodAnswer) delay = 500;
        else delay = 250;
        //update the shown score after a short delay
        new CountDownTimer(delay, 250) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                buildScore();
            }
        }.start();

    }

    private void prepareLayout(Bundle savedInstanceState) {
        // The stored mode picks the icon: keyboard when guess-code mode is on, touch icon
        // otherwise.
        isGuessCodeMode = Preferences.getBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE");
        if (isGuessCodeMode)
            toggle.setBackgroundResource(R.drawable.ic_keyboard_24dp);
        else {
            toggle.setBackgroundResource(R.drawable.ic_touch_app_black_24dp);
        }

        // Restored counts go through buildScore for coloured text. A fresh start writes the same
        // "good - bad - total" shape, uncoloured, with all three at zero.
        if (savedInstanceState != null) {
            goodAnswer = savedInstanceState.getInt(GOOD_ANSWER);
            badAnswer = savedInstanceState.getInt(BAD_ANSWER);
            buildScore();
        } else {
            score.setText("0 - 0 - 0");
            goodAnswer = 0;
            badAnswer = 0;
        }

        hintCount = Preferences.getInt(CustomAppForPref.appContext, "HINT_PREF");

    }

    /**
     * Reads the stored hint count again and rebuilds the hint dialog so its text shows it.
     */
    public void reloadHints() {
        // startHintDialog ends with show(), so this also opens the dialog with the new count.
        hintCount = Preferences.getInt(CustomAppForPref.appContext, "HINT_PREF");
        if (hintDialog != null)
            hintDialog.dismiss();
        startHintDialog();
    }

    private void startHintDialog() {
        // The same hintDialog object is rebuilt on every open, so the feature is requested only
        // once, and before setContentView as the window requires.
        if (!hintDialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            hintDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        hintDialog.setContentView(R.layout.dialog_hint);

        Button exit = hintDialog.findViewById(R.id.exit_hint_button);
        Button use1 = hintDialog.findViewById(R.id.use_1_hint_button);
        Button use3 = hintDialog.findViewById(R.id.use_3_hints_button);
        TextView hintText = hintDialog.findViewById(R.id.hint_text_text_view);
        View hintDialogParentLayout = hintDialog.findViewById(R.id.hint_dialog_layout);
        Button videoHint = hintDialog.findViewById(R.id.watch_video_hint_button);

        // Full-screen window with a fade-out animation when it closes.
        hintDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFadeOut;
        hintDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String upperText;
        try {
            // A LearningActivity host supplies its own dialog text; any other host ends in the
            // ClassCastException branch and gets the sound-recognition text.
            LearningActivity learningActivity = (LearningActivity) getActivity();
            upperText = learningActivity.getDialogText();
        } catch (ClassCastException ex) {
            upperText = getActivity().getResources().getString(R.string.hint_text_recognize_sound);
        }
        // With hintCount 5 this reads as pt1, then " 5 ", then pt2, a blank line, and then the
        // host's text.
        String bottomText = getString(R.string.hint_count_pt1) + " " + String.valueOf(hintCount) + " " + getString(R.string.hint_count_pt2) + "\n\n" + upperText;
        hintText.setText(bottomText);

        //AD stuff
        videoHint.setOnClickListener(showVideoClickListener);


        // Above KitKat only the window and parent backgrounds are cleared. On KitKat and earlier
        // the body, header and both use buttons are also coloured in code.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            hintDialogParentLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        } else {
            int appColor = getResources().getColor(R.color.colorPrimary);
            View alphaLayout = hintDialog.findViewById(R.id.hint_dialog_body);
            ImageView header = hintDialog.findViewById(R.id.hint_header);

            hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            alphaLayout.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
            header.setBackgroundColor(appColor);
            hintDialogParentLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

            use1.setBackgroundColor(appColor);
            use3.setBackgroundColor(appColor);
        }

        use1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One hint is spent, or two when the host is a PlayActivity. The host's
                // sendHintUpdate decides whether the spend happens, and only a true result lowers
                // the local and stored counts. The dialog closes in every case.
                if (hintCount > 0) {
                    int hintsUsed = 1;
                    if (getActivity() instanceof PlayActivity)
                        hintsUsed = 2;

                    if (toggleListener.sendHintUpdate(hintsUsed))
                        updateHintCount(hintsUsed);
                } else
                    Toast.makeText(CustomAppForPref.appContext, R.string.insufficient_hints, Toast.LENGTH_SHORT).show();
                hintDialog.dismiss();
            }
        });
        use3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least three hints left; otherwise only the toast is shown.
                if (hintCount >= 3) {
                    if (toggleListener.sendHintUpdate(3))
                        updateHintCount(3);
                } else
                    Toast.makeText(CustomAppForPref.appContext, R.string.insufficient_hints, Toast.LENGTH_SHORT).show();
                hintDialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
            }
        });

        hintDialog.show();


    }

    private void updateHintCount(int delta) {
        // Keeps the field and the stored value in step: hintCount 5 with delta 3 becomes 2, and
        // addHints receives -3.
        hintCount -= delta;
        Preferences.addHints(CustomAppForPref.appContext, -delta);
    }

    private void animateSuccess() {
        // The overlay is sized to this fragment's view, so getView() must be non-null. It sits at
        // the top with no dim, is dismissed by the timer below after 700 ms, and uses
        // FLAG_NOT_TOUCH_MODAL so touches outside it reach the window beneath.
        correctAnswerDialog.setContentView(R.layout.correct_answer_notification);
        correctAnswerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationGoodAnswer;

        int width = getView().getWidth();
        int height = getView().getHeight();

        correctAnswerDialog.getWindow().setLayout(width, height);
        correctAnswerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        correctAnswerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        correctAnswerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        WindowManager.LayoutParams windowParams = correctAnswerDialog.getWindow().getAttributes();
        windowParams.y = 0;
        windowParams.x = 0;

        windowParams.gravity = Gravity.TOP;

        correctAnswerDialog.getWindow().setAttributes(windowParams);
        correctAnswerDialog.getWindow().setDimAmount(0.0f);

        correctAnswerDialog.show();

        final int millisTicks = 100;
        final int totalDur = 700;
        new CountDownTimer(totalDur, millisTicks) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                correctAnswerDialog.dismiss();
            }
        }.start();
    }


    private void buildScore() {
        // With goodAnswer 3 and badAnswer 2 this builds "3 - 2 - 5", with 3 in green, 2 in red and
        // the total uncoloured.
        SpannableStringBuilder scoreBuilder = new SpannableStringBuilder();
        SpannableString good = new SpannableString(goodAnswer + "");
        good.setSpan(new ForegroundColorSpan(Color.GREEN), 0, (goodAnswer + "").length(), 0);
        scoreBuilder.append(good);
        scoreBuilder.append(" - ");

        SpannableString bad = new SpannableString(badAnswer + "");
        bad.setSpan(new ForegroundColorSpan(Color.RED), 0, (badAnswer + "").length(), 0);
        scoreBuilder.append(bad);

        scoreBuilder.append(" - ");

        scoreBuilder.append(String.valueOf(goodAnswer + badAnswer));
        score.setText(scoreBuilder, TextView.BufferType.SPANNABLE);
    }

    public void showCorrectAnswer(UserStats userStats, String userInput) {

        // Any '.' or '-' in the input marks it as Morse code. That choice picks the layout and
        // decides which fields show code and which show the letter.
        boolean isCodeInput = false;
        if (userInput.contains(".") || userInput.contains("-")) {
            isCodeInput = true;
        }
        // A new dialog is built on each call. The flag is cleared first, then the timer is
        // started, so taps in the first touchDisableDuration ms do nothing.
        final Dialog incorrectAnswerDialog = new Dialog(getContext());
        disableDismissDialog();
        enableDismissDialog();

        // Must come before setContentView, which the next lines call.
        incorrectAnswerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (isCodeInput)
            incorrectAnswerDialog.setContentView(R.layout.dialog_wrong_code_answer);
        else incorrectAnswerDialog.setContentView(R.layout.dialog_wrong_letter_answer);

        TextView correctCode = incorrectAnswerDialog.findViewById(R.id.correct_code_container);
        TextView yourCode = incorrectAnswerDialog.findViewById(R.id.your_input_container);
        TextView letterWrong = incorrectAnswerDialog.findViewById(R.id.letter_wrong_dialog);
        TextView correctText = incorrectAnswerDialog.findViewById(R.id.correct_stats_text_view);
        TextView incorrectText = incorrectAnswerDialog.findViewById(R.id.incorrect_stats_text_view);

        incorrectAnswerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationWrongAnswer;
        incorrectAnswerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        incorrectAnswerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            View header = incorrectAnswerDialog.findViewById(R.id.hint_header);
            View topHalf = incorrectAnswerDialog.findViewById(R.id.incorrect_dialog_body);
            header.setBackgroundColor(getResources().getColor(R.color.red));
            topHalf.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        // For code input, the correct code comes from Translator.toCode, shown beside the user's
        // code, with the letter as the heading. For letter input the letter and code swap places.
        if (isCodeInput) {
            correctCode.setText(Translator.toCode(userStats.letter));
            yourCode.setText(userInput);
            letterWrong.setText(userStats.letter);
        } else {
            correctCode.setText(userStats.letter);
            yourCode.setText(userInput);
            letterWrong.setText(Translator.toCode(userStats.letter));
        }

        // With 3 correct and 1 wrong, the arguments become "3(75.0%)" and "1(25.0%)", placed into
        // the two string resources.
        String correctTextStr = getString(R.string.correct_text_dialog, userStats.correctGuesses + String.format("(%.1f", getCorrectGuessPercentage(userStats)) + "%)");
        String incorrectTextStr = getString(R.string.incorrect_text_dialog, userStats.wrongGuesses + String.format("(%.1f", getWrongGuessPercentage(userStats)) + "%)");
        correctText.setText(correctTextStr);
        incorrectText.setText(incorrectTextStr);

        ConstraintLayout wrongAnsDialog = incorrectAnswerDialog.findViewById(R.id.dialog_wrong_answer);
        // A tap on the root closes the dialog only after the timer has set the flag, and it clears
        // the flag again for the next dialog.
        wrongAnsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDismissDialogAllowed) {
                    disableDismissDialog();
                    incorrectAnswerDialog.dismiss();
                }
            }
        });

        incorrectAnswerDialog.show();

        // Every way of closing the dialog runs this listener. The wrong answer is therefore
        // counted at close, not when the dialog opens, and the host is then asked for the next
        // letter.
        incorrectAnswerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateScore(false);
                ((ToggleButton) getActivity()).pickNewLetter();
            }
        });

    }

    /**
     * Rebuilds and shows the hint dialog on each tap, so it always shows the current hintCount.
     */
    private class HintOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startHintDialog();
        }
    }

    /**
     * Flips the stored mode first, then hands the toggle view to the host so it can react to the
     * new value.
     */
    private class ToggleOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            updateTogglePosition();
            toggleListener.sendToggleUpdate(toggle);
        }
    }

    /**
     * AdHelper.showVideoAd returning false means no ad was shown, and the user gets a toast.
     */
    private class ShowVideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!AdHelper.showVideoAd()) {
                Toast.makeText(CustomAppForPref.appContext, R.string.video_not_loaded_text, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses double division, so 3 correct and 1 wrong give 75.0. When both counts are zero, 0.0/0.0
     * yields NaN.
     */
    public static double getCorrectGuessPercentage(UserStats userStats) {
        double correct = userStats.correctGuesses;
        double incorrect = userStats.wrongGuesses;

        return (correct / (incorrect + correct)) * 100;
    }

    /**
     * Mirrors getCorrectGuessPercentage. The two results add to 100 whenever the total is nonzero,
     * for example 25.0 beside 75.0.
     */
    public static double getWrongGuessPercentage(UserStats userStats) {
        double correct = userStats.correctGuesses;
        double incorrect = userStats.wrongGuesses;

        return (incorrect / (correct + incorrect)) * 100;
    }
}
