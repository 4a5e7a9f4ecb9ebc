/*
 * Runs a listening quiz: it picks a letter, plays its Morse code as sound on a background thread,
 * and offers six buttons showing letters or, in code mode, their codes. onAttach requires a
 * StatsChanged host and sets up sound. onCreateView loads every UserStats row, wires the buttons
 * and picks the first letter. Clicks report correct or wrong answers to the host with UserStats
 * objects from the in-memory array, and onDetach writes that array back to the database.
 * blockCodeInput keeps answers locked while a sequence plays. A static counter, lowered by each
 * playback, decides when to show a full-screen ad.
 */
package com.solnovia.morsecode.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solnovia.morsecode.CustomAppForPref;
import com.solnovia.morsecode.PlayActivity;
import com.solnovia.morsecode.R;
import com.solnovia.morsecode.Translator;
import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.interfaces.StatsChanged;
import com.solnovia.morsecode.interfaces.ToggleButton;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.Preferences;
import com.solnovia.morsecode.util.Sound;

import java.util.HashSet;
import java.util.Random;

public class RecognizeSoundFragment extends Fragment implements ToggleButton {

    private final static String CURRENT_LETTER = "CURRENT_LETTER";
    /**
     * Static, so the countdown to the next full-screen ad carries over between instances of this
     * fragment.
     */
    private static int showAdCounter;
    ImageButton statsToggleButton;
    Button[] answerButtons;
    private Random random = new Random();
    /**
     * Volatile because the player thread reads it while onDetach and onDestroy clear it on the
     * main thread.
     */
    private volatile boolean canPlay;
    private StatsChanged statsCallback;
    /**
     * When true, the buttons show Morse codes instead of letters.
     */
    private boolean toggleGuessCode;
    /**
     * Set before each playback and after a counted answer; cleared only when a player thread
     * finishes.
     */
    private boolean blockCodeInput;
    /**
     * Loaded in onCreateView, passed to the host through the callbacks, and inserted back in
     * onDetach. Its order sets the ranges used by the weighted pick.
     */
    private UserStats[] userStats;
    private ButtonOnClickListener buttonOnClickListener;
    private InterstitialAd fullScreenAd;
    /**
     * The letter the user has to identify.
     */
    private StringBuilder currentLetter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_recognize_sound, container, false);

        // The cast requires the host activity to be a PlayActivity.
        AdHelper.initializeAds(fragmentView, (PlayActivity) getActivity(), getString(R.string.banner_ad_unit_id));

        fullScreenAd = new InterstitialAd(CustomAppForPref.appContext);
        fullScreenAd.setAdUnitId(getActivity().getString(R.string.full_screen_ad_unit_id));
        fullScreenAd.loadAd(new AdRequest.Builder().build());
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad and resets the countdown to 53 to 72 playbacks, since
                // nextInt(20) returns 0 to 19.
                fullScreenAd.loadAd(new AdRequest.Builder().build());
                showAdCounter = random.nextInt(20) + 53;
            }
        });
        // Only a fresh creation with a spent counter reseeds it; otherwise the static count
        // continues.
        if (showAdCounter <= 0 && savedInstanceState == null) {
            showAdCounter = random.nextInt(20) + 53;
        }
        answerButtons = new Button[6];
        buttonOnClickListener = new ButtonOnClickListener();
        userStats = AppDatabase.getInstance(CustomAppForPref.appContext).userStatsDataAccess().getAllUserStats();
        canPlay = true;
        // Looked up in the container's parent, so container must be non-null and its parent must
        // hold this button.
        statsToggleButton = ((View) container.getParent()).findViewById(R.id.settings_button_stats);
        toggleGuessCode = false;
        toggleIconUpdate();
        // Must run before pickNewLetter, because populateButtons writes through answerButtons.
        populateLayoutElements(fragmentView);
        currentLetter = new StringBuilder();
        pickNewLetter();
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StatsChanged fails here with a clearer message.
            statsCallback = (StatsChanged) context;
            Sound.initializeSound(CustomAppForPref.appContext);
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement StatsChanged");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the player loop from starting further sounds, then saves the stats the callbacks
        // changed.
        canPlay = false;
        statsCallback = null;
        Sound.releaseSound();
        AppDatabase.getInstance(CustomAppForPref.appContext).userStatsDataAccess().insertAll(userStats);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the answer mode. Sound is released here and set up again in onResume.
        Preferences.setBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE", toggleGuessCode);
        AdHelper.pauseAds();
        Sound.releaseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.resumeAds();
        Sound.initializeSound(CustomAppForPref.appContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canPlay = false;
        Sound.releaseSound();
        AdHelper.destroyAds();
    }

    @Override
    public void sendToggleUpdate(ImageButton button) {
        // Flips the mode and converts each button's text in place, so the correct answer stays on
        // the same button.
        toggleGuessCode = !toggleGuessCode;
        toggleIconUpdate();
        for (Button answerButton : answerButtons) {
            if (toggleGuessCode) {
                answerButton.setText(Translator.toCode(answerButton.getText().toString()));
            } else {
                answerButton.setText(Translator.toText(answerButton.getText().toString()));
            }
        }
    }

    @Override
    public boolean sendHintUpdate(int numberOfHints) {
        // Two hints means replaying the current code. It returns false without replaying while
        // input is already blocked. Any other count reveals the answer.
        if (numberOfHints == 2) {
            boolean result = !blockCodeInput;
            if (result) {
                blockCodeInput = true;
                playForText(Translator.toCode(currentLetter.toString()));
            }
            return result;
        } else {
            return showCorrectAnswer();
        }
    }

    /**
     * Paints the correct button dark green. It returns false as soon as it meets a button that is
     * already dark green, meaning the answer was already revealed.
     */
    private boolean showCorrectAnswer() {
        for (Button answerButton : answerButtons) {

            // The cast holds because populateButtons sets each background with setBackgroundColor,
            // which leaves a ColorDrawable.
            ColorDrawable buttonColor = (ColorDrawable) answerButton.getBackground();
            int colorCheck = getResources().getColor(R.color.darkGreen);
            if (colorCheck == buttonColor.getColor()) {
                return false;
            }

            String checkAnswer;
            if (toggleGuessCode) {
                checkAnswer = Translator.toText(answerButton.getText().toString());
            } else {
                checkAnswer = answerButton.getText().toString();
            }

            if (checkAnswer.equals(currentLetter.toString())) {
                answerButton.setBackgroundColor(getResources().getColor(R.color.darkGreen));
            }
        }
        return true;
    }

    private void toggleIconUpdate() {
        if (toggleGuessCode) {
            statsToggleButton.setBackgroundResource(R.drawable.letter_a);
        } else {
            statsToggleButton.setBackgroundResource(R.drawable.letter_a_code);
        }
    }

    private void populateLayoutElements(View rootView) {
        answerButtons[0] = rootView.findViewById(R.id.button0_guess_letter);
        answerButtons[1] = rootView.findViewById(R.id.button1_guess_letter);
        answerButtons[2] = rootView.findViewById(R.id.button2_guess_letter);
        answerButtons[3] = rootView.findViewById(R.id.button3_guess_letter);
        answerButtons[4] = rootView.findViewById(R.id.button4_guess_letter);
        answerButtons[5] = rootView.findViewById(R.id.button5_guess_letter);
        for (Button answerButton : answerButtons) {
            answerButton.setOnClickListener(buttonOnClickListener);
        }
    }

    @Override
    public void pickNewLetter() {
        String letter = chooseRandomLetter().letter;
        // Redraws until the letter is supported, so at least one letter must be supported or this
        // never ends.
        while (!Preferences.isSupportedLetter(CustomAppForPref.appContext, letter)) {
            letter = chooseRandomLetter().letter;
        }
        final String letterToPlay = letter;

        // Playback starts 300 ms later, but currentLetter and the buttons are updated now.
        new CountDownTimer(300L, 300L) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                blockCodeInput = true;
                playForText(Translator.toCode(letterToPlay));
            }
        }.start();
        currentLetter = new StringBuilder(letter);
        populateButtons();
    }

    private void fullScreenAdUpdate() {
        // Called about 500 ms after each playback starts. At zero it shows the ad and resets the
        // countdown to 50 to 69.
        showAdCounter--;
        if (showAdCounter <= 0) {
            fullScreenAd.show();
            showAdCounter = random.nextInt(20) + 50;
        }
    }

    private void populateButtons() {
        // Puts the answer on a random button and fills the others with distinct supported letters.
        // This needs at least six supported letters, or the inner loop never ends.
        int correctIndex = random.nextInt(answerButtons.length);
        HashSet<String> pickedLetters = new HashSet<>();
        pickedLetters.add(currentLetter.toString());

        for (int i = 0; i < answerButtons.length; i++) {
            // Resetting every background also clears a dark green hint from the previous round.
            answerButtons[i].setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (i != correctIndex) {
                String letter = chooseRandomLetter().letter;
                while (pickedLetters.contains(letter) || !Preferences.isSupportedLetter(CustomAppForPref.appContext, letter)) {
                    letter = chooseRandomLetter().letter;
                }
                pickedLetters.add(letter);
                answerButtons[i].setText(toggleGuessCode ? Translator.toCode(letter) : letter);
            } else {
                answerButtons[correctIndex].setText(toggleGuessCode ? Translator.toCode(currentLetter.toString()) : currentLetter.toString());
            }
        }
    }

    private void playForText(String text) {
        try {
            // When muted, nothing plays and the user is told so. A NullPointerException while
            // reading the setting is handled the same way.
            if (Preferences.getBoolean(CustomAppForPref.appContext, "mute")) {
                Toast.makeText(CustomAppForPref.appContext, R.string.is_muted_toast, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (NullPointerException npe) {
            Toast.makeText(CustomAppForPref.appContext, R.string.is_muted_toast, Toast.LENGTH_LONG).show();
            return;
        }
        // Milliseconds per unit, because it is passed to Thread.sleep.
        final long timeUnit = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");
        Thread backgroundPlayerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes the code and encodes it again with the same 3 and 7 arguments used for
                // the list. The trim drops leading and trailing spaces.
                String sanitizedText = Translator.codeToText(text);
                String dashDotSequence = Translator.textToCode(sanitizedText, 3, 7).trim();

                for (int i = 0; i < dashDotSequence.length(); i++) {
                    char symbol = dashDotSequence.charAt(i);

                    // Each non-space symbol starts the sound and each space is a silent gap.
                    // Example with a unit of 100: ".-" sounds for 100 ms, then for 300 ms.
                    if ((symbol != ' ') && canPlay) {
                        Sound.playSound(CustomAppForPref.appContext);
                    }
                    try {
                        // A dash lasts three time units, everything else one
                        int typeOfCode = symbol == '-' ? 3 : 1;
                        Thread.sleep(typeOfCode * timeUnit);
                    } catch (InterruptedException e) {
                        Sound.stopSound();
                    } finally {
                        // Stops the sound after every symbol, even when the sleep is interrupted.
                        Sound.stopSound();
                    }
                }
                // Unlocks the answer buttons once the whole sequence has played.
                blockCodeInput = false;
            }
        });

        new CountDownTimer(500L, 500L) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                fullScreenAdUpdate();
            }
        }.start();
        backgroundPlayerThread.start();
    }

    /**
     * Sum of all weights; it is the upper bound for the weighted pick.
     */
    private double totalPercentage() {
        double total = 0;
        for (UserStats stats : userStats) {
            total += stats.probability;
        }
        return total;
    }

    /**
     * Picks uniformly, or in probability mode by cumulative weight. Example: weights 0.2, 0.5 and
     * 0.3 with a random point of 0.6: 0.2 < 0.6 moves on, then 0.2 + 0.5 = 0.7 is not below 0.6,
     * so index 1 is chosen.
     */
    private UserStats chooseRandomLetter() {
        int index = 0;
        if (!Preferences.isProbabilityMode(CustomAppForPref.appContext)) {
            index = random.nextInt(userStats.length);
        } else {
            // Weighted pick by each letter's probability
            double randomPoint = random.nextDouble() * totalPercentage();
            double sum = 0;
            while (sum + userStats[index].probability < randomPoint) {
                sum += userStats[index].probability;
                index++;
            }
        }
        return userStats[index];
    }

    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // While muted, clicks are ignored and only the notice is shown.
            if (Preferences.getBoolean(CustomAppForPref.appContext, "mute")) {
                Toast.makeText(CustomAppForPref.appContext, R.string.is_muted_toast, Toast.LENGTH_LONG).show();
                return;
            }
            if (!blockCodeInput) {
                String answer = ((Button) view).getText().toString();
                // The expected text depends on the mode, so it is compared with the button text in
                // the same form.
                String correctAnswer = toggleGuessCode ? Translator.toCode(currentLetter.toString()) : currentLetter.toString();

                boolean isCorrect = answer.equals(correctAnswer);
                if (isCorrect) {
                    // In code mode the answer is converted back to a letter before its stats are
                    // looked up.
                    answer = toggleGuessCode ? Translator.toText(answer) : answer;
                    UserStats currentUserStats = findStat(answer);
                    statsCallback.correctAnswerUpdate(currentUserStats);
                    pickNewLetter();
                } else {
                    UserStats correctLetterStats = findStat(currentLetter.toString());
                    // Reports the stats of the correct letter together with the button text the
                    // user chose, which in code mode is a code.
                    statsCallback.wrongAnswerUpdate(correctLetterStats, answer);
                }
                // Locks input after any counted answer until a playback thread finishes.
                blockCodeInput = true;
            }
        }

        /**
         * Linear search by letter; returns null when no stats entry matches.
         */
        private UserStats findStat(String letter) {
            for (UserStats stats : userStats) {
                if (stats.letter.equals(letter)) {
                    return stats;
                }
            }
            return null;
        }
    }
}
