/*
 * Main menu that routes to the other screens. onCreate inflates the layout, starts banner ads and
 * the consent form, and prepares preferences and the database, then wires each button to an
 * Intent. The learning buttons and their icon twins share one listener that passes the tapped
 * view's id to LearningActivity. The sound buttons do the same for PlayActivity, so both
 * activities switch on these view ids. The mute button flips a stored boolean and redraws its icon
 * from it, and the lifecycle methods keep banner ads in step with the activity.
 */
package com.solnovia.morsecode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.util.AdHelper;
import com.solnovia.morsecode.util.EUForm;
import com.solnovia.morsecode.util.Preferences;

public class MainActivity extends AppCompatActivity {

    public static final String DATABASE_NAME = "user_stats_database";

    /**
     * Database handle held in a static field and fetched again from AppDatabase.getInstance in
     * each onCreate.
     */
    private static AppDatabase mDb;

    private Button buyPremiumButton;
    private Button letterToSignButton;
    private Button guessTheLetterButton;
    private Button wordsButton;
    private Button translateActivityButton;
    private Button recognizeSoundButton;

    /**
     * Icon counterparts of the buttons above; each one gets the same listener as its text button.
     */
    private Button letterToSignButtonIcon;
    private Button guessTheLetterButtonIcon;
    private Button wordsButtonIcon;
    private Button translateActivityButtonIcon;
    private Button recognizeSoundButtonIcon;

    private Button listOrTreeButton;
    ImageButton settingsButton;
    private Button listOrTreeButtonIcon;
    ImageButton muteButton;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the application context rather than the activity once onCreate has run; it is null
     * before that.
     */
    public static Context mainActivityContext;

    @Override
    public void onPause(){
        // Unlike LearningActivity and PlayActivity, this screen manages only banner ads, calling
        // AdHelper after the superclass in each lifecycle method.
        super.onPause();
        AdHelper.pauseAds();
    }

    @Override
    public void onResume(){
        super.onResume();
        AdHelper.resumeAds();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        AdHelper.destroyAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        View mainActivityContainer = findViewById(R.id.main_activity_container);
        mainActivityContext = getApplicationContext();

        // The ads and the consent form both take the root container, so they must follow
        // setContentView.
        AdHelper.initializeAds(mainActivityContainer, this, getString(R.string.banner_ad_unit_id));
        EUForm euForm = new EUForm(mainActivityContainer, this, false);
        euForm.getConsent();


        // Runs before setMuteButtonImage reads the mute flag further down.
        Preferences.initializePreferences(CustomAppForPref.appContext);

        mDb = AppDatabase.getInstance(CustomAppForPref.appContext);

        // Load the database instance
        mDb.wordsDataAccess().getFirstWord();
        // Both query results are discarded.
        mDb.userStatsDataAccess().getAllUserStats();

        buyPremiumButton = findViewById(R.id.buy_premium_button);
        letterToSignButton = findViewById(R.id.letter_to_sign_button);
        guessTheLetterButton = findViewById(R.id.guess_the_letter_button);
        wordsButton = findViewById(R.id.words_button);
        translateActivityButton = findViewById(R.id.translate_activity_button);
        recognizeSoundButton = findViewById(R.id.recognize_sound_button);

        letterToSignButtonIcon = findViewById(R.id.letter_to_sign_button_icon);
        guessTheLetterButtonIcon = findViewById(R.id.guess_the_letter_button_icon);
        wordsButtonIcon = findViewById(R.id.words_button_icon);
        translateActivityButtonIcon = findViewById(R.id.translate_activity_button_icon);
        recognizeSoundButtonIcon = findViewById(R.id.recognize_sound_button_icon);

        // One listener serves all six learning buttons and tells them apart by view id, so a new
        // learning button needs a matching case in LearningActivity.onCreate.
        StartLearningActivity startLearningListener = new StartLearningActivity();
        letterToSignButton.setOnClickListener(startLearningListener);
        guessTheLetterButton.setOnClickListener(startLearningListener);
        wordsButton.setOnClickListener(startLearningListener);

        letterToSignButtonIcon.setOnClickListener(startLearningListener);
        guessTheLetterButtonIcon.setOnClickListener(startLearningListener);
        wordsButtonIcon.setOnClickListener(startLearningListener);



        // Same scheme for PlayActivity, which reads the id from the PLAY_MODE extra.
        StartPlayActivity startPlayListener = new StartPlayActivity();
        recognizeSoundButton.setOnClickListener(startPlayListener);
        recognizeSoundButtonIcon.setOnClickListener(startPlayListener);

        listOrTreeButton = findViewById(R.id.list_or_tree_button);
        listOrTreeButtonIcon = findViewById(R.id.list_or_tree_button_icon);
        settingsButton = findViewById(R.id.settings_button_main_menu);
        muteButton = findViewById(R.id.mute_image_button);
        // Must follow the lookup of muteButton; it sets the starting icon from the saved mute
        // flag.
        setMuteButtonImage();

        buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent purchaseIntent = new Intent(getApplicationContext(), BuyPremiumActivity.class);
                startActivity(purchaseIntent);
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The flag is flipped first so the image call reads the new value; for example, a
                // stored true becomes false and the volume-up icon is shown.
                updateMutePosition();
                setMuteButtonImage();
            }
        });

        // The list button and its icon button open the same ListActivity.
        listOrTreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(MainActivity.this, ListActivity.class);
                startActivity(listIntent);
            }
        });

        listOrTreeButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(MainActivity.this, ListActivity.class);
                startActivity(listIntent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        // The translate button and its icon button both start TranslateActivity.
        translateActivityButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent translateIntent = new Intent(MainActivity.this, TranslateActivity.class);
                startActivity(translateIntent);
            }
        });

        translateActivityButtonIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent translateIntent = new Intent(MainActivity.this, TranslateActivity.class);
                startActivity(translateIntent);
            }
        });
    }

    /**
     * Puts the clicked view's id in the LEARNING_MODE extra; LearningActivity falls back to 0 when
     * the extra is absent.
     */
    private class StartLearningActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent startLearningActivity = new Intent(getApplicationContext(), LearningActivity.class);
            startLearningActivity.putExtra("LEARNING_MODE", v.getId());
            startActivity(startLearningActivity);
        }
    }

    private class StartPlayActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent startPlayActivity = new Intent(getApplicationContext(), PlayActivity.class);
            startPlayActivity.putExtra("PLAY_MODE", v.getId());
            startActivity(startPlayActivity);
        }
    }

    /**
     * Shows the volume-off icon when the stored mute flag is true and volume-up otherwise.
     */
    private void setMuteButtonImage(){
        if(Preferences.getBoolean(CustomAppForPref.appContext, "mute")){
            muteButton.setImageResource(R.drawable.ic_volume_off_24dp);
        }
        else{
            muteButton.setImageResource(R.drawable.ic_volume_up_24dp);
        }
    }

    /**
     * Reads the stored mute flag and writes back its negation, so each call toggles it.
     */
    private void updateMutePosition(){
        Preferences.setBoolean(CustomAppForPref.appContext, "mute",
                !Preferences.getBoolean(CustomAppForPref.appContext, "mute"));
    }
}
