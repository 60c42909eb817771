// Stand-in for ConsentSDK (it wraps Google's ad consent service, not rebuilt here): a plain dialog
// with the privacy link and an agree button, and an EEA check by the device's country.
package com.ayoubfletcher.consentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Builder collects the activity and privacy link for checkConsent, which shows a non-cancelable
 * dialog whose only button reports true to the callback; the log tag and publisher id are dropped,
 * and the EEA check reads the first locale's country.
 */
public class ConsentSDK {

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    private final Builder builder;

    private ConsentSDK(Builder builder) {
        this.builder = builder;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public void checkConsent(final ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(builder.activity)
                .setTitle("Your privacy")
                .setMessage("Ads in this app may use data about you. Privacy policy: " + builder.privacyPolicy)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        callback.onResult(true);
                    }
                })
                .create();
        Builder.dialog.show();
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return EEA.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public static class Builder {
        public static Dialog dialog;
        private final Activity activity;
        private String privacyPolicy = "";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyPolicy = url;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
