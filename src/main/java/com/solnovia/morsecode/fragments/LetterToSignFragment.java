/*
 * Drills the user on entering the Morse code of a displayed letter, taking input from dot and dash
 * buttons or from how long a touch area is pressed. Each symbol goes through updateCodeText and
 * checkAnswer, which after 250 ms hands the outcome to pickNewLetter; that method reports it to
 * the StatsChanged host, adjusts a running probability total, and then repeats the letter with or
 * without a full hint or draws a new one through chooseRandomLetter. The inputBlocked flag,
 * userCode and currentHintCode are shared across these steps, and statistics are loaded on create
 * and resume and written back on pause. A static counter, decremented per answer, decides when an
 * interstitial ad is shown.
 */
package com.solnovia.morsecode.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * Acts as a ToggleButton for the host, which switches the input mode through sendToggleUpdate and
 * asks for hints through sendHintUpdate.
 */
public class LetterToSignFragment extends Fragment implements ToggleButton
{

    /**
     * Static, so it keeps its value when the fragment is recreated; it is reset to a random value
     * in 53..72 (nextInt(20) gives 0..19, plus 53), and an ad is shown once it is at or below
     * zero.
     */
    private static int showAdCounter = 0;
    private static final String CURRENT_LETTER = "CURRENT_WORD";
    private static final String CURRENT_GUESS = "CURRENT_GUESS";
    /**
     * Set by updateToggleTouchHint when the touch-mode instruction text is left visible.
     */
    boolean touchHintShown = false;
    /**
     * Set by pickNewLetter just before its drawing step and cleared once a letter is chosen; the
     * drawing step runs only while it is true.
     */
    private boolean useGenericHint = true;
    /**
     * True while the current letter was presented with its full code as a hint; it decides whether
     * a result repeats the letter without hint, repeats it with a full hint, or moves on.
     */
    private boolean genericHintShown = false;
    private int showHint = 0;
    /**
     * Symbols entered for the current letter, which checkAnswer compares as a prefix of the
     * letter's code.
     */
    private String userCode = "";
    /**
     * Green hint symbols shown after userCode; each entered symbol removes one from the front, so
     * typed plus hinted symbols stay aligned with the letter's code.
     */
    private String currentHintCode = "";
    /**
     * While true, the touch listener ignores every event.
     */
    private boolean pause = false;
    Dialog instructionsDialog;
    Dialog secondaryDialog;
    private static final String CURRENT_HINT = "CURRENT_HINT";
    CountDownTimer codeSoundTimer;
    /**
     * The pending step after an answer (the result, then the next letter); cancelled on detach.
     */
    CountDownTimer answerTimer;
    private TextView letterTextView;
    private TextView codeTextView;
    private TextView emptyTextView;
    private View fragmentView;
    private Button dotButton;
    private Button dashButton;
    /**
     * Time of the last ACTION_DOWN on the touch area, used to measure press length in
     * milliseconds.
     */
    private long firstOnTouchTime = 0;
    /**
     * Length of one Morse unit in milliseconds, read from preferences; a dot button sounds for one
     * unit and a dash button for three.
     */
    int unitSpeed;
    Random random = new Random();
    /**
     * Set before each symbol is handled and cleared either when the code is still a valid prefix
     * or by pickNewLetter once the next question is up. This keeps taps during that delay from
     * being added to the code of a finished letter.
     */
    boolean inputBlocked = false;
    /**
     * Index into userStats of the letter on screen, set by chooseRandomLetter and used by
     * pickNewLetter to report that letter's result.
     */
    private int currentLetterNumber;
    /**
     * Sum of every letter's probability and the upper bound of the weighted draw; it is recomputed
     * on create and resume and adjusted by the listener's returned values after each answer.
     */
    private double totalPercentage;
    /**
     * Press length above which a touch counts as a dash: with unitSpeed 100 the limit is 300 ms,
     * so a 350 ms press is a dash and a 250 ms press a dot.
     */
    private long minimalDurationForDash;


