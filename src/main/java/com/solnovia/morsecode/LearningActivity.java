/*
 * Hosts one learning exercise below a statistics panel. onCreate reads the LEARNING_MODE extra,
 * which MainActivity fills with the id of the tapped button, and adds a StatisticsFragment
 * together with the matching exercise fragment in one transaction. That fragment is also kept as
 * toggleButton, and the activity forwards toggle and hint requests to it. The StatsChanged
 * callbacks adjust a UserStats weight and refresh the panel. Banner and rewarded-video ads start
 * in onCreate and follow the activity lifecycle, and a finished reward adds hints.
 */
package com.solnovia.morsecode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.fragments.GuessTheLetterFragment;
import com.solnovia.morsecode.fragments.LetterToSignFragment;
import com.solnovia.morsecode.fragments.StatisticsFragment;
import com.solnovia.morsecode.fragments.WordsFragment;
import com.solnovia.morsecode.interfaces.StatsChanged;
import com.solnovia.morsecode.interfaces.ToggleButton;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.Preferences;

public class LearningActivity extends AppCompatActivity implements RewardedVideoAdListener, StatsChanged, ToggleButton {

    StatisticsFragment statisticsFragment;
    LetterToSignFragment letterToSignFragment;
    GuessTheLetterFragment guessTheLetterFragment;
    WordsFragment wordsFragment;
    /**
     * Set in onCreate to whichever exercise fragment the mode selected; sendToggleUpdate and
     * sendHintUpdate both delegate to it.
     */
    ToggleButton toggleButton;

    /**
     * True only for the guess-the-letter modes; getDialogText uses it to choose between the two
     * hint strings.
     */
    private boolean guessTheLetterMode;
    /**
     * Set by the first back press and cleared 2000 ms later; a back press while it is still true
     * leaves the activity.
     */
    boolean exitPrompted = false;

    /**
     * Step by which a UserStats probability moves per answer. PlayActivity reads this same static
     * field, so changing it changes both activities.
     */
    public static double PROBABILITY_UPDATE = 0.2;

    static {
        // Process-wide AppCompat switch that lets vector drawables be loaded from resources; the
        // static block runs once when the class loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onPause(){
        // Rewarded-video ads are handled before the superclass call and banner ads after it, with
        // the application context; onResume and onDestroy use the same split.
        AdHelper.pauseVideoAds(CustomAppForPref.appContext);
        super.onPause();
        AdHelper.pauseAds();
    }

    @Override
    public void onResume(){
        AdHelper.resumeVideoAds(CustomAppForPref.appContext);
        super.onResume();
        AdHelper.resumeAds();
    }

    @Override
    public void onDestroy(){
        AdHelper.destroyVideoAds(CustomAppForPref.appContext);
        super.onDestroy();
        AdHelper.destroyAds();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        // The banner attaches to a view from the inflated layout, so this must follow
        // setContentView; a rewarded video is requested now so one is loaded before the reward
        // callbacks below are needed.
        AdHelper.initializeAds(findViewById(R.id.activity_learning_container), this,
                getString(R.string.banner_ad_unit_id));
        AdHelper.loadRewardedVideoAd(this, getString(R.string.video_ad_unit_id));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        statisticsFragment = new StatisticsFragment();
        // The statistics panel goes into the same transaction as the exercise fragment, so both
        // appear when it commits.
        fragmentTransaction.replace(R.id.statistics_fragment, statisticsFragment);

        int learningMode;
        Intent intent = getIntent();
        // The extra holds the view id of the button tapped in MainActivity, which is why the cases
        // are view ids; each mode has a text button and an icon button that lead to the same
        // fragment. A missing extra yields 0.
        learningMode = intent.getIntExtra("LEARNING_MODE", 0);

        switch(learningMode){
            case R.id.words_button:
            case R.id.words_button_icon:
                guessTheLetterMode = false;
                wordsFragment = new WordsFragment();
                toggleButton = wordsFragment;
                fragmentTransaction.replace(R.id.fragment_action_container, wordsFragment);
                fragmentTransaction.commit();
                // Returning here stops control from falling into the next case.
                return;

            case R.id.letter_to_sign_button:
            case R.id.letter_to_sign_button_icon:
                guessTheLetterMode = false;
                letterToSignFragment = new LetterToSignFragment();
                toggleButton = letterToSignFragment;
                fragmentTransaction.replace(R.id.fragment_action_container, letterToSignFragment);
                fragmentTransaction.commit();
                return;
            case R.id.guess_the_letter_button:
            case R.id.guess_the_letter_button_icon:
                guessTheLetterMode = true;
                guessTheLetterFragment = new GuessTheLetterFragment();
                toggleButton = guessTheLetterFragment;
                fragmentTransaction.replace(R.id.fragment_action_container, guessTheLetterFragment);
                fragmentTransaction.commit();
        }
    }

    public String getDialogText() {
        if(guessTheLetterMode) {
            return getString(R.string.hint_text_guess_the_letter);
        }
        else{
            return getString(R.string.hint_text);
        }
    }

    @Override
    public void onBackPressed(){
        if(exitPrompted == true){
            super.onBackPressed();
        }
        else{
            exitPrompted = true;
            Toast.makeText(CustomAppForPref.appContext, getString(R.string.double_back_exit),
                    Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread and posts there, so the flag resets on the
            // UI thread. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and
            // 2500 ms only show the toast twice.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPrompted = false;
                }
            }, 2000);
        }
    }

    @Override
    public double correctAnswerUpdate(UserStats userStats) {
        double returnVal;
        if(userStats.probability > 1.1){
            userStats.correctGuesses++;
            userStats.probability-=PROBABILITY_UPDATE;
            returnVal = -PROBABILITY_UPDATE;
        }
        else{
            userStats.correctGuesses++;
            returnVal = 0;
        }
        statisticsFragment.updateScore(true);
        return  returnVal;
    }

    @Override
    public double wrongAnswerUpdate(UserStats userStats, String userInput) {
        double returnVal;
        if(userStats.probability < 9.9){
            userStats.wrongGuesses++;
            userStats.probability+=PROBABILITY_UPDATE;
            returnVal = PROBABILITY_UPDATE;
        }
        else{
            userStats.wrongGuesses++;
            returnVal = 0;
        }
        statisticsFragment.showCorrectAnswer(userStats, userInput);
        return returnVal;
    }

    @Override
    public void sendToggleUpdate(ImageButton imageButton) {
        // Both this and sendHintUpdate pass the request unchanged to the current exercise
        // fragment.
        toggleButton.sendToggleUpdate(imageButton);
    }

    @Override
    public boolean sendHintUpdate(int hintType) {
        return toggleButton.sendHintUpdate(hintType);
    }

    @Override
    public void pickNewLetter() {
        // Nothing to do in learning mode
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward amount is added to the stored hint total, then the panel rereads it so the
        // new count shows.
        Preferences.addHints(CustomAppForPref.appContext, rewardItem.getAmount());
        statisticsFragment.reloadHints();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new rewarded video is loaded after each close so another can be shown later.
        AdHelper.loadRewardedVideoAd(this, getString(R.string.video_ad_unit_id));
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
