/*
 * Loads the banner ad and a rewarded video ad, holding both in static fields shared by every
 * activity that calls in. initializeAds reads the stored consent and, unless consent is still
 * unknown for a user who may be in the EEA, builds a request (non-personalized when that was
 * chosen) and loads it into the layout's ad view. loadRewardedVideoAd must run before showVideoAd
 * or the video pause, resume and destroy methods, which all use the stored instance; the banner
 * lifecycle methods do nothing when no ad view was found.
 */
package com.solnovia.morsecode.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.solnovia.morsecode.LearningActivity;
import com.solnovia.morsecode.PlayActivity;
import com.solnovia.morsecode.R;

public class AdHelper {

	private static RewardedVideoAd rewardedVideoAd;
	private static AdView adView;
	
	public static void initializeAds(View root, AppCompatActivity context, final String bannerAdId) {

		ConsentStatus status = ConsentInformation.getInstance(context).getConsentStatus();
		// Without a recorded choice from a user who may be in the EEA no ads load here; EUForm
		// calls this again once its consent form closes with a choice.
		if( status == ConsentStatus.UNKNOWN &&
				ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
			return;
		}

		MobileAds.initialize(context, bannerAdId);		

		Bundle extras = new Bundle();
		if( status == ConsentStatus.NON_PERSONALIZED) {
			// The "npa" extra set to "1" asks AdMob for non-personalized ads.
			extras.putString("npa", "1");
		}

		AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adView = root.findViewById(R.id.ad_view);
		if( adView != null) adView.loadAd(request);

	}

	public static void loadRewardedVideoAd(AppCompatActivity context, String id) {
		
		// Only these two activities are handled, since each is passed as the ad listener; for any
		// other context the previously stored ad is kept.
		if( context instanceof LearningActivity) {
			LearningActivity learningActivity = (LearningActivity) context;
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(learningActivity);
			rewardedVideoAd.setRewardedVideoAdListener(learningActivity);			
			rewardedVideoAd.loadAd(id, new AdRequest.Builder().build());
		}

		else if( context instanceof PlayActivity) {
			PlayActivity playActivity = (PlayActivity) context;
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(playActivity);
			rewardedVideoAd.setRewardedVideoAdListener(playActivity);
			rewardedVideoAd.loadAd(id, new AdRequest.Builder().build());
		}
	}

	public static boolean showVideoAd() {

		if( rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
			return true;
		} else {
			return false;
		}
	}

	public static void pauseVideoAds(Context context) {
		rewardedVideoAd.pause(context);
	}

	public static void resumeVideoAds(Context context) {
		rewardedVideoAd.resume(context);
	}

	public static void destroyVideoAds(Context context) {
		rewardedVideoAd.destroy(context);
	}
	
	public static void pauseAds() {
		if(adView != null) adView.pause();
	}
	
	public static void resumeAds() {
		if(adView != null) adView.resume();
	}
	
	public static void destroyAds() {
		if(adView != null) adView.destroy();
	}
}
