package com.solnovia.morsecode.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.solnovia.morsecode.util.Sound;

import java.util.Random;

public class WordsFragment extends Fragment implements ToggleButton {

    private static final int MAX_WORD_LENGTH = 6;
    private static final String CURRENT_WORD = "CURRENT_WORD";
    private static final String CURRENT_GUESS = "CURRENT_GUESS";
    private static final String CURRENT_HINT = "CURRENT_HINT";
    private static final String CURRENT_LETTER_INDEX = "CURRENT_LETTER_INDEX";
    /**
     * Static, so the count carries over to new fragment instances and survives recreation. It is
     * only redrawn in onCreateView when it has run out and there is no saved state.
     */
    private static int showAdCounter;

    private volatile boolean pause = false;

    private long minimalDurationForDash;
    private long firstOnTouchTime;
    CountDownTimer codeSoundTimer;
    private UserStats[] userStats;
    private StringBuilder currentWord;
    private StringBuilder currentGuess;
    private StringBuilder currentHint;
    private View rootView;
    private boolean isTablet;
    private TextView[] wordLetters;

    private TextView morseCodeTextView;
    private StatsChanged statsCallback;

    private TextView emptyTextView;

    Button dotButton;
    Button dashButton;

    int unitSpeed;
    private Handler delayHandler;
    private InterstitialAd fullScreenAd;
    private int currentLetterIndex;
    private Random random = new Random();

    private int[] letterColors;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            Sound.initializeSound(CustomAppForPref.appContext);
            statsCallback = (StatsChanged) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host that lacks StatsChanged.
            throw new ClassCastException(context.toString() + " must implement StatsChanged");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        statsCallback = null;
        // the delayed next letter must not run once the fragment is gone
        delayHandler.removeCallbacksAndMessages(null);

