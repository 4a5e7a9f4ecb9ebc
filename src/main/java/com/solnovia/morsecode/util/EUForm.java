/*
 * Asks for ad consent through the consent SDK and then starts banner ads via AdHelper. getConsent
 * first refreshes the stored consent information; its callback either shows the consent form
 * (always when isReset is set, otherwise only for an EEA or unknown location without a prior
 * choice) or calls AdHelper.initializeAds directly. The form's close handler opens the premium
 * package's store listing when the ad-free option is picked, starts ads for a personalized or
 * non-personalized choice, and saves the returned status in every case.
 */
package com.solnovia.morsecode.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.solnovia.morsecode.R;

import java.net.MalformedURLException;
import java.net.URL;

public class EUForm {

	private View root;
	private ConsentForm form;
	/**
	 * When true the form is shown even if a choice was already recorded, letting the user change
	 * it.
	 */
	private boolean isReset;
	private AppCompatActivity context;
	private static URL privacyUrl;

	static {
		try {
			privacyUrl = new URL("https://privacy.example/morse-code");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public EUForm(View root, AppCompatActivity context, boolean isReset) {
		this.root = root;
		this.context = context;
		this.isReset = isReset;
	}

	public void getConsent() {
		final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		String[] publisherIds = new String[]{"pub-XXXXXXXXXXXXXXXX"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {

				if( isReset == true) {

					// The form field is assigned before load() so that the loaded callback can
					// show this same instance.
					form = new ConsentForm.Builder(context, privacyUrl)
							.withListener(new ConsentFormListener() {
								@Override
								public void onConsentFormLoaded() {
									form.show();
								}

								@Override
								public void onConsentFormOpened() {

								}

								@Override
								public void onConsentFormClosed(ConsentStatus consentStatus,
										Boolean userPrefersAdFree) {
									// Choosing ad-free starts no ads and sends the user to the
									// premium package's listing in the store app.
									if(userPrefersAdFree) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("market://details?id=com.solnovia.morsecode.premium"));
										intent.setPackage("com.android.vending");
										context.startActivity(intent);
									} else {
										if( consentStatus == ConsentStatus.PERSONALIZED
												|| consentStatus == ConsentStatus.NON_PERSONALIZED) {
											if(root != null) AdHelper.initializeAds(root, context, context.getResources().getString(R.string.banner_ad_unit_id));
										}						
									} 
									// Saving the status means later calls to
									// AdHelper.initializeAds see it instead of UNKNOWN, so they no
									// longer return early.
									ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
								}

								@Override
								public void onConsentFormError(String errorDescription) {

								}
							})
							.withPersonalizedAdsOption()
							.withNonPersonalizedAdsOption()
							.withAdFreeOption()
							.build();
					form.load();

				} else if( consentInformation.isRequestLocationInEeaOrUnknown()) {

					// A choice recorded in an earlier session is reused, so the form is not shown
					// again.
					if( consentStatus == ConsentStatus.PERSONALIZED
							|| consentStatus == ConsentStatus.NON_PERSONALIZED) {
						AdHelper.initializeAds(root, context, context.getResources().getString(R.string.banner_ad_unit_id));
					} else {

						form = new ConsentForm.Builder(context, privacyUrl)
								.withListener(new ConsentFormListener() {
									@Override
									public void onConsentFormLoaded() {
										form.show();
									}

									@Override
									public void onConsentFormOpened() {

									}

									@Override
									public void onConsentFormClosed(ConsentStatus consentStatus,
											Boolean userPrefersAdFree) {
										if(userPrefersAdFree) {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id=com.solnovia.morsecode.premium"));
											intent.setPackage("com.android.vending");
											context.startActivity(intent);
										} else {
											if( consentStatus == ConsentStatus.PERSONALIZED
													|| consentStatus == ConsentStatus.NON_PERSONALIZED) {
												if(root != null) AdHelper.initializeAds(root, context, context.getResources().getString(R.string.banner_ad_unit_id));
											}						
										} 
										ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
									}

									@Override
									public void onConsentFormError(String errorDescription) {

									}
								})
								.withPersonalizedAdsOption()
								.withNonPersonalizedAdsOption()
								.withAdFreeOption()
								.build();
						form.load();
					}	
				} else {
					// Outside the EEA no form is needed and ads start at once; initializeAds still
					// applies the stored status.
					AdHelper.initializeAds(root, context, context.getResources().getString(R.string.banner_ad_unit_id));
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {

			}
		});
	}
}
