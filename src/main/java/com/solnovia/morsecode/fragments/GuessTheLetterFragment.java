/*
 * Runs a six-choice Morse quiz: the prompt shows a letter with Morse codes on the buttons, or the
 * reverse when the mode is toggled. Each board comes from generateLettersAndPopulateButtons, which
 * draws letters uniformly or weighted by each UserStats probability. A tap locks input,
 * checkAnswer compares the button text, and pickNewLetter reports the outcome to the host's
 * StatsChanged listener and builds the next board 250 ms later. Toggling stores the current board
 * for each mode, so switching back restores it. Stats are reloaded on resume and written on pause,
 * and a static counter shows an interstitial ad after 53 to 72 new boards.
 */
package com.solnovia.morsecode.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solnovia.morsecode.CustomAppForPref;
import com.solnovia.morsecode.LearningActivity;
import com.solnovia.morsecode.R;
import com.solnovia.morsecode.Translator;
import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.interfaces.StatsChanged;
import com.solnovia.morsecode.interfaces.ToggleButton;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class GuessTheLetterFragment extends Fragment implements ToggleButton {
    private static final String CURRENT_LETTER = "CURRENT_WORD";
    private static final String CURRENT_HINT = "CURRENT_HINT";

    private int randomLetterNumber;
    private int currentLetterNumber;
    /**
     * Static, so the countdown to the next interstitial carries over to later instances of this
     * fragment; it drops by one for each new board.
     */
    private static int showAdCounter = 0;
    /**
     * Sum of all UserStats probabilities, used as the upper bound of the weighted draw. After each
     * answer it is kept in step by adding the change returned by the stats listener rather than by
     * summing again.
     */
    private double totalPercentage;
    private UserStats[] userStats;
    /**
     * Hint kind restored from the saved bundle; 0 means none, 1 hides three wrong buttons, any
     * other value colours the answer green.
     */
    private int showHint = 0;

    /**
     * Text of the last tapped button, compared against the prompt's translation in checkAnswer.
     */
    private String userCode = "";
    private AppDatabase appDatabase;
    private InterstitialAd fullScreenAd;

    Button[] buttons;
    TextView codeTextView;
    ImageButton statsButton;
    View fragmentView;

    StatsChanged statsListener;
    ButtonOnClickListener buttonClickListener;
    Drawable buttonBackground;
    /**
     * Set on the first tap and cleared only when the next board appears, so each question takes
     * exactly one answer.
     */
    boolean inputLocked = false;
    /**
     * Brings up the next question a quarter second after an answer; cancelled on detach.
     */
    CountDownTimer nextQuestionTimer;
    /**
     * True when the prompt shows a letter and the buttons show Morse codes; false for the reverse.
     */
    boolean toggleGuessCode = true;
    /**
     * Position of the answer button, chosen at random for each new board; also used to reset the
     * green hint colour.
     */
    int correctButtonIndex = 0;
    int savedLetterIndex;
    int savedCodeIndex;
    /**
     * Letter-mode board: six button texts, then the prompt text at index 6.
     */
    ArrayList<String> savedLetterStates = new ArrayList<>();
    /**
     * Morse-mode board in the same layout as savedLetterStates.
     */
    ArrayList<String> savedCodeStates = new ArrayList<>();
    Random random = new Random();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_guess_letter, container, false);
        AdHelper.initializeAds(fragmentView, (LearningActivity) getActivity(), getString(R.string.banner_ad_unit_id));

        buttonClickListener = new ButtonOnClickListener();
        buttonBackground = getResources().getDrawable(R.drawable.button_background);
        // The icon lives in the host layout, found through the container's parent, and is reused
        // as the mode indicator.
        statsButton = ((View) container.getParent()).findViewById(R.id.settings_button_stats);
        buttons = new Button[6];

        populateLayoutElements(fragmentView);

        fullScreenAd = new InterstitialAd(CustomAppForPref.appContext);
        fullScreenAd.setAdUnitId(getActivity().getString(R.string.full_screen_ad_unit_id));
        fullScreenAd.loadAd(new AdRequest.Builder().build());

        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                fullScreenAd.loadAd(new AdRequest.Builder().build());
                showAdCounter = random.nextInt(20) + 53; //random number between 53 and 72
            }
        });

        // The counter is seeded only on a fresh start with no countdown running, so rotation and
        // re-creation keep the current countdown.
        if (showAdCounter <= 0 && savedInstanceState == null) {
            showAdCounter = random.nextInt(20) + 53; //random number between 53 and 72
        }

        appDatabase = AppDatabase.getInstance(CustomAppForPref.appContext);
        userStats = appDatabase.userStatsDataAccess().getAllUserStats();
        calculateTotalPercentage();

        // prepareLayout must run after the stats and total are loaded, because a fresh start draws
        // letters from them at once.
        prepareLayout(savedInstanceState);
        initializeToggleIcon();

        return fragmentView;
    }

    private void initializeToggleIcon() {
        // A single letter or digit in the prompt means letter mode, so the icon shows the plain
        // letter; otherwise it shows the code icon.
        if (codeTextView.getText().toString().matches("[a-zA-Z0-9]")) {
            statsButton.setBackgroundResource(R.drawable.letter_a);
        } else {
            statsButton.setBackgroundResource(R.drawable.letter_a_code);

        }
    }

    private void populateLayoutElements(View view) {
        buttons[0] = view.findViewById(R.id.button0_guess_letter);
        buttons[1] = view.findViewById(R.id.button1_guess_letter);
        buttons[2] = view.findViewById(R.id.button2_guess_letter);
        buttons[3] = view.findViewById(R.id.button3_guess_letter);
        buttons[4] = view.findViewById(R.id.button4_guess_letter);
        buttons[5] = view.findViewById(R.id.button5_guess_letter);
        codeTextView = view.findViewById(R.id.codeTextView_guess_letter);

        for (Button button : buttons) {
            button.setOnClickListener(buttonClickListener);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The button texts are saved as they are, so the restored board is the same one rather
        // than a new draw.
        savedInstanceState.putBoolean("TOGGLE_GUESS_CODE", toggleGuessCode);
        savedInstanceState.putString(CURRENT_LETTER, codeTextView.getText().toString());
        savedInstanceState.putInt(CURRENT_HINT, showHint);

        for (int index = 0; index < 6; index++) {
            savedInstanceState.putString("button" + index, buttons[index].getText().toString());
        }
    }

    private int correctButtonIndex() {
        // Scans from the last button and stops at the first whose text matches the prompt's
        // translation; when nothing matches, the field keeps the value set when the board was
        // generated.
        for (int index = buttons.length - 1; index != 0; index--) {
            String buttonText = buttons[index].getText().toString();
            String letterCode = Translator.toCode(codeTextView.getText().toString());

            if (toggleGuessCode) {
                if (buttonText.equals(letterCode)) {
                    correctButtonIndex = index;
                    break;
                }
            } else {
                if (buttonText.equals(Translator.toText(codeTextView.getText().toString()))) {
                    correctButtonIndex = index;
                    break;
                }
            }
        }

        return correctButtonIndex;
    }

    private boolean isCorrectAnswerShown() {
        for (Button button : buttons) {
            // Compares drawable identity, not appearance.
            if (buttonBackground == button.getBackground()) {
                return true;
            }
        }

        return false;
    }

    private boolean isHintAlreadyUsed() {
        for (Button button : buttons) {
            if (button.getVisibility() == View.INVISIBLE) {
                return true;
            }
        }

        return false;
    }

    private boolean useHint(int hint) {
        if (isCorrectAnswerShown()
                || (isHintAlreadyUsed() && hint == 1)) {
            return false;
        }

        int answerIndex = correctButtonIndex();

        if (hint == 1) {
            // Hides three distinct wrong buttons by drawing random positions until three visible
            // non-answer buttons are found, which leaves the answer and two others.
            int counter = 3;

            while (counter != 0) {
                int randomButton = random.nextInt(6);
                if (randomButton != answerIndex) {
                    if (buttons[randomButton].getVisibility() == View.VISIBLE) {
                        buttons[randomButton].setVisibility(View.INVISIBLE);
                        counter--;
                    }
                }
            }
        } else {
            // Assumes the answer button has a plain colour background; if it is already dark green
            // the hint was given and false is returned.
            ColorDrawable buttonColor = (ColorDrawable) buttons[answerIndex].getBackground();

            if (getResources().getColor(R.color.darkGreen) == buttonColor.getColor()) {
                return false;
            }

            buttons[answerIndex].setBackgroundColor(getResources().getColor(R.color.darkGreen));
        }

        return true;
    }

    private void setAllToVisible() {
        // Buttons are left hidden while a restored hide hint is active; the answer button's colour
        // is always reset to primary.
        if (showHint == 0) {
            for (Button button : buttons) {
                button.setVisibility(View.VISIBLE);
            }
        }

        buttons[correctButtonIndex].setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void calculateTotalPercentage() {
        totalPercentage = 0;

        for (int x = 0; x < userStats.length; x++) {
            totalPercentage += userStats[x].probability;
        }
    }

    private void prepareLayout(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the exact board; the hint is applied again because hidden buttons and
            // colours are not part of the bundle.
            toggleGuessCode = savedInstanceState.getBoolean("TOGGLE_GUESS_CODE");
            codeTextView.setText(savedInstanceState.getString(CURRENT_LETTER));
            showHint = savedInstanceState.getInt(CURRENT_HINT);

            for (int i = 0; i < 6; i++) {
                buttons[i].setText(savedInstanceState.getString("button" + i));
            }

            // 0 means no hint was used, and useHint(0) would colour the answer.
            if (showHint != 0) {
                useHint(showHint);
            }
        } else {
            toggleGuessCode = Preferences.getBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE");
            // A fresh start goes through the toggle path so no answer is scored; the stored boards
            // are still empty, so a new board is generated.
            pickNewLetter(true, true);
        }
    }

    private void checkAnswer() {
        String letterInDb = codeTextView.getText().toString();

        if (!toggleGuessCode) {
            // In Morse mode the prompt is a code and the buttons show letters, so the prompt is
            // translated to text before comparing.
            if (Translator.toText(letterInDb).equals(userCode)) {
                pickNewLetter(true, false);
            } else {
                pickNewLetter(false, false);
            }

            return;
        }

        if (Translator.toCode(letterInDb).equals(userCode)) {
            pickNewLetter(true, false);
        } else {
            pickNewLetter(false, false);
        }
    }

    private void pickNewLetter(Boolean result, boolean fromToggle) {
        if (!fromToggle) {
            String letterInDb = codeTextView.getText().toString();

            // A prompt starting with '.' or '-' is Morse and is turned back into its letter, so
            // the stats lookup always uses the letter.
            if (".-".contains(String.valueOf(letterInDb.charAt(0)))) {
                letterInDb = Translator.toText(letterInDb);
            }

            // The alphabet position is used directly as an index into userStats, so both must list
            // letters in the same order.
            int letterIndex = Translator.getAlphabet().indexOf(letterInDb);

            if (!result) {
                // The listener updates the entry and returns how much its probability changed, and
                // that change is added to the running total.
                totalPercentage += statsListener.wrongAnswerUpdate(userStats[letterIndex], userCode);
            } else {
                totalPercentage += statsListener.correctAnswerUpdate(userStats[letterIndex]);
            }
        }

        showHint = 0;

        // Clears a green answer hint before the board is replaced or restored.
        buttons[correctButtonIndex].setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        if (!fromToggle) {
            // The delay leaves the answered board on screen for a quarter second; input stays
            // locked until onFinish.
            nextQuestionTimer = new CountDownTimer(250, 250) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    setAllToVisible();

                    generateLettersAndPopulateButtons();
                    userCode = "";
                    inputLocked = false;
                }
            }.start();
        } else {
            setAllToVisible();

            // After a toggle the board stored for the newly selected mode is restored if one
            // exists; otherwise a new one is drawn.
            if (toggleGuessCode) {
                if (!savedCodeStates.isEmpty()) {
                    resumeToggleStateCode();
                } else {
                    generateLettersAndPopulateButtons();
                }
            } else {
                if (!savedLetterStates.isEmpty()) {
                    resumeToggleStateLetters();
                } else {
                    generateLettersAndPopulateButtons();
                }
            }

            userCode = "";
        }

        fullScreenAdUpdate();
    }

    private void fullScreenAdUpdate() {
        showAdCounter--;

        // When the countdown reaches zero the ad is shown and the counter reseeded to 53 to 72.
        if (showAdCounter <= 0) {
            fullScreenAd.show();
            showAdCounter = random.nextInt(20) + 53; //random number between 53 and 72
        }
    }

    private UserStats chooseRandomLetter() {
        if (!Preferences.isProbabilityMode(CustomAppForPref.appContext)) {
            currentLetterNumber = random.nextInt(userStats.length);

        } else {
            double currentPercentage = 0;

            // Weighted draw over the cumulative sum. With probabilities 0.2, 0.5 and 0.3 and rand
            // 0.6, entry 0 is skipped because 0.2 < 0.6, then 0.2 + 0.5 = 0.7 is not below 0.6, so
            // index 1 is chosen.
            double rand = random.nextDouble() * totalPercentage;

            int x = 0;

            while ((currentPercentage + userStats[x].probability) < rand) {
                currentPercentage += userStats[x].probability;
                x++;
                currentLetterNumber = x;
            }

            currentLetterNumber = x;
        }

        randomLetterNumber = currentLetterNumber;

        return userStats[randomLetterNumber];
    }

    private void generateLettersAndPopulateButtons() {
        // The answer slot is chosen first; the letter drawn for that slot becomes the prompt.
        correctButtonIndex = random.nextInt(6);
        String[] letters = new String[6];

        for (int i = 0; i < 6; i++) {
            UserStats letter = chooseRandomLetter();

            // Letters that Preferences does not mark as supported are drawn again.
            while (!Preferences.isSupportedLetter(CustomAppForPref.appContext, letter.letter)) {
                letter = chooseRandomLetter();
            }

            // A duplicate letter repeats the slot through i--, so the board ends with six distinct
            // letters; this needs at least six supported letters to finish.
            if (!Arrays.asList(letters).contains((letter.letter))) {
                if (toggleGuessCode) {
                    buttons[i].setText(Translator.toCode(letter.letter));
                } else {
                    buttons[i].setText(letter.letter);
                }

                if (i == correctButtonIndex) {
                    if (toggleGuessCode) {
                        codeTextView.setText(letter.letter);
                    } else {
                        codeTextView.setText(Translator.toCode(letter.letter));
                    }

                    // Records the stats index of the answer letter.
                    currentLetterNumber = randomLetterNumber;
                }

                letters[i] = letter.letter;
            } else {
                i--;
            }
        }
    }

    private void saveToggleStateLetter() {
        savedLetterStates.clear();

        for (Button button : buttons) {
            savedLetterStates.add(button.getText().toString());
        }

        savedLetterStates.add(codeTextView.getText().toString());

        // The answer position is stored with the texts so a restored board is still scored
        // correctly.
        savedLetterIndex = correctButtonIndex;
    }

    private void saveToggleStateCode() {
        savedCodeStates.clear();

        for (Button button : buttons) {
            savedCodeStates.add(button.getText().toString());
        }

        savedCodeStates.add(codeTextView.getText().toString());

        savedCodeIndex = correctButtonIndex;
    }

    private void resumeToggleStateLetters() {
        for (int buttonIndex = 0; buttonIndex < buttons.length; buttonIndex++) {
            buttons[buttonIndex].setText(savedLetterStates.get(buttonIndex));
        }

        codeTextView.setText(savedLetterStates.get(6));

        correctButtonIndex = savedLetterIndex;
    }

    private void resumeToggleStateCode() {
        for (int buttonIndex = 0; buttonIndex < buttons.length; buttonIndex++) {
            buttons[buttonIndex].setText(savedCodeStates.get(buttonIndex));
        }

        codeTextView.setText(savedCodeStates.get(6));

        correctButtonIndex = savedCodeIndex;
    }

    private void toggleIconUpdate(ImageButton buttonImage) {
        if (buttonImage == null) {
            return;
        }

        if (codeTextView.getText().toString().matches("[a-zA-Z0-9]")) {
            buttonImage.setBackgroundResource(R.drawable.letter_a);
        } else {
            buttonImage.setBackgroundResource(R.drawable.letter_a_code);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdHelper.pauseAds();
        Preferences.setBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE", toggleGuessCode);
        // Writes the in-memory stats back; onResume reloads them and recalculates the total.
        appDatabase.userStatsDataAccess().insertAll(userStats);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.resumeAds();
        appDatabase = AppDatabase.getInstance(CustomAppForPref.appContext);
        userStats = appDatabase.userStatsDataAccess().getAllUserStats();
        // The total must be recalculated after reloading, or the weighted draw would use a bound
        // from the old stats.
        calculateTotalPercentage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper.destroyAds();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement StatsChanged; otherwise attaching fails with a
            // clearer message.
            statsListener = (StatsChanged) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement statsChanged");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        statsListener = null;
        // Cancelling the timer stops onFinish from updating the views after the fragment has left
        // its host.
        if (nextQuestionTimer != null)
            nextQuestionTimer.cancel();
    }

    @Override
    public void sendToggleUpdate(ImageButton imageButton) {
        toggleGuessCode = !toggleGuessCode;

        // The flag is already flipped, so a true value means the board on screen belongs to letter
        // mode and is stored there before switching.
        if (toggleGuessCode) {
            saveToggleStateLetter();
        } else {
            saveToggleStateCode();
        }

        pickNewLetter(true, true);

        toggleIconUpdate(imageButton);
    }

    @Override
    public void pickNewLetter() {
    }

    @Override
    public boolean sendHintUpdate(int hint) {
        return useHint(hint);
    }

    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!inputLocked) {
                inputLocked = true;
                userCode = ((Button) view).getText().toString();
                checkAnswer();
            }
        }
    }
}