        // save statistics to persistent storage
        AppDatabase.getInstance(CustomAppForPref.appContext).userStatsDataAccess().insertAll(userStats);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdHelper.pauseAds();
        // The sound is released while paused and initialized again in onResume.
        Sound.releaseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        Sound.initializeSound(CustomAppForPref.appContext);
        AdHelper.resumeAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper.destroyAds();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_words, container, false);
        View root = rootView.findViewById(R.id.root);

        // check if the device is tablet by checking if layout has those views in it
        isTablet = rootView.findViewById(R.id.guideline15h_tablet) != null;

        // initialize and load ad banner
        AdHelper.initializeAds(rootView, (LearningActivity) getActivity(), getString(R.string.banner_ad_unit_id));

        /* initialize ad for full screen showing */

        // create ad object and set its id
        fullScreenAd = new InterstitialAd(CustomAppForPref.appContext);
        fullScreenAd.setAdUnitId(getActivity().getString(R.string.full_screen_ad_unit_id));

        // build ad request and load it
        AdRequest adRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(adRequest);

        // reload ad after it is closed and pick new counter
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                fullScreenAd.loadAd(new AdRequest.Builder().build());
                // nextInt(20) + 75 gives a new countdown of 75 to 94 finished letters.
                showAdCounter = random.nextInt(20) + 75;
            }
        });

        // generate number of letters after which full screen ad will be shown
        if (showAdCounter <= 0 && savedInstanceState == null)
            showAdCounter = random.nextInt(20) + 75;

        Sound.initializeSound(CustomAppForPref.appContext);

        // initialize touch event handling
        root.setOnTouchListener(new TouchHandler());

        // handler for delaying events when showing correct answers etc
        delayHandler = new Handler(Looper.getMainLooper());

        // preload blank textViews in words layout and add them later as needed
        wordLetters = new TextView[MAX_WORD_LENGTH];

        // get statistics from persistent storage
        userStats = AppDatabase.getInstance(CustomAppForPref.appContext).userStatsDataAccess().getAllUserStats();

        emptyTextView = rootView.findViewById(R.id.touch_screen_text_view);
        unitSpeed = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");
        minimalDurationForDash = unitSpeed * 3;

        // pick initial word
        startNextWord(savedInstanceState);

        // initialize morse code textView
        morseCodeTextView = rootView.findViewById(R.id.morse_code_text_view);

        // initialize morse code buttons
        dotButton = rootView.findViewById(R.id.dot_button);
        dashButton = rootView.findViewById(R.id.dash_button);

        // set buttons click listener
        ButtonHandler handler = new ButtonHandler();
        dotButton.setOnClickListener(handler);
        dashButton.setOnClickListener(handler);

        // toggle guess code buttons enable
        sendToggleUpdate(null);

        return rootView;
    }

    @Override
    public void pickNewLetter() {
        // not in use
    }

    // update statistics, next letter/word or wrong answer
    private void handleInput(String input) {

        String currentMorseCode = currentLetterMorse();
        String expectedCode = String.valueOf(currentMorseCode.charAt(currentGuess.length()));
        String hintCode = nextHintCharacter();

        // if guessed code is correct
        if (input.equals(expectedCode) || input.equals(hintCode)) {
            // update current guess
            currentGuess.append(expectedCode);
            // remove the hint we just used
            currentHint.delete(0, 1);
            // change part of morse code to different color to show correct guess
            colorHintTextView(currentGuess.toString(), currentHint.toString(),
                    morseCodeTextView, getResources().getColor(R.color.text), Color.GREEN);
        }
        // guess is wrong, show correct answer
        else {
            setCurrentLetterColor(false);
            String wrongAnswer = currentGuess.toString() + input;
            showCorrectAnswer(wrongAnswer);
        }

        // check if letter is finished and send update to statsCallback
        if (currentGuess.length() == currentMorseCode.length() || currentWord.length() == 0) {

            UserStats letterStats = getUserStatsForLetter(currentLetter());
            setCurrentLetterColor(true);
            statsCallback.correctAnswerUpdate(letterStats);
            lowerLayout();
            startNextLetter();
        }
    }

    // plays sound for the given duration in milliseconds
    private void playCodeSound(int playTime) {
        // stop any currently playing sound
        Sound.stopSound();
        // play sound from resource
        Sound.playSound(CustomAppForPref.appContext);
        // cancel previous timer that stops the sound
        try {
            // On the first call there is no timer yet, and the catch covers that.
            codeSoundTimer.cancel();
        } catch (Exception e) {
            // ignored
        }

        // With interval equal to duration, onFinish stops the sound playTime ms after it started.
        // A new press cancels the old timer so it cannot cut the new sound short.
        codeSoundTimer = new CountDownTimer(playTime, playTime) {
            public void onTick(long millisUntilFinished) {
                // not in use
            }
            public void onFinish() {
                Sound.stopSound();
            }
        }.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(CURRENT_WORD, currentWord.toString());
        outState.putString(CURRENT_GUESS, currentGuess.toString());
        outState.putString(CURRENT_HINT, currentHint.toString());
        outState.putInt(CURRENT_LETTER_INDEX, currentLetterIndex);
    }

    // show hint for the current letter
    @Override
    public boolean sendHintUpdate(int mode) {
        return showHintCode(mode);
    }

    // shows hints for current morse code
    private boolean showHintCode (int mode) {
        String fullCurrentMorseCode = currentLetterMorse();
        String currentGuessedMorseCode = currentGuess.toString();
        int currentGuessedMorseLength = currentGuessedMorseCode.length();
        int currentHintLength = currentHint.length();
        int fullCurrentMorseLength = fullCurrentMorseCode.length();

        String hint = fullCurrentMorseCode.substring(currentGuessedMorseLength, fullCurrentMorseCode.length());

        // what to do if there is already full hint
        if (currentGuessedMorseLength + currentHintLength >= fullCurrentMorseLength) {
            hint = "";
        }
        // append hint character to existing hints
        else if (mode == 1) {
            if (currentHintLength > 0) {
                hint = stringCharAt(hint, currentHintLength);
                currentHint.append(hint);
            } else {
                hint = stringCharAt(hint, 0);
                currentHint.append(hint);
            }
        }
        // show full hint
        else {
            // Any other mode replaces the hint with the whole unguessed rest of the code. It
            // returns true whenever something remains, even if part of it was already shown.
            currentHint = new StringBuilder(hint);
        }

        // change part of morse code to different color to show hint
        colorHintTextView(currentGuessedMorseCode, currentHint.toString(), morseCodeTextView,
                getResources().getColor(R.color.text), Color.GREEN);

        // return false if no more hints
        return hint.length() > 0;
    }

    private void colorHintTextView(String guess, String hint, TextView morseCodeTextView,
                                   int guessColor, int hintColor) {

        // create part of morse code that shows guessed input and set color
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableGuess = new SpannableString(guess);
        spannableGuess.setSpan(new ForegroundColorSpan(guessColor), 0, guess.length(), 0);
        spannableStringBuilder.append(spannableGuess);

        // create part of morse that shows hints and set color
        SpannableString spannableHint = new SpannableString(hint);
        spannableHint.setSpan(new ForegroundColorSpan(hintColor), 0, hint.length(), 0);
        spannableStringBuilder.append(spannableHint);

        // set morse code textView to display combined guess + hint
        morseCodeTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    // pause events handling and show correct visual/audio feedback
    private void showCorrectAnswer(final String wrongAnswer) {

        // Blocks both input handlers for the 1000 ms the answer is shown.
        pause = true;

        // update statistics
        UserStats wrongAnswerStats = getUserStatsForLetter(currentLetter());
        statsCallback.wrongAnswerUpdate(wrongAnswerStats, wrongAnswer);

        // start next letter after delay of 1000ms
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pause = false;
                startNextLetter();
            }
        },1000);
    }

    // returns statistics for given letter
    private UserStats getUserStatsForLetter(String letter) {

        // Letters are compared case-insensitively. Returns null when no stats row exists for the
        // letter.
        for (UserStats stats : userStats) {
            if (stats.letter.toUpperCase().equals(letter.toUpperCase())) {
                return stats;
            }
        }
        return null;
    }

    // move to next letter, start new word if needed, show full screen ad if it is time
    private void startNextLetter() {

        // reset guesses
        currentGuess.delete(0, currentGuess.length());
        morseCodeTextView.setText(currentGuess.toString());

        // move to next letter of the word
        currentLetterIndex++;
        currentHint = new StringBuilder();

        // if this was last letter of current word, get next one
        if (currentLetterIndex == currentWord.length()) {
            startNextWord(null);
        }
        else {
            setLayout();
        }

        fullScreenAdUpdate();
    }

    // prepare new word for guesses
    private void startNextWord(Bundle savedInstanceState) {

        // Either restores all four fields from the bundle or resets them to an empty word at index
        // 0.
        prepareInstanceVariables(savedInstanceState);

        // get new word if there is none
        if (currentWord.length() == 0) {
            currentWord = new StringBuilder(getRandomWord());
        }

        // set colors for all letters. this must be before setLayout()
        int textColor = getResources().getColor(R.color.text);
        resetLetterColors(textColor, currentWord.length());

        setLayout();
    }

    private void resetLetterColors(int color, int length) {
        letterColors = new int[length];
        for (int i = 0; i < length; i++) {
            letterColors[i] = color;
        }
    }

    private void setCurrentLetterColor(boolean isCorrect) {
        int color;
        if (isCorrect)
            color = Color.GREEN;
        else
            color = Color.RED;
        letterColors[currentLetterIndex] = color;
    }

    private String stringCharAt(String s, int index) {
        return String.valueOf(s.charAt(index));
    }

    // returns current letter to guess
    private String currentLetter() {
        return String.valueOf(currentWord.charAt(currentLetterIndex));
    }

    // returns morse code for the current letter to guess
    private String currentLetterMorse() {
        return Translator.toCode(currentLetter());
    }

    // returns next hint character, or empty string if there is no hint
    private String nextHintCharacter() {

        String character = "";

        if (currentHint.length() > 0) {
            character = String.valueOf(currentHint.charAt(0));
        }

        return character;
    }

    // generate currentWord, currentGuess, currentHint and currentIndex depending on saved state
    private void prepareInstanceVariables(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            currentWord = new StringBuilder(savedInstanceState.getString(CURRENT_WORD));
            currentGuess = new StringBuilder(savedInstanceState.getString(CURRENT_GUESS));
            currentHint = new StringBuilder(savedInstanceState.getString(CURRENT_HINT));

            currentLetterIndex = savedInstanceState.getInt(CURRENT_LETTER_INDEX);
        }
        // generate brand new word because there is nothing saved from before
        else {
            currentLetterIndex = 0;
            currentWord = new StringBuilder();
            currentGuess = new StringBuilder();
            currentHint = new StringBuilder();
        }
    }

    private void initializeWordLetters() {

        // if there is no letterTextView available, generate new one
        for (int i = 0; i < MAX_WORD_LENGTH; i++) {
            if (wordLetters[i] == null) {
                TextView textView = new TextView(getActivity());
                textView.setAllCaps(true);
                textView.setText("");
                // Sizes are in sp. The margins below are in pixels.
                textView.setTextSize(isTablet ? 125 : 70);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(8,0,8,0);
                textView.setLayoutParams(layoutParams);
                wordLetters[i] = textView;
            }

            // Views are created once, then cleared on every call. setLayout fills in only the
            // letters the word needs.
            resetWordLetterView(wordLetters[i]);
        }
    }

    private void resetWordLetterView(TextView textView) {
        textView.setText("");
        textView.setTextColor(getResources().getColor(R.color.text));
        textView.clearAnimation();
    }

    private void clearAllAnimation(TextView[] textViews) {
        for (TextView text : textViews) {
            text.clearAnimation();
        }
    }

    // show full length word and highlight current letter
    // and initialize letterTextView if there was none yet
    private void setLayout() {

        initializeWordLetters();

        LinearLayout linearLayout = rootView.findViewById(R.id.letter_linear_layout);
        // remove all current animation from letters
        clearAllAnimation(wordLetters);
        // remove old letter views from linear layout
        linearLayout.removeAllViews();

        // load new word letters to display
        int wordLength = currentWord.length();
        // Views are indexed by letter position, so a word may have at most MAX_WORD_LENGTH
        // letters.
        for (int i = 0; i < wordLength; i++) {

            TextView letterTextView = wordLetters[i];
            letterTextView.setTextColor(letterColors[i]);
            letterTextView.setText(String.valueOf(currentWord.charAt(i)));

            linearLayout.addView(letterTextView);

            // highlight current letter for user to input
            if (currentLetterIndex == i) {
                Animation scaleUp = AnimationUtils
                        .loadAnimation(CustomAppForPref.appContext, R.anim.letter_scale_up);
                letterTextView.setAnimation(scaleUp);
                // The current letter is drawn yellow whatever its stored color.
                letterTextView.setTextColor(Color.YELLOW);
            }
        }
    }

    private void lowerLayout() {

        int wordLength = currentWord.length();
        LinearLayout linearLayout = rootView.findViewById(R.id.letter_linear_layout);
        // remove all current animation from letters
        clearAllAnimation(wordLetters);
        // remove old showing letters from layout
        linearLayout.removeAllViews();

        // loop through letters and add them back to layout
        for (int i = 0; i < wordLength; i++) {

            TextView letterTextView = wordLetters[i];
            letterTextView.clearAnimation();
            linearLayout.addView(letterTextView);

            // letter we just finished
            if (currentLetterIndex == i) {
                Animation scaleDown = AnimationUtils
                        .loadAnimation(CustomAppForPref.appContext, R.anim.letter_scale_down);
                letterTextView.setAnimation(scaleDown);
            }
            // we moving other letters down
            else {
                Animation moveDownAndScaleUp = AnimationUtils
                        .loadAnimation(CustomAppForPref.appContext, R.anim.letter_move_down_scale_up);
                letterTextView.setAnimation(moveDownAndScaleUp);
            }
        }
    }

    private void fullScreenAdUpdate() {
        // check if we should show full screen ad
        showAdCounter--;

        if (showAdCounter <= 0) {
            fullScreenAd.show();
            showAdCounter = random.nextInt(20) + 75;
        }
    }

    private String getRandomWord() {
        // Surrounding whitespace is dropped so that every character is a letter position.
        return AppDatabase.getInstance(CustomAppForPref.appContext).wordsDataAccess().getRandomWord().word.trim();
    }

    // show/hide textview when touch input is toggled
    private void updateToggleTouchHint(boolean visibility) {
        emptyTextView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    // switches toggle button icon between keyboard and touch
    private void toggleIconUpdate(ImageButton toggleButton) {
        // The initial call passes null, which applies the stored input mode without touching an
        // icon.
        if (toggleButton == null) return;

        // The current icon is found by comparing drawable constant states with the keyboard icon.
        boolean isKeyboardIcon = toggleButton.getBackground().getConstantState()
                .equals(getResources().getDrawable(R.drawable.ic_keyboard_24dp).getConstantState());

        if (isKeyboardIcon) {
            toggleButton.setBackgroundResource(R.drawable.ic_touch_app_black_24dp);
        }
        else {
            toggleButton.setBackgroundResource(R.drawable.ic_keyboard_24dp);
        }
    }

    // change input method for guessing (touch or buttons)
    @Override
    public void sendToggleUpdate(ImageButton toggleButton) {
        // update toggle button icon
        toggleIconUpdate(toggleButton);

        boolean isButtonInput = Preferences.getBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE");

        // When this preference is true the dot and dash buttons are shown. Touch input on the root
        // only works while they are hidden.
        if (isButtonInput) {
            dashButton.setVisibility(View.VISIBLE);
            dotButton.setVisibility(View.VISIBLE);
        } else {
            dashButton.setVisibility(View.GONE);
            dotButton.setVisibility(View.GONE);
        }

        // show touch hint text only when buttons are hidden
        updateToggleTouchHint(!isButtonInput);
    }

    // handles touch input
    private class TouchHandler implements View.OnTouchListener {
        private boolean touched = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // input is paused or buttons are used for input
            if (pause || dotButton.getVisibility() == View.VISIBLE) return true;

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // screen is touched. start playing sound
                touched = true;
                firstOnTouchTime = System.currentTimeMillis();
                Sound.playSound(CustomAppForPref.appContext);

            } else if (touched && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // if screen was touched and is released handle it as dash or dot

                touched = false;
                Sound.stopSound();

                long touchTimeDifference = System.currentTimeMillis() - firstOnTouchTime;

                // DASH
                if (touchTimeDifference > minimalDurationForDash) {
                    handleInput("-");
                }
                // DOT
                else {
                    handleInput(".");
                }
            }

            // Any touch that gets past the guard hides the touch prompt.
            updateToggleTouchHint(false);

            return true;
        }
    }

    // handles morse code dash and dot button input
    private class ButtonHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (pause) return;

            // A label starting with the middle dot character (code 183, U+00B7) counts as a dot;
            // any other label counts as a dash.
            String buttonClickChar = ((Button) view)
                    .getText()
                    .toString()
                    .charAt(0) == 183 ? "." : "-";

            if (buttonClickChar.equals(".")) {
                // Dot sounds for one unit and dash for three, in the same milliseconds used for
                // the touch threshold.
                playCodeSound(unitSpeed);
            } else {
                playCodeSound(unitSpeed * 3);
            }

            handleInput(buttonClickChar);
        }
    }
}