    //DATABASE STUFF
    private UserStats[] userStats;
    private AppDatabase appDatabase;
    /**
     * Host activity that records each result and returns a value added to totalPercentage; it is
     * null after detach.
     */
    StatsChanged statsListener;

    //ADS
    private InterstitialAd fullScreenAd;

    /**
     * Writes the in-memory stats back to the database and frees the sound, both of which onResume
     * sets up again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        AdHelper.pauseAds();
        //FIRE AND FORGET. NO CHECKS
        appDatabase.userStatsDataAccess().insertAll(userStats);
        Sound.releaseSound();
    }

    /**
     * Reloading stats and recomputing totalPercentage keeps the weighted draw consistent with what
     * onPause stored.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Sound.initializeSound(CustomAppForPref.appContext);
        AdHelper.resumeAds();
        //GET THE STATS
        appDatabase = AppDatabase.getInstance(CustomAppForPref.appContext);
        userStats = appDatabase.userStatsDataAccess().getAllUserStats();
        calculateTotalPercentage();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AdHelper.destroyAds();
    }

    /**
     * Order matters: userStats and totalPercentage must be ready before prepareLayout draws the
     * first letter, since that draw indexes userStats and uses the total.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {

        fragmentView = inflater.inflate(R.layout.fragment_letter_to_sign, container, false);
        AdHelper.initializeAds(fragmentView, (LearningActivity) getActivity(), getString(R.string.banner_ad_unit_id));

        populateLayoutElements();
        instructionsDialog = new Dialog(getContext());


        appDatabase = AppDatabase.getInstance(CustomAppForPref.appContext);
        userStats = appDatabase.userStatsDataAccess().getAllUserStats();


        //ADS
        fullScreenAd = new InterstitialAd(CustomAppForPref.appContext);
        fullScreenAd.setAdUnitId(getActivity().getString(R.string.full_screen_ad_unit_id));
        fullScreenAd.loadAd(new AdRequest.Builder().build());
        // When an ad is closed, the next one is preloaded and the counter restarts in 53..72.
        fullScreenAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Load the next full screen ad
                fullScreenAd.loadAd(new AdRequest.Builder().build());
                //Start the counter for next ad
                showAdCounter = random.nextInt(20) + 53;
            }
        });

        // With a saved state the counter is left as it is, so a value at or below zero still shows
        // an ad on the next symbol.
        if (showAdCounter <= 0 && savedInstanceState == null)
        {
            showAdCounter = random.nextInt(20) + 53;
        }

        calculateTotalPercentage();


        if (savedInstanceState == null)
        {
            showInstructions();
        }
        // Either restores the saved texts or draws the first letter with its full hint.
        prepareLayout(savedInstanceState);


        Sound.initializeSound(CustomAppForPref.appContext);
        unitSpeed = Preferences.getInt(CustomAppForPref.appContext, "UNIT_SPEED");
        minimalDurationForDash = unitSpeed * 3;

        secondaryDialog = new Dialog(getContext());


        return fragmentView;
    }

    /**
     * Shows a full-screen instruction dialog unless learningInstructionsState is false; the
     * checkbox stores the inverse of its checked state, so ticking it turns the dialog off for
     * later fresh starts.
     */
    public void showInstructions()
    {
        //dialog_learning_instructions.xml
        if (!Preferences.getBoolean(CustomAppForPref.appContext, "learningInstructionsState"))
            return;
        // requestFeature may only be called before content is set, so it is skipped when the
        // reused dialog already lacks a title from an earlier call.
        if (!instructionsDialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            instructionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        instructionsDialog.setContentView(R.layout.dialog_learning_instructions);
        Button exitInstructionsBtn = instructionsDialog.findViewById(R.id.exit_instructions_button);
        View instructionsLayout = instructionsDialog.findViewById(R.id.learning_instructions_dialog_layout);
        CheckBox dontShowAgainCheckbox = instructionsDialog.findViewById(R.id.dont_show_again_instructions_checkbox);

        instructionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dontShowAgainCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Preferences.setBoolean(CustomAppForPref.appContext, "learningInstructionsState", !((CheckBox) view).isChecked());
            }
        });

        //Set transparent background
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
            // Newer releases only need transparent backgrounds; on KitKat and older, the body and
            // header get explicit colors while the window stays transparent.
            instructionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            instructionsLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        } else
        {
            int headerColor = getResources().getColor(R.color.colorPrimary);
            View body = instructionsDialog.findViewById(R.id.learning_instructions_dialog_body);
            ImageView headerIcon = instructionsDialog.findViewById(R.id.learning_instructions_header);
            instructionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            body.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
            headerIcon.setBackgroundColor(headerColor);
            instructionsLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        }
        exitInstructionsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                instructionsDialog.dismiss();
            }
        });

        instructionsDialog.show();
    }

    //Sets up the buttons on the interface and the touch listener
    public void populateLayoutElements()
    {

        dotButton = fragmentView.findViewById(R.id.dot_button);
        dashButton = fragmentView.findViewById(R.id.dash_button);
        letterTextView = fragmentView.findViewById(R.id.letterTextView_dot_dash);
        codeTextView = fragmentView.findViewById(R.id.codeTextView_dot_dash);
        emptyTextView = fragmentView.findViewById(R.id.touch_screen_text_view);
        ConstraintLayout buttonsContainer = fragmentView.findViewById(R.id.letter_to_sign_container);


        // Applies the saved input mode before the listeners are attached.
        toggleButtons();


        // Each button press blocks input, sounds one unit for a dot or three for a dash, then
        // appends and checks the symbol; presses made while blocked are dropped.
        dotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!inputBlocked)
                {

                    inputBlocked = true;
                    playCodeSound(unitSpeed);
                    updateCodeText(".");
                    checkAnswer();
                }
            }
        });

        dashButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!inputBlocked)
                {

                    inputBlocked = true;
                    playCodeSound(unitSpeed * 3);
                    updateCodeText("-");
                    checkAnswer();
                }
            }
        });


        // Touch input on the container, which ignores events while the buttons are visible.
        buttonsContainer.setOnTouchListener(
                new ViewOnTouchListener());
    }

    /**
     * Button mode when TOGGLE_GUESS_CODE is true, otherwise touch mode with the instruction text
     * shown; the final updateToggleTouchHint(true) turns the text's GONE into INVISIBLE in button
     * mode.
     */
    private void toggleButtons()
    {
        if (Preferences.getBoolean(CustomAppForPref.appContext, "TOGGLE_GUESS_CODE"))
        {
            emptyTextView.setVisibility(View.GONE);
            dotButton.setVisibility(View.VISIBLE);
            dashButton.setVisibility(View.VISIBLE);
        } else
        {
            emptyTextView.setVisibility(View.VISIBLE);
            dotButton.setVisibility(View.GONE);
            dashButton.setVisibility(View.GONE);
        }
        updateToggleTouchHint(true);
    }

    /**
     * Extends the green hint from where typed and hinted symbols end: level 3 reveals the whole
     * remaining code, any other level one more symbol. It returns false when those symbols already
     * cover the code. For code -.-. with userCode - and no hint, level 1 gives . and level 3 gives
     * .-.
     */
    public boolean useHint(int hintAmount)
    {

        String letter = currentLetterMorse();
        String currentHint;

        //current hint
        int userCodeLength = userCode.length();
        if ((currentHintCode.length() + userCodeLength) >= letter.length())
        {
            //Hint disabled
            return false;
        }


        //Next letter in line
        if (hintAmount == 3)
        {
            //Show full hint
            currentHintCode = letter.substring(userCodeLength);
        } else
        {
            currentHint = letter.substring(userCodeLength + currentHintCode.length());
            currentHint = currentHint.substring(0, 1);
            currentHintCode = currentHintCode + currentHint;
        }
        colorText();
        return true;
    }

    /**
     * Rebuilds the code view from scratch, typed symbols in the theme text color followed by the
     * hint in green, so it has to run after every change to userCode or currentHintCode.
     */
    private void colorText()
    {
        SpannableStringBuilder str = new SpannableStringBuilder();
        Spannable typedText = new SpannableString(userCode);
        typedText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text)), 0, userCode.length(), 0);
        str.append(typedText);
        Spannable hintText = new SpannableString(currentHintCode);
        hintText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, currentHintCode.length(), 0);
        str.append(hintText);
        codeTextView.setText(str, TextView.BufferType.SPANNABLE);
    }

    private String currentLetterMorse()
    {
        // The displayed letter is the source of truth for the expected code, and checkAnswer reads
        // it the same way.
        return Translator.toCode(letterTextView.getText().toString());
    }

    /**
     * Drops the first hint symbol whether or not the entered symbol matched it, keeping the hint
     * aligned with the next position; the touch instruction is also hidden on input.
     */
    private void updateCodeText(String input)
    {
        userCode = userCode + input;

        if (currentHintCode.length() > 1)
        {
            currentHintCode = currentHintCode.substring(1, currentHintCode.length());
        } else
            currentHintCode = "";
        colorText();

        updateToggleTouchHint(false);
    }

    //Attach custom listener (Handles the updates for the database)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement StatsChanged; otherwise attaching fails with a message naming
        // the context.
        try
        {
            statsListener = (StatsChanged) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement StatsChanged");
        }
    }

    /**
     * Cancelling the pending answer timer keeps its delayed pickNewLetter from running against the
     * now null statsListener.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        statsListener = null;
        if (answerTimer != null)
            answerTimer.cancel();
    }

    /**
     * Only plain texts are saved, so spans are lost; in a recreated fragment, userCode,
     * currentHintCode and the hint flags start from their defaults.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {

        outState.putString(CURRENT_LETTER, letterTextView.getText().toString());
        outState.putString(CURRENT_GUESS, codeTextView.getText().toString());
        outState.putInt(CURRENT_HINT, showHint);
    }


    /**
     * Adds up every letter's probability; with no stats the total is 0.
     */
    private void calculateTotalPercentage()
    {
        totalPercentage = 0;
        for (UserStats userStat : userStats)
        {
            totalPercentage += userStat.probability;
        }
    }

    /**
     * Called by the host when the input mode changes: swaps the icon, then reapplies the mode from
     * preferences.
     */
    @Override
    public void sendToggleUpdate(ImageButton toggleTouch)
    {
        toggleIconUpdate(toggleTouch);
        toggleButtons();
    }

    /**
     * Returns true only when a hint symbol was added.
     */
    @Override
    public boolean sendHintUpdate(int hintLevel)
    {
        return useHint(hintLevel);
    }

    private class ViewOnTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Ignored while paused or in button mode, but true is still returned so the container
            // consumes the event.
            if (pause || dotButton.getVisibility() == View.VISIBLE)
            {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // The tone starts on press and stops on release, so it lasts as long as the finger
                // stays down.
                firstOnTouchTime = System.currentTimeMillis();
                Sound.playSound(CustomAppForPref.appContext);
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Stopping before the blocked check means a press made during the answer delay
                // still ends its tone.
                Sound.stopSound();
                //If the previous input is still being processed, don't read more
                if (inputBlocked)
                {
                    return true;
                }
                // Stays blocked until checkAnswer decides what the symbol means.
                inputBlocked = true;

                if ((System.currentTimeMillis() - firstOnTouchTime) > minimalDurationForDash)
                {
                    updateCodeText("-");
                } else
                {
                    updateCodeText(".");
                }

                checkAnswer();
            }

            return true;
        }
    }

    @Override
    public void pickNewLetter()
    {
        //Not used here; letters are picked by pickNewLetter(Boolean, boolean)
    }

    /**
     * Plays the tone for time milliseconds: any earlier tone and its stop timer are cancelled
     * first, then a one-shot timer whose interval equals its length stops the sound in onFinish.
     */
    private void playCodeSound(int time)
    {
        //If we click super fast, we will stop the currently playing sound
        Sound.stopSound();
        //Reinitialize the playing sound
        Sound.playSound(CustomAppForPref.appContext);

        // On the first call no timer exists yet, and the exception from cancel is swallowed here.
        try
        {
            //Stop the currently playing timer
            codeSoundTimer.cancel();
        } catch (Exception e)
        {
            //Ignore the exception
        }

        //Run a new timer that stops the sound after the given time
        codeSoundTimer = new CountDownTimer(time, time)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                Sound.stopSound();
            }
        }.start();
    }


    /**
     * On restore only the texts and showHint come back; otherwise the first letter is drawn.
     */
    private void prepareLayout(Bundle savedInstanceState)
    {
        //Restore question
        if (savedInstanceState != null)
        {
            letterTextView.setText(savedInstanceState.getString(CURRENT_LETTER));
            codeTextView.setText(savedInstanceState.getString(CURRENT_GUESS));
            showHint = savedInstanceState.getInt(CURRENT_HINT);
        } else
        {
            pickNewLetter(true, true);
        }
    }

    /**
     * Three outcomes: userCode equals the code, so a correct answer follows after 250 ms with
     * input still blocked; userCode is a proper prefix, so input reopens at once; anything else is
     * a wrong answer after 250 ms. For code .- an input of . reopens input, while .. fails.
     */
    private void checkAnswer()
    {
        String letter = letterTextView.getText().toString();
        if (Translator.toCode(letter).startsWith(userCode))
        {
            if (Translator.toCode(letter).equals(userCode))
            {
                //User has finished entering the correct code

                answerTimer = new CountDownTimer(250, 250)
                {
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    public void onFinish()
                    {
                        pickNewLetter(true, false);
                    }
                };
                answerTimer.start();
            } else
            {
                //Don't proceed because he is still writing the letter
                inputBlocked = false;
            }

        } else
        {
            //User has failed this letter
            answerTimer = new CountDownTimer(250, 250)
            {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    inputBlocked = false;
                    pickNewLetter(false, false);
                }
            };
            answerTimer.start();
        }

        // Checked on every symbol, before the delayed pickNewLetter decrements the counter, so the
        // ad appears on the symbol after the count reaches zero.
        if (showAdCounter <= 0)
        {
            fullScreenAd.show();
        }
    }


    //God method of whole app
    //Generates new letter
    //If a user answered correctly with the generic hint, keep the same letter without a hint
    //If a user failed with the generic hint, show the full hint again for the same letter
    //If user got it correct without a hint, show new letter and provide a hint
    private void pickNewLetter(Boolean result, boolean firstLetter)
    {
        //Update the percentages etc.
        if (!firstLetter)
        {
            // Results are reported only for real answers, not for the first letter, and each
            // answer, right or wrong, counts one step toward the next ad.
            if (!result)
            {
                //User was incorrect
                totalPercentage += statsListener.wrongAnswerUpdate(userStats[currentLetterNumber], userCode);
                showAdCounter--;
            } else
            {
                //Correct answer was given
                totalPercentage += statsListener.correctAnswerUpdate(userStats[currentLetterNumber]);
                showAdCounter--;
            }
        }


        //Reset the hint count
        showHint = 0;
        // Every result clears the typed code and the hint; the branches below then decide what is
        // shown next.
        currentHintCode = "";
        codeTextView.setText("");
        userCode = "";
        String letter;

        //If user got it right without the generic hint, or this is the first letter
        if ((result && !genericHintShown) ||
                firstLetter)
        {
            //Display new letter with hint
            useGenericHint = true;
        } else if (result && genericHintShown)
        {
            //Dont display a new letter and just remove the hint
            genericHintShown = false;
            // Correct with the hint shown: the same letter is asked again with no hint, and
            // clearing genericHintShown makes the next correct answer move on.
            inputBlocked = false;
            return;
        } else if (!result && genericHintShown)
        {
            //User had a generic hint and still failed
            //Give him a full hint for the same letter
            inputBlocked = false;
            // Wrong with the hint shown: same letter, with its full code hinted again, and
            // genericHintShown stays true.
            useHint(3);
            return;
        } else if (!result && !genericHintShown)
        {
            //If user failed the problem, but did not have a hint
            inputBlocked = false;
            // Wrong without a hint: the same letter stays, without a hint, until it is entered
            // correctly.
            return;
        }

        // Reached only for the first letter or after a correct answer given without a hint.
        if (useGenericHint)
        {
            letter = chooseRandomLetter();

            // Draws again until preferences accept the letter.
            while (!(Preferences.isSupportedLetter(CustomAppForPref.appContext, letter)))
            {
                letter = chooseRandomLetter();
            }
            genericHintShown = true;
            useGenericHint = false;
            // After an answer, the new letter appears after a further 250 ms, about 500 ms after
            // the last symbol, and input stays blocked until then.
            if (!firstLetter)
            {
                String finalLetter = letter;
                answerTimer = new CountDownTimer(250, 250)
                {
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    public void onFinish()
                    {
                        letterTextView.setText(finalLetter);
                        useHint(3);
                        inputBlocked = false;
                    }
                }.start();
            } else
            {
                // The first letter is shown at once, and inputBlocked still holds its initial
                // false.
                letterTextView.setText(letter);
                useHint(3);
            }
        }
    }

    /**
     * Sets currentLetterNumber and returns that letter, drawn uniformly when probability mode is
     * off and otherwise weighted by each entry's probability.
     */
    private String chooseRandomLetter()
    {
        if (!Preferences.isProbabilityMode(CustomAppForPref.appContext))
        {
            //Without probability
            currentLetterNumber = random.nextInt(userStats.length);
        } else
        {
            boolean found = false;
            double currentPercentageProgress = 0.0;
            // Roulette draw: a point in [0, totalPercentage) goes to the first index whose running
            // sum reaches it. With probabilities 1, 2, 1 (total 4) and a point of 2.5, the sums
            // are 1 then 3, so index 1 is chosen. This relies on totalPercentage matching the
            // probabilities' sum.
            double randomPickedNumber = random.nextDouble() * totalPercentage;
            int currentLetterIndex = 0;
            while (!found)
            {
                currentPercentageProgress += userStats[currentLetterIndex].probability;
                if (currentPercentageProgress >= randomPickedNumber)
                {
                    //This letter is picked
                    found = true;
                    currentLetterNumber = currentLetterIndex;
                } else
                {
                    currentLetterIndex++;
                }
            }
        }

        return userStats[currentLetterNumber].letter;
    }


    /**
     * Tells the current icon by comparing drawable constant states with the keyboard icon, then
     * swaps to the other one; a null button is ignored.
     */
    private void toggleIconUpdate(ImageButton toggleTouch)
    {
        if (toggleTouch == null)
            return;
        //If it was a keyboard
        if (toggleTouch.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.ic_keyboard_24dp).getConstantState()))
        {
            //change to touch
            toggleTouch.setBackgroundResource(R.drawable.ic_touch_app_black_24dp);
        }
        //If it was a touch
        else
        {
            //change to keyboard
            toggleTouch.setBackgroundResource(R.drawable.ic_keyboard_24dp);
        }
    }


    /**
     * With toggle true and the text visible, it stays visible and touchHintShown is set; every
     * other call hides it but keeps its space, which is how the first entered symbol removes the
     * touch instruction.
     */
    private void updateToggleTouchHint(boolean toggle)
    {
        if (toggle && emptyTextView.getVisibility() == View.VISIBLE)
        {
            touchHintShown = true;
            emptyTextView.setVisibility(View.VISIBLE);
        } else
        {
            emptyTextView.setVisibility(View.INVISIBLE);
        }
    }
}
