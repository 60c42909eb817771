/*
 * Shared helpers for the app's activities: sizing and margins scaled from a 1080 x 1920 design,
 * full-screen windows, progress dialogs and toasts, starting activities, loading the save
 * interstitial, and file work (recursive delete, copy, the output folder). Shared state sits in
 * static fields: the screen size that scale reads, the video path handed from screen to screen,
 * and the loaded interstitial. setSize and setMargin both go through scale.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers. Sizes are given for a 1080 x 1920 design and scaled to the screen, whose size
 * Splash stores in width and height.
 */
public class Help {

    /**
     * The design size until Splash stores the real screen width and height, so scale returns
     * design sizes unchanged until then.
     */
    public static int width = 1080;
    public static int height = 1920;
    /** The video that SpeedActivity edits, and then the saved one that Video_Player plays. */
    public static String mVideoPath;
    public static InterstitialAd interstitialAd;

    /**
     * Call on each activity's window to hide the status bar.
     */
    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Scales a design size in px by the screen's width, or by its height when byHeight is set. */
    static int scale(int px, boolean byHeight) {
        // Multiplies before dividing, so integer truncation happens only once; e.g. on a 720-wide
        // screen, scale(540, false) is 720 * 540 / 1080 = 360.
        return byHeight ? height * px / 1920 : width * px / 1080;
    }

    public static int w(int px) {
        return scale(px, false);
    }

    /**
     * Both sides use the same axis, so a square design size stays square; the view must already
     * have layout params.
     */
    public static void setSize(View view, int w, int h, boolean byHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scale(w, byHeight);
        params.height = scale(h, byHeight);
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int l, int t, int r, int b, boolean byHeight) {
        // The cast needs the parent to give margin-capable layout params, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(scale(l, byHeight), scale(t, byHeight), scale(r, byHeight), scale(b, byHeight));
        view.setLayoutParams(params);
    }

    public static void invisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /** Makes and shows a progress dialog with the given message. */
    public static ProgressDialog setPD(Context context, String message, boolean cancelable) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setCancelable(cancelable);
        pd.show();
        return pd;
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Loads the interstitial shown after a save; without an ad, interstitialAd stays null. */
    public static void loadInterstitial(Context context) {
        // Loading is asynchronous, so interstitialAd is set only later, from the callback, and a
        // caller that shows it must check for null.
        InterstitialAd.load(context, Splash.preload_intertial, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Children are deleted before their folder because a directory that is not empty cannot be
     * deleted; for a plain file listFiles gives null, so only the file itself goes, and failed
     * deletes are ignored.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursive(child);
        }
        file.delete();
    }

    /** The output folder that Splash makes: Pictures/VideoCroppre. */
    public static String getFolderPath(Context context) {
        // The folder is not created here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/VideoCroppre";
    }

    public static void nextwithnew(Activity activity, Class<?> next) {
        activity.startActivity(new Intent(activity, next));
    }

    /**
     * Example: {"-y"} and {"-i", "a.mp4"} give {"-y", "-i", "a.mp4"}, the first array's items
     * first.
     */
    public static String[] arrayMerge(String[] first, String[] second) {
        String[] merged = new String[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Parent folders are made first so the output stream can open; dest must have a parent.
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read returns -1 at end of stream; try-with-resources
            // closes both streams even when a read or write throws.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }
}
