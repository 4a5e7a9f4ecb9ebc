/*
 * Stand-in for the Consent SDK class com.google.ads.consent.ConsentForm.
 * Written for this project from its callers; there is no consent server and no web form: the
 * choice is offered in a plain framework dialog with fixed English labels.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A consent form shown as a non-cancelable {@link AlertDialog} listing the options its builder
 * asked for. Loading reports success at once; picking an option closes the dialog, stores the
 * choice in {@link ConsentInformation} and reports it through
 * {@link ConsentFormListener#onConsentFormClosed}.
 */
public final class ConsentForm {

    private static final String LABEL_PERSONALIZED = "Personalized ads";
    private static final String LABEL_NON_PERSONALIZED = "Non-personalized ads";
    private static final String LABEL_AD_FREE = "Ad-free (premium)";

    /** One option of the form: its label and what choosing it reports. */
    private static final class Option {
        final String label;
        final ConsentStatus status;
        final boolean adFree;

        Option(String label, ConsentStatus status, boolean adFree) {
            this.label = label;
            this.status = status;
            this.adFree = adFree;
        }
    }

    private final Context context;
    private final ConsentFormListener listener;
    private final List<Option> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        options = new ArrayList<Option>();
        if (builder.personalized) {
            options.add(new Option(LABEL_PERSONALIZED, ConsentStatus.PERSONALIZED, false));
        }
        if (builder.nonPersonalized) {
            options.add(new Option(LABEL_NON_PERSONALIZED, ConsentStatus.NON_PERSONALIZED, false));
        }
        if (builder.adFree) {
            options.add(new Option(LABEL_AD_FREE, ConsentStatus.UNKNOWN, true));
        }
    }

    /**
     * Nothing to fetch: reports {@link ConsentFormListener#onConsentFormLoaded()} at once, on the
     * calling thread.
     */
    public void load() {
        if (listener != null) {
            listener.onConsentFormLoaded();
        }
    }

    /**
     * Opens the dialog and reports {@link ConsentFormListener#onConsentFormOpened()}. The builder's
     * context must be an activity. With no option to offer, reports
     * {@link ConsentFormListener#onConsentFormError(String)} instead, as the dialog could not be
     * closed.
     */
    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i).label;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("How should ads be shown?")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        Option chosen = options.get(which);
                        ConsentInformation.getInstance(context).setConsentStatus(chosen.status);
                        if (listener != null) {
                            listener.onConsentFormClosed(chosen.status,
                                    Boolean.valueOf(chosen.adFree));
                        }
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    /**
     * Builds a {@link ConsentForm}. Only the options asked for are offered.
     */
    public static final class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        /**
         * @param context the activity the dialog is shown over
         * @param privacyPolicyUrl the app's privacy policy; may be null, and the stand-in does
         *         not open it
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
