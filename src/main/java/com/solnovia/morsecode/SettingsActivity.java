/*
 * Lets the user pick which character types (letters, numbers) are enabled, toggle smart pick, set
 * the Morse unit speed and tone frequency, and reset scores or ad consent. On create it binds the
 * views, fills them from Preferences, then attaches listeners and checks the consent location.
 * Moving a seek bar recomputes the derived unit length or frequency into two fields, and releasing
 * a bar plays a one-unit preview tone. onPause writes the raw control states and the derived
 * values back to Preferences, so edits are saved whenever the screen leaves the foreground.
 */
package com.solnovia.morsecode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.db.UserStats;
import com.solnovia.morsecode.util.EUForm;
import com.solnovia.morsecode.util.Preferences;
import com.solnovia.morsecode.util.Sound;

/**
 * Settings Activity provides settings configuration interface to
 * User.
 */
public class SettingsActivity extends AppCompatActivity {

    private AppDatabase appDatabase;
    /**
     * View references assigned in initializeElements; they stay null until onCreate has run it.
     */
    CheckBox lettersCheckBox;
    CheckBox numbersCheckBox;
    CheckBox smartPickCheckBox;
    SeekBar unitSpeedSeekBar;
    SeekBar freqSeekBar;
    Button resetScoreButton;
    Button resetConsentButton;
    TextView unitSeekValueTextView;
    TextView freqValueTextView;

    int unitSpeedNumerator = 1200;    //Divided by the wpm value to get the unit length in ms
    int freqStep = 50;                //Frequency step in Hz according to getProgress()
    int baseFrequency = 640;          //Frequency at the middle position

    /**
     * Last values computed by seekTextViewUpdate, the unit length in ms and the tone in Hz. The
     * preview tone reads them, and onPause saves them.
     */
    private int unitSpeedInt;
    private int frequencyInt;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources in this screen's layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings );

        appDatabase = AppDatabase.getInstance(CustomAppForPref.appContext);
        // Set the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle( R.string.settings_text );
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Activate sound to use elsewhere
        Sound.initializeSound(this);

