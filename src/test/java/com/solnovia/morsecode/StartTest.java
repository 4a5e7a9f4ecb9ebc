/*
 * Starts the app the way the launcher does and checks the first screen. It checks the application
 * class from the manifest, the launcher activity resolved from the package's launch intent, and
 * the consent dialog opened over the main menu. It also checks the default settings written on
 * first start and the database filled with 36 stats rows and a first word. The main menu texts and
 * the consent options are printed to standard output.
 */
package com.solnovia.morsecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.solnovia.morsecode.db.AppDatabase;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android would: the manifest's application, then its launcher activity.
 * Prints what the main menu shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void launcherOpensMainMenuWithDefaultsDatabaseAndConsentForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CustomAppForPref);
        // Resolved from the manifest's launcher entry; null would mean no activity is declared as
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the consent form is already up.
        Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(menu instanceof MainActivity);

        List<String> texts = TestSupport.shownTexts(menu.getWindow().getDecorView());
        System.out.println("Main menu shows: " + texts);
        // The newest dialog is taken to be the consent form; the cast fails if a different kind of
        // dialog opened last.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        ListView options = consent.getListView();
        StringBuilder shown = new StringBuilder();
        // Each list item is one consent option label.
        for (int i = 0; i < options.getCount(); i++) shown.append(options.getItemAtPosition(i)).append("; ");
        System.out.println("Consent form offers: " + shown);

        assertTrue(texts.contains(menu.getString(R.string.letter_to_sign_text)));
        // The test writes none of these values, so they come from the app's own first start.
        assertEquals(30, Preferences.getInt(app, Preferences.HINT_PREF));
        assertTrue(Preferences.getBoolean(app, Preferences.LETTERS_SELECTED));
        assertFalse(Preferences.getBoolean(app, Preferences.NUMBERS_SELECTED));
        assertEquals(100, Preferences.getInt(app, Preferences.UNIT_SPEED));
        assertEquals(440, Preferences.getInt(app, Preferences.FREQUENCY));
        AppDatabase db = AppDatabase.getInstance(app);
        assertEquals(36, db.userStatsDataAccess().getAllUserStats().length);
        assertNotNull(db.wordsDataAccess().getFirstWord());
    }
}
