/*
 * Shows the videos of one folder as a single-column list, with an adaptive banner ad above the
 * content setup. The folder comes from the static videoFolderData, which callers must set before
 * this activity starts. onCreate reads the folder's path for the title and its video list for the
 * adapter. The banner is added to its container, then sized to the screen width in dp and loaded
 * before the list is built. The back button, debounced to one accepted press per second, finishes
 * the activity.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.fastvid.adapter.MyVideo_Adapter;
import bg.vd.fastvid.model.VideoData;
import bg.vd.fastvid.model.VideoFolderData;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;

public class SVActivity extends AppCompatActivity {

    /**
     * Holds this activity once onCreate runs; it is passed as the context to the layout manager
     * and the adapter.
     */
    public static Activity mContext;
    /**
     * If this is null or its getters throw, the catch below leaves the title unchanged and the
     * list shows the empty myVideo it started with.
     */
    public static VideoFolderData videoFolderData;
    RecyclerView list;
    /**
     * Starts empty so the adapter always gets a non-null list, even when reading the folder fails.
     */
    ArrayList<VideoData> myVideo = new ArrayList<>();
    TextView title;
    ImageView back;
    MyVideo_Adapter myVideo_adapter;

    /**
     * Time of the last accepted back click on the elapsedRealtime clock; 0 lets the first click
     * through.
     */
    private long mLastClickTime = 0;

    private FrameLayout adContainerView;

    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sv);

        mContext = this;
        Help.FS(this);
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });

        adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // The unit id is Splash's static value, so it is whatever Splash loaded from preferences
        // or from the server on launch.
        adView.setAdUnitId(Splash.banner_insidefolder);

        adContainerView.addView(adView);
        loadBanner();

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a click at 5000 ms followed by one at 5600 ms gives 600, which is under
                // 1000, so the second click is dropped.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });

        // Any failure while reading the folder is swallowed, and setup continues with an empty
        // list.
        try {
            title.setText(new File(videoFolderData.getfolder()).getName());
            myVideo = videoFolderData.getPath();
        } catch (Exception ignored) {
        }
        list = findViewById(R.id.list);
        // A span count of 1 gives one item per row.
        list.setLayoutManager(new GridLayoutManager(mContext, 1));
        myVideo_adapter = new MyVideo_Adapter(mContext, myVideo, false);
        list.setAdapter(myVideo_adapter);
        setLay();
    }

    private void setLay() {
        title.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf"));
        Help.setSize(back, 148, 78, false);
        Help.setMargin(list,40, 0, 40, 250, false);
    }

    private void loadBanner() {

        // The size must be set on the AdView before loadAd is called.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates. Example: 1080 px at density 2.75 gives 392.7, which
        // becomes 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Only finishes the activity, without calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
