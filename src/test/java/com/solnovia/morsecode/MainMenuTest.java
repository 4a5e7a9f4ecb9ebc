/*
 * Exercises the main menu's mute toggle, the premium purchase path and the ad consent form under
 * Robolectric. Each test builds a fresh MainActivity through startMenu; a consent choice is made
 * by clicking an item of the latest dialog with chooseConsent, and its effect is read back from
 * the consent SDK's ConsentInformation and from the banner AdView's last ad request. Mute and
 * consent are stored across activities, so tearDown resets static state so that one test's choice
 * does not reach the next.
 */
package com.solnovia.morsecode;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.solnovia.morsecode.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's own parts: mute, buy premium, and the ad consent that decides whether banners load.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    private static MainActivity startMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AdView banner(MainActivity menu) {
        return menu.findViewById(R.id.ad_view);
    }

    /**
     * Option indexes as the tests use them: 0 personalized, 1 non-personalized, 2 ad-free; the
     * form must already be showing.
     */
    private static void chooseConsent(int option) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        shadowOf(form).clickOnItem(option);
    }

    @Test
    public void muteButtonFlipsStoredFlagAndIcon() {
        MainActivity menu = startMenu();
        ImageButton mute = menu.findViewById(R.id.mute_image_button);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_volume_up_24dp, shadowOf(mute.getDrawable()).getCreatedFromResId());

        mute.performClick();
        // Each tap flips the stored MUTE flag and swaps the icon to match.
        assertTrue(Preferences.getBoolean(CustomAppForPref.appContext, Preferences.MUTE));
        assertEquals(R.drawable.ic_volume_off_24dp, shadowOf(mute.getDrawable()).getCreatedFromResId());

        // The stored state sets the icon of a new menu before any tap.
        MainActivity again = startMenu();
        ImageButton muteAgain = again.findViewById(R.id.mute_image_button);
        assertEquals(R.drawable.ic_volume_off_24dp, shadowOf(muteAgain.getDrawable()).getCreatedFromResId());
        muteAgain.performClick();
        assertFalse(Preferences.getBoolean(CustomAppForPref.appContext, Preferences.MUTE));
    }

    @Test
    public void buyPremiumOpensPremiumScreenThatLeadsToStoreListing() {
        MainActivity menu = startMenu();
        menu.findViewById(R.id.buy_premium_button).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(BuyPremiumActivity.class.getName(), started.getComponent().getClassName());

        BuyPremiumActivity premium = Robolectric.buildActivity(BuyPremiumActivity.class, started).setup().get();
        premium.findViewById(R.id.open_store_button).performClick();
        Intent store = shadowOf(premium).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link opens the premium app's listing and is addressed to the Play Store app's
        // package.
        assertEquals(Uri.parse("market://details?id=com.solnovia.morsecode.premium"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void consentChoiceIsStoredAndDecidesBanners() {
        MainActivity menu = startMenu();
        // Until a consent choice is made, no ad request is sent.
        assertNull("no banner before a choice", banner(menu).getLastRequest());
        chooseConsent(1); // non-personalized
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(menu).getConsentStatus());
        // A non-personalized choice adds npa = 1 to the AdMob network extras of the banner
        // request.
        assertEquals("1", banner(menu).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A stored choice: no form on the next start, and the banner is asked for at once.
        ShadowDialog.reset();
        MainActivity next = startMenu();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(banner(next).getLastRequest());
    }

    @Test
    public void adFreeChoiceOpensPremiumListingWithoutBanners() {
        MainActivity menu = startMenu();
        // The ad-free choice opens the premium listing, sends no banner request and leaves the
        // consent status unknown.
        chooseConsent(2);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.solnovia.morsecode.premium", store.getData().getQueryParameter("id"));
        assertNull(banner(menu).getLastRequest());
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(menu).getConsentStatus());
    }

    @Test
    public void settingsResetConsentShowsFormAgain() {
        startMenu();
        chooseConsent(0);
        assertEquals(ConsentStatus.PERSONALIZED,
                ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());

        // Settings can reopen the form after a stored choice; the reset of dialogs makes
        // chooseConsent pick the new form.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowDialog.reset();
        settings.findViewById(R.id.reset_consent_button).performClick();
        chooseConsent(1);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());
    }
}
