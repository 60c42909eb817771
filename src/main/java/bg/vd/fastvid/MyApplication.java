/*
 * Starts the mobile ads SDK when the process starts and owns the app open ad. AppOpenAdManager
 * holds at most one loaded ad: showAdIfAvailable shows it and runs the caller's listener when it
 * closes or fails, or runs the listener at once when no ad is ready. Each of these paths starts
 * loading the next ad, so the ad is always cleared before a new load is asked for.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The application: it starts the ads SDK and keeps the app open ad that Splash waits for.
 */
public class MyApplication extends Application {

    /** True while a full-screen ad is up. */
    public static boolean needToShow = false;
    /**
     * Created in onCreate, so it exists before any activity can call showAdIfAvailable.
     */
    public AppOpenAdManager appOpenAdManager;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization is not awaited; the completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        appOpenAdManager = new AppOpenAdManager();
    }

    /** Shows the loaded app open ad; the listener runs once it is closed or fails to show, or at once when none is loaded. */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        appOpenAdManager.showAdIfAvailable(activity, listener);
    }

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public void loadAd(Context context) {
            // Skips a second load while one is in flight or an ad is already held, so only one
            // request is ever pending.
            if (isLoadingAd || isAdAvailable())
                return;
            isLoadingAd = true;
            // Asynchronous; isLoadingAd stays true until one of the two callbacks runs.
            AppOpenAd.load(context, Splash.appopenSplash, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load leaves appOpenAd null, so the next show call runs its listener
                    // at once and loads again.
                    isLoadingAd = false;
                }
            });
        }

        void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener listener) {
            // With no ad the caller is never kept waiting: the listener runs first, then a load
            // starts for the next time.
            if (!isAdAvailable()) {
                listener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            // The callback is set before show so that the dismiss and failure events are caught.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad makes isAdAvailable false, so the loadAd call below is not
                    // stopped by its guard.
                    appOpenAd = null;
                    listener.onShowAdComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    listener.onShowAdComplete();
                    loadAd(activity);
                }
            });
            appOpenAd.show(activity);
        }
    }
}