        // Order matters here. Views must be bound before they are filled. Filling happens before
        // listeners are attached, so restoring the checkboxes from Preferences does not trigger
        // the validation listener. setProgress therefore fires nothing either, which is why
        // populateElements updates the readouts itself.
        initializeElements();
        populateElements();
        setListeners();
        setConsentViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause also covers leaving through the back or up arrow, since both finish the
        // activity.
        saveElements();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back. Returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    /**
     * Asks the consent SDK for fresh consent info. Only a successful answer that places the
     * request outside the EEA hides the reset-consent button and the personalized-ads consent
     * view. On failure both stay visible.
     */
    private void setConsentViews(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                //We don't need to show those options to user out of European Economical Area
                if( !consentInformation.isRequestLocationInEeaOrUnknown() ){
                    resetConsentButton.setVisibility(View.GONE);
                    SettingsActivity.this.findViewById(R.id.personalized_ads_consent).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database handle is fetched again on every return to the foreground, here from the
        // activity rather than the application context used in onCreate.
        appDatabase = AppDatabase.getInstance(SettingsActivity.this);
    }

    /**
     * Shared by both seek bars. Every callback refreshes the readout, and only releasing a bar
     * plays the preview.
     */
    private class OnProgressChangedListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekTextViewUpdate(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekTextViewUpdate(seekBar);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {

            seekTextViewUpdate(seekBar);
            // The bar is disabled while the tone plays, so another drag cannot start a second tone
            // before this one stops. Releasing the speed bar also plays the current frequency, but
            // at the new unit length.
            seekBar.setEnabled(false);
            Sound.setSoundFreq(frequencyInt);
            Sound.playSound(SettingsActivity.this);
            // Duration and interval are both one unit length, so the timer runs once and onTick
            // has nothing to do. onFinish ends the tone and re-enables the bar.
            new CountDownTimer(unitSpeedInt, unitSpeedInt){ //Plays the tone for one time unit
                @Override
                public void onTick(long l) { }

                @Override
                public void onFinish() {
                    Sound.stopSound();
                    seekBar.setEnabled(true);
                }
            }.start();
        }
    }

    /**
     * Tells the two bars apart by view id. Any bar other than the unit speed bar is treated as the
     * frequency bar, and halfSize is only used for frequency.
     */
    private void seekTextViewUpdate(SeekBar seekBar){
        int halfSize = seekBar.getMax() / 2;

        //Unit length in ms and words per minute
        if( seekBar.getId() == unitSpeedSeekBar.getId() ){
            int unitLength;
            // The progress value is offset by 2, so the bar starts at 2 wpm and the divisor is
            // never zero. The division is between ints, so the fraction is dropped. For example,
            // progress 10 gives 12 wpm and 1200 / 12 = 100 ms; progress 0 gives 2 wpm and 600 ms.
            unitLength = unitSpeedNumerator / (seekBar.getProgress()
                    + 2);
            unitSeekValueTextView.setText(unitLength + " ms | "
                    + (seekBar.getProgress() + 2) + " wpm");
            unitSpeedInt = unitLength;
        } else {
            int frequency;
            // The middle of the bar maps to baseFrequency, and each step away adds or removes
            // freqStep Hz. For a bar with max 10, halfSize is 5, so progress 3 gives 640 + (3 - 5)
            // * 50 = 540 Hz and progress 10 gives 890 Hz. With an odd max the halving drops the
            // fraction.
            frequency = baseFrequency + ( (seekBar.getProgress() - halfSize) * freqStep );
            freqValueTextView.setText( frequency + " Hz");
            frequencyInt = frequency;
        }
    }

    /**
     * Keeps at least one of letters and numbers checked. The same listener is also attached to the
     * smart pick box.
     */
    private class OnChangedStateListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean onState) {
            // This runs after the box has already changed. If that change left neither letters nor
            // numbers checked, the box just toggled is checked again. That fires this listener
            // once more, now in a valid state, and a toast explains the refusal.
            if ((!lettersCheckBox.isChecked() && !numbersCheckBox.isChecked())) {
                button.setChecked(true);
                Toast.makeText(getApplicationContext(), R.string.character_types_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Initialize layout elements */
    private void initializeElements() {
        lettersCheckBox = findViewById(R.id.letters_check_box);
        numbersCheckBox = findViewById(R.id.numbers_check_box);
        smartPickCheckBox = findViewById(R.id.smart_pick_check_box);
        unitSpeedSeekBar = findViewById(R.id.unit_speed_seek_bar);
        freqSeekBar = findViewById(R.id.freq_seek_bar);
        resetScoreButton = findViewById(R.id.reset_score_button);
        unitSeekValueTextView = findViewById(R.id.unit_seek_value_text_view);
        freqValueTextView = findViewById(R.id.freq_value_text_view);
        resetConsentButton = findViewById(R.id.reset_consent_button);
    }

    /* Refresh layout elements' state */
    private void populateElements() {

        lettersCheckBox.setChecked( Preferences.getBoolean( CustomAppForPref.appContext,
                "lettersSelectedState" ) );
        numbersCheckBox.setChecked( Preferences.getBoolean( CustomAppForPref.appContext,
                "numbersSelectedState" ) );
        smartPickCheckBox.setChecked( Preferences.getBoolean( CustomAppForPref.appContext,
                "probabilitySelectedState" ) );
        unitSpeedSeekBar.setProgress( Preferences.getInt( CustomAppForPref.appContext,
                "unitSpeedState" ) );
        freqSeekBar.setProgress( Preferences.getInt( CustomAppForPref.appContext,
                "freqState" ));
        // The bars were filled before listeners existed, so the readouts and the two cached values
        // are computed here explicitly. The preview and saveElements rely on them being set.
        seekTextViewUpdate(unitSpeedSeekBar);
        seekTextViewUpdate(freqSeekBar);
    }

    /* Set listeners for layout elements */
    private void setListeners() {
        lettersCheckBox.setOnCheckedChangeListener(new OnChangedStateListener());
        numbersCheckBox.setOnCheckedChangeListener(new OnChangedStateListener());
        smartPickCheckBox.setOnCheckedChangeListener(new OnChangedStateListener());
        unitSpeedSeekBar.setOnSeekBarChangeListener(new OnProgressChangedListener());
        freqSeekBar.setOnSeekBarChangeListener(new OnProgressChangedListener());

        resetScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetScoreDialog();
            }
        });

        resetConsentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EUForm consent = new EUForm(null, SettingsActivity.this, true);
                consent.getConsent();
            }
        });
    }

    /* Saves layout elements state */
    private void saveElements() {
        Preferences.setBoolean( CustomAppForPref.appContext, "lettersSelectedState",
                lettersCheckBox.isChecked() );
        Preferences.setBoolean( CustomAppForPref.appContext, "numbersSelectedState",
                numbersCheckBox.isChecked() );
        Preferences.setBoolean( CustomAppForPref.appContext, "probabilitySelectedState",
                smartPickCheckBox.isChecked() );
        Preferences.setInt( CustomAppForPref.appContext, "unitSpeedState",
                unitSpeedSeekBar.getProgress() );
        Preferences.setInt( CustomAppForPref.appContext, "freqState",
                freqSeekBar.getProgress() );

        // Besides the raw progress used to restore the bars, the derived milliseconds and hertz
        // are stored under separate keys.
        Preferences.setInt( CustomAppForPref.appContext, "UNIT_SPEED", unitSpeedInt );
        Preferences.setInt( CustomAppForPref.appContext, "FREQUENCY", frequencyInt );
    }

    private void showResetScoreDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.reset_score_text);
        alertDialogBuilder.setTitle(R.string.reset_score_title);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirmation, UserStats.initialStats() is written back through the
                        // stats access object, and a toast confirms the reset. The no button only
                        // closes the dialog.
                        appDatabase.userStatsDataAccess()
                                .insertAll( UserStats.initialStats() );
                        Toast.makeText(getApplicationContext(), R.string.reset_score_toast,
                                Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton( R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

}
