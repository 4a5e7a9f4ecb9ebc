/*
 * Hosts the sound-recognition exercise below a statistics panel, in the same way LearningActivity
 * hosts its exercises. onCreate reads the PLAY_MODE extra set by MainActivity, adds a
 * StatisticsFragment and a RecognizeSoundFragment, and keeps the latter as toggleButton. Toggle,
 * hint and new-letter requests are forwarded to that fragment. Answer callbacks adjust the
 * UserStats weight using the step shared from LearningActivity. Rewarded-video callbacks add hints
 * and load the next ad.
 */
package com.solnovia.morsecode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.ImageButton;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.fragments.RecognizeSoundFragment;
import com.solnovia.morsecode.fragments.StatisticsFragment;
import com.solnovia.morsecode.interfaces.StatsChanged;
import com.solnovia.morsecode.interfaces.ToggleButton;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.Preferences;

public class PlayActivity extends AppCompatActivity implements RewardedVideoAdListener, StatsChanged, ToggleButton {

    StatisticsFragment statisticsFragment;
    /**
     * Set only when the mode is one of the sound buttons; all three forwarding methods use it.
     */
    ToggleButton toggleButton;

    RecognizeSoundFragment recognizeSoundFragment;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onPause(){
        // The video-ad calls here receive the activity itself, whereas LearningActivity passes the
        // application context.
        AdHelper.pauseVideoAds(this);
        super.onPause();
        AdHelper.pauseAds();
    }

    @Override
    public void onResume(){
        AdHelper.resumeVideoAds(this);
        super.onResume();
        AdHelper.resumeAds();
    }

    @Override
    public void onDestroy(){
        AdHelper.destroyVideoAds(this);
        super.onDestroy();
        AdHelper.destroyAds();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        AdHelper.initializeAds(findViewById(R.id.activity_play_container), this,
                getString(R.string.banner_ad_unit_id));
        AdHelper.loadRewardedVideoAd(this, getString(R.string.video_ad_unit_id));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        statisticsFragment = new StatisticsFragment();
        fragmentTransaction.replace(R.id.statistics_fragment, statisticsFragment);

        int playMode;
        Intent intent = getIntent();
        playMode = intent.getIntExtra("PLAY_MODE", 0);

        // Only the sound modes add an exercise fragment, but commit runs after the switch, so the
        // statistics panel is added for any mode.
        switch(playMode){
            case R.id.recognize_sound_button:
            case R.id.recognize_sound_button_icon:
                recognizeSoundFragment = new RecognizeSoundFragment();
                toggleButton = recognizeSoundFragment;
                fragmentTransaction.replace(R.id.fragment_action_container, recognizeSoundFragment);
                break;
        }

        fragmentTransaction.commit();
    }

    @Override
    public void sendToggleUpdate(ImageButton imageButton) {
        toggleButton.sendToggleUpdate(imageButton);
    }

    @Override
    public boolean sendHintUpdate(int hintType) {
        return toggleButton.sendHintUpdate(hintType);
    }

    @Override
    public void pickNewLetter() {
        // LearningActivity ignores this call, but here the request reaches the exercise fragment.
        toggleButton.pickNewLetter();
    }

    @Override
    public double wrongAnswerUpdate(UserStats userStats, String userInput) {
        double returnVal;
        // Always counts the wrong guess, but raises the weight by the shared step only below 9.9,
        // so it stays under 10.1 here. For example, 9.8 gives about 10.0 and returns 0.2, after
        // which further wrong answers return 0.
        if(userStats.probability < 9.9){
            userStats.wrongGuesses++;
            userStats.probability+= LearningActivity.PROBABILITY_UPDATE;
            returnVal = LearningActivity.PROBABILITY_UPDATE;
        }
        else{
            userStats.wrongGuesses++;
            returnVal = 0;
        }
        statisticsFragment.showCorrectAnswer(userStats, userInput);
        return returnVal;
    }

    @Override
    public double correctAnswerUpdate(UserStats userStats){
        double returnVal;
        // Lowers the weight only above 1.1, so it stays over 0.9. For example, 1.2 gives about 1.0
        // and returns -0.2. The panel score updates in both branches.
        if(userStats.probability > 1.1){
            userStats.correctGuesses++;
            userStats.probability-= LearningActivity.PROBABILITY_UPDATE;
            returnVal = -LearningActivity.PROBABILITY_UPDATE;
        }
        else{
            userStats.correctGuesses++;
            returnVal = 0;
        }
        statisticsFragment.updateScore(true);
        return  returnVal;
    }

    //ad
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward amount is added to the stored hints, and the panel reloads them so the new
        // total shows.
        Preferences.addHints(CustomAppForPref.appContext, rewardItem.getAmount());
        statisticsFragment.reloadHints();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next rewarded video once the current one closes.
        AdHelper.loadRewardedVideoAd(this, getString(R.string.video_ad_unit_id));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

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
