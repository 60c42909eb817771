/*
 * Splash screen that loads ad unit ids and ad flags into public static fields and refreshes them
 * from a remote text list. It handles consent and then opens MainActivity, either directly or
 * after waiting for an app open ad. onCreate sets the window to fullscreen, records the screen
 * size in Help, makes sure a folder exists under public Pictures, sizes the views and calls
 * getOnlineIds. getOnlineIds first loads the last saved values from "bdcPref". With a network, it
 * fetches the list on OkHttp's thread. A failure, an unsuccessful status, a parsed response, no
 * network and an exception while building the request each lead to next(). next() shows the
 * consent dialog when needed, then calls goToMain.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Splash extends Activity {

    SharedPreferences sharedPreferences;
    /**
     * Set to true on each timer route that opens MainActivity.
     */
    boolean isLoaded = false;
    ImageView splash_logo;

    public static int checkads = 0;

    /**
     * These statics are shared with other screens; for example, SVActivity uses
     * banner_insidefolder as its banner unit id. The defaults here are replaced in getOnlineIds,
     * first by stored values and then by any values the server sends.
     */
    public static String ads_loading_flg = "1";
    public static String ads_loading_flg_activity = "1";
    public static String banner_videofolder = "11";
    public static String banner_insidefolder = "11";
    public static String banner_share = "11";
    public static String banner_mycreation = "11";
    public static String banner_videofast = "11";
    public static String videolistFlagOnline = "1";
    public static String home_intertial = "11";
    public static String videolist_intertial = "11";
    public static String videosave_intertial = " 11";
    public static String preload_intertial = "11";
    public static String startAdFlagOnline = "1";
    public static String videosavelistFlagOnline = "1";
    public static String nativeid_start = "11";
    public static String appopenSplash = "11";
    public static String appopen = "11";
    public static String pubid = "11";
    SharedPreferences.Editor myEdit;
    File videoCroppreDir;
    /**
     * Whole seconds left in the splash timer, rounded up by onTick.
     */
    private long secondsRemaining;
    /**
     * Kept in a field so onDestroy can cancel a timer that is still running.
     */
    private CountDownTimer timer;
    private ConsentSDK consentSDK;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during the splash; onStop and onDestroy clear the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen);

        // The screen size in pixels is stored before the Help.setSize calls below run.
        Help.width = this.getResources().getDisplayMetrics().widthPixels;
        Help.height = this.getResources().getDisplayMetrics().heightPixels;

        // mkdirs also creates missing parent folders; if the folder already exists, nothing is
        // done.
        videoCroppreDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/VideoCroppre");
        if (!videoCroppreDir.exists()) {
            videoCroppreDir.mkdirs();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        splash_logo = findViewById(R.id.imageLogo);
        ImageView gif_image = findViewById(R.id.gifImage);
        ImageView stext = findViewById(R.id.stext);

        // The sizes passed here are the values handed to Help.setSize for each view.
        Help.setSize(splash_logo, 1080, 1350, false);
        Glide.with(this)
                .load(R.drawable.sloading)
                .into(gif_image);

        Help.setSize(gif_image, 450, 50, false);
        Help.setSize(stext, 659, 153, false);
        getOnlineIds();
    }

    @Override
    protected void onStop() {
        // Clears keep-screen-on once the splash is no longer visible, for example while
        // MainActivity or an ad is in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash that is left, e.g. by back during the ad wait, opens nothing later.
        if (timer != null)
            timer.cancel();
        Runtime.getRuntime().gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    private void getOnlineIds() {

        // Stored values come first, so a failed or offline fetch still uses the ids saved by the
        // last successful one. Each key falls back to "11" if it has never been saved.
        sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        ads_loading_flg = sharedPreferences.getString("ads_loading_flg","11");
        ads_loading_flg_activity = sharedPreferences.getString("ads_loading_flg_activity","11");
        banner_videofolder = sharedPreferences.getString("banner_videofolder","11");
        banner_insidefolder = sharedPreferences.getString("banner_insidefolder","11");
        banner_share = sharedPreferences.getString("banner_share","11");
        banner_mycreation = sharedPreferences.getString("banner_mycreation","11");
        banner_videofast = sharedPreferences.getString("banner_videofast","11");
        videolistFlagOnline = sharedPreferences.getString("videolistFlagOnline","11");
        home_intertial = sharedPreferences.getString("home_intertial","11");
        videolist_intertial = sharedPreferences.getString("videolist_intertial","11");
        videosave_intertial = sharedPreferences.getString("videosave_intertial","11");
        preload_intertial = sharedPreferences.getString("preload_intertial","11");
        startAdFlagOnline = sharedPreferences.getString("startAdFlagOnline","11");
        videosavelistFlagOnline = sharedPreferences.getString("videosavelistFlagOnline","11");
        nativeid_start = sharedPreferences.getString("nativeid_start","11");
        appopenSplash = sharedPreferences.getString("appopenSplash","11");
        appopen = sharedPreferences.getString("appopen","11");
        pubid = sharedPreferences.getString("pubid","11");

        boolean net = isNetworkAvailable();

        if (net) {
            try {
                OkHttpClient client = new OkHttpClient();
                String link = getResources().getString(R.string.urllink);
                Request request = new Request.Builder().url(link).build();

                // enqueue runs the request off the main thread and calls back on an OkHttp thread,
                // so each call to next() is posted with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // Continue with the stored ids so the splash does not hang
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            // next() is posted before the throw, so the splash still moves on; the
                            // stored values stay as they were and are not rewritten.
                            throw new IOException("Unexpected code " + response);
                        } else {
                            Headers responseHeaders = response.headers();
                            // Prints every response header to standard output.
                            for (int i = 0; i < responseHeaders.size(); i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            String[] entries=null;
                            String body = response.body().string();
                            // Entries are split on '#' and key from value on '$'. Example: the
                            // body " a$1 # b$2 " trims to "a$1 # b$2", splits into "a$1 " and "
                            // b$2", and gives keys "a" and "b" with values "1" and "2" once
                            // trimmed.
                            entries = body.trim().split("#");

                            for (int i = 0; i < entries.length; i++) {
                                // An entry with no value sets nothing.
                                if (entries[i].split("\\$").length < 2)
                                    continue;
                                // split takes a regex, so '$' must be escaped. For an entry like
                                // "k$v$w", only "v" is used as the value.
                                String key = entries[i].split("\\$")[0].trim();

                                // Unknown keys fall through and are ignored. If a key appears
                                // twice, the later entry wins, because the fields are assigned in
                                // order.
                                switch (key){
                                    case "startAdFlagOnline":
                                        startAdFlagOnline = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "ads_loading_flg":
                                        ads_loading_flg = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "ads_loading_flg_activity":
                                        ads_loading_flg_activity = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "videolistFlagOnline":
                                        videolistFlagOnline = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "banner_videofolder":
                                        banner_videofolder = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "banner_insidefolder":
                                        banner_insidefolder = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "banner_share":
                                        banner_share = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "banner_mycreation":
                                        banner_mycreation = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "banner_videofast":
                                        banner_videofast = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "home_intertial":
                                        home_intertial = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "videolist_intertial":
                                        videolist_intertial = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "videosave_intertial":
                                        videosave_intertial = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "preload_intertial":
                                        preload_intertial = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "videosavelistFlagOnline":
                                        videosavelistFlagOnline = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "nativeid_start":
                                        nativeid_start = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "appopenSplash":
                                        appopenSplash = entries[i].split("\\$")[1].trim();
                                        break;

                                    case "appopen":
                                        appopen = entries[i].split("\\$")[1].trim();
                                        break;
                                    case "pubid":
                                        pubid = entries[i].split("\\$")[1].trim();
                                        break;
                                }

                            }

                            // All 18 values are written, including any the response did not
                            // contain, which keep their stored or default values. commit writes
                            // synchronously, which is acceptable here because this runs on
                            // OkHttp's thread, not the UI thread.
                            myEdit.putString("ads_loading_flg",ads_loading_flg);
                            myEdit.putString("ads_loading_flg_activity",ads_loading_flg_activity);
                            myEdit.putString("banner_videofolder",banner_videofolder);
                            myEdit.putString("banner_insidefolder",banner_insidefolder);
                            myEdit.putString("banner_share",banner_share);
                            myEdit.putString("banner_mycreation",banner_mycreation);
                            myEdit.putString("banner_videofast",banner_videofast);
                            myEdit.putString("videolistFlagOnline",videolistFlagOnline);
                            myEdit.putString("home_intertial",home_intertial);
                            myEdit.putString("videolist_intertial",videolist_intertial);
                            myEdit.putString("videosave_intertial",videosave_intertial);
                            myEdit.putString("preload_intertial",preload_intertial);
                            myEdit.putString("startAdFlagOnline",startAdFlagOnline);
                            myEdit.putString("videosavelistFlagOnline",videosavelistFlagOnline);
                            myEdit.putString("nativeid_start",nativeid_start);
                            myEdit.putString("appopenSplash",appopenSplash);
                            myEdit.putString("appopen",appopen);
                            myEdit.putString("pubid",pubid);
                            myEdit.commit();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                next();
            }
        }else{
            next();
        }
    }

    /**
     * A new ConsentSDK is built on each call so that it uses the pubid as it stands after the
     * fetch.
     */
    void next(){
        initConsentSDK(getApplicationContext());
        // The consent dialog is shown only when consent has not been recorded, a network is up and
        // the SDK reports an EEA location. In every other case the splash goes straight on.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Records consent as done, so later launches skip the dialog, before
                    // dismissing it and moving on.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }
    }

    /**
     * Starts loading an app open ad if none is ready yet, so the timer below can find one.
     */
    public void goToMain() {
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }

        // The value "11", compared ignoring case, skips the wait and opens MainActivity at once.
        // Any other value starts the 15-second ad wait.
        if(!appopenSplash.equalsIgnoreCase("11")) {
            createTimer(15);
        } else {
            Intent mainPage = new Intent(this, MainActivity.class);
            startActivity(mainPage);
            finish();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, or one that is not connected, counts as offline.
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void initConsentSDK(Context context) {
        // The publisher id is the current Splash.pubid, so it may already be the value from the
        // fetch.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(Splash.pubid) // Add your admob publisher id
                .build();
    }

    void setPref(){
        // Consent state is kept in its own "consentpreff" file, separate from "bdcPref".
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone(){
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Returns false until setPref has run once.
        return preferences.getBoolean("isDone", false);
    }

    private void createTimer(final long seconds) {
        // Ticks about once per second for seconds × 1000 ms, and onFinish runs if nothing cancels
        // the timer first.
        timer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. Example: 13,998 ms left gives 13 + 1 = 14. The first
                // tick comes with about 15,000 ms left and gives at least 15, which is not below
                // 15, so the checks below only start from the second tick.
                secondsRemaining= (millisUntilFinished / 1000) +1;
                // If the network drops during the wait, MainActivity opens without an ad and the
                // timer is cancelled, so no further ticks or onFinish run.
                if(secondsRemaining < seconds && (isNetworkAvailable() == false)) {
                    isLoaded = true;
                    MyApplication.needToShow = false;

                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                    this.cancel();
                } else if ((secondsRemaining < seconds) && (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable())) {
                    Application application = getApplication();
                    // If the application is not an instance of MyApplication,
                    // start the MainActivity without showing the app open ad.
                    if (!(application instanceof MyApplication)) {
                        isLoaded = true;
                        MyApplication.needToShow = false;

                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                        this.cancel();
                    }else{
                        ((MyApplication) application).showAdIfAvailable(Splash.this, new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                MyApplication.needToShow = false;
                                isLoaded = true;

                                Intent intent = new Intent(Splash.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        });

                        this.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached only after the full wait with neither condition met. The route to
                // showAdIfAvailable is then taken anyway, and its completion listener opens
                // MainActivity.
                secondsRemaining=0;

                Application application = getApplication();
                // If the application is not an instance of MyApplication,
                // start the MainActivity without showing the app open ad.
                if (!(application instanceof MyApplication)) {
                    MyApplication.needToShow = false;
                    isLoaded = true;

                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ((MyApplication) application).showAdIfAvailable(Splash.this, new MyApplication.OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                            MyApplication.needToShow = false;
                            isLoaded = true;

                            Intent intent = new Intent(Splash.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
                }
            }
        }.start();
    }
}
