/*
 * Lets the user mark up to three time ranges on a video, give each its own playback speed and a
 * mute toggle, and then renders the result with FFmpeg. Rows in addLay and slider thumbs are kept
 * in step: row k owns thumbs 2k and 2k+1, entries 2k and 2k+1 of vals, entry k of speedtxt and
 * entry k of mVolumeArray. On save the thumb positions become an ordered list of TrimModel
 * segments that covers the whole video. A background task then walks the segments through TrimAll,
 * SpeedAll and MuteAll, which call each other and advance the shared index pos until
 * MergeSpeedVideo joins the parts. When nothing needs to change, the source is copied instead, and
 * every path except a failed copy ends in Next, which may show an interstitial ad before opening
 * the player on the new file.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bg.vd.fastvid.adapter.Speed_Adapter;
import bg.vd.fastvid.model.FFModel;
import bg.vd.fastvid.model.TrimModel;
import bg.vd.fastvid.view.MultiSlider;
import bg.vd.fastvid.view.TimeLineView2;
import bg.vd.fastvid.view.video.MediaPlayer;
import bg.vd.fastvid.view.video.VideoView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SpeedActivity extends AppCompatActivity {

    /**
     * The activity itself, held as a field so helpers and callbacks inside anonymous classes can
     * use it as a context.
     */
    Activity mContext;
    TextView title;
    ImageView back, done;
    VideoView videoView;
    ImageView videoThumb, addnew;
    TimeLineView2 timeLineView;
    MultiSlider multiSlider;
    ImageView play_pause;
    String path;
    ProgressDialog progress;
    /**
     * Speed choices filled in init. Each FFModel pairs the label shown to the user with the filter
     * graph FFmpeg runs. The label "1x" maps to the code "1", which the save chain treats as no
     * speed change.
     */
    ArrayList<FFModel> speeds = new ArrayList<>();
    /**
     * One speed label per row, in row order. Its index is the row number that the other per-row
     * lists share.
     */
    ArrayList<TextView> speedtxt = new ArrayList<>();
    /**
     * Start and end time labels, two per row, so index i always matches slider thumb i.
     */
    ArrayList<TextView> vals = new ArrayList<>();
    LinearLayout addLay;
    RelativeLayout center_lay;
    /**
     * pos is the segment the save chain is working on, and counter walks the rows while segments
     * are being built.
     */
    int pos, counter;
    ProgressDialog pd;
    /**
     * times holds the cut points as HH:mm:ss strings and Ltimes holds the same points in
     * milliseconds, index for index.
     */
    ArrayList<String> times = new ArrayList<>();
    ArrayList<Long> Ltimes = new ArrayList<>();
    /**
     * Segments built on save, in time order. Each one carries its bounds, speed code, sound flag,
     * whether its speed step is done and the path of its latest rendered file.
     */
    ArrayList<TrimModel> trimModels = new ArrayList<>();
    /**
     * Number of slider thumbs in use: 0 until the first row is added, then two per row up to 6.
     */
    int currentThumbs;
    /**
     * Static, so it counts saves across instances of this screen. Next reads it, resets it when
     * Splash.videosavelistFlagOnline is "0" and increments it.
     */
    public static int savevideo = 0;
    private FrameLayout adContainerView;
    AdView adView;
    /**
     * Per-row sound flag, true while the row keeps its sound. A false entry sends that row's
     * segment through MuteAll.
     */
    ArrayList<Boolean> mVolumeArray = new ArrayList<>();
    /**
     * Shared by the back and done buttons, so after a click on either one, any click on either is
     * ignored for 1000 ms.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        mContext = this;
        Help.FS(this);
        // pd stays up while SaveAsync renders, and the user cannot cancel it.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Video create...");

        // The ad SDK is initialised with an empty completion listener, and the banner below is
        // requested right away without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(Splash.banner_videofast);
        adContainerView.addView(adView);
        loadBanner();


        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // onPause here shows the thumbnail again and pauses playback before saving begins.
                onPause();
                // When every row is still 1x and keeps its sound there is nothing to render, so
                // the source file is copied into the output folder as it is.
                if (checkAllSpeed_1x() && AllVolume()) {
                    new CopyFile(Help.mVideoPath).execute();
                } else {
                    // The lists are rebuilt from the current thumbs on every save, so a second
                    // save does not reuse segments from the first.
                    times.clear();
                    Ltimes.clear();
                    trimModels.clear();

                    // The video start is always the first cut point.
                    times.add(duration(0));
                    Ltimes.add(0L);

                    // Collect the distinct cut points, from 0 up to the end of the video
                    for (int i = 0; i < multiSlider.getNumberOfThumbs(); i++) {

                        // Cut points are compared as whole-second strings, so two thumbs within
                        // the same second count as one point. Example: a 60000 ms video with one
                        // row at 10000 and 20000 gives times 00:00:00, 00:00:10, 00:00:20 and
                        // 00:01:00.
                        long lMS = multiSlider.getThumb(i).getValue();
                        String ms = duration(lMS);
                        if (!times.contains(ms)) {
                            times.add(ms);
                            Ltimes.add(lMS);
                        }
                        // After the last thumb, the video end is added unless the last thumb
                        // already sits exactly on it. That is the case for the first row's default
                        // span, which onPrepared sets to the full duration.
                        if (i == multiSlider.getNumberOfThumbs() - 1) {
                            long last = multiSlider.getMax();
                            if (lMS != last) {
                                times.add(duration(last));
                                Ltimes.add(last);
                            }
                        }

                    }
                    // counter is the row the next matching segment must belong to; it moves only
                    // when a segment is assigned to a row.
                    counter = 0;
                    // Each thumb pair marks a segment with its own speed and volume; the gaps stay at 1x
                    for (int i = 0; i < times.size() - 1; i++) {
                        // Empty strings mean no row is left. Two empty strings are equal, so the
                        // tail segments fall into the equal-bounds branch below.
                        String topStart = "";
                        String topStop = "";
                        if (counter < multiSlider.getNumberOfThumbs() / 2) {
                            topStart = duration(multiSlider.getThumb(counter * 2).getValue());
                            topStop = duration(multiSlider.getThumb((counter * 2) + 1).getValue());
                        }
                        String downStart = times.get(i);
                        String downStop = times.get(i + 1);

                        long downStartL = Ltimes.get(i);
                        long downStopL = Ltimes.get(i + 1);

                        // The segment matches row counter exactly, so it takes that row's speed
                        // code and sound flag. Its speed step starts as done only when the code is
                        // "1". In the example, 00:00:10 to 00:00:20 matches row 0.
                        if (topStart.equals(downStart) && topStop.equals(downStop)) {
                            String speed = speedtxt.get(counter).getText().toString();
                            String speedCode = getSpeedCode(speed);
                            boolean spdone = false;
                            if (speedCode.equals("1"))
                                spdone = true;
                            trimModels.add(new TrimModel(downStart, downStop, downStartL, downStopL, speedCode, speed, "", mVolumeArray.get(counter), spdone));
                            counter++;
                        } else {
                            // The bounds are equal when a row's two thumbs fall in the same
                            // second, or when every row has been used. The current segment then
                            // stays at code "1" with sound, and counter moves on. In the example,
                            // the tail 00:00:20 to 00:01:00 lands here with counter 1, which is
                            // not below speedtxt.size(), so its label stays 1x.
                            if (topStart.equals(topStop)) {
                                String speed = "1x";
                                if (counter < speedtxt.size())
                                    speed = speedtxt.get(counter).getText().toString();
                                trimModels.add(new TrimModel(downStart, downStop, downStartL, downStopL, "1", speed, "", true, true));
                                counter++;
                            } else {
                                // A gap before the next row's start stays at 1x with sound.
                                // counter does not move, so the same row is tested against the
                                // next segment; in the example 00:00:00 to 00:00:10 lands here.
                                trimModels.add(new TrimModel(downStart, downStop, downStartL, downStopL, "1", "1x", "", true, true));
                            }
                        }
                    }
                    // Rendering starts at the first segment, and the chain methods advance pos
                    // themselves.
                    pos = 0;
                    new SaveAsync().execute();
                }
            }
        });
        // path must be set before init and setClick, because both read it.
        path = Help.mVideoPath;
        init();
        setClick();
        setLay();
    }


    private void setLay() {
        // createFromAsset throws if the font file is not in assets.
        title.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf"));

        Help.setSize(back, 148, 78, false);
        Help.setSize(done, 148, 78, false);
        Help.setSize(center_lay, 980, 980, false);
        Help.setMargin(center_lay, 0, 50, 0, 50, false);
        Help.setSize(addnew, 408, 122, false);
        Help.setSize(play_pause, 170, 170, false);
    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        play_pause = findViewById(R.id.play_pause);
        addLay = findViewById(R.id.addLay);
        addnew = findViewById(R.id.addnew);
        center_lay = findViewById(R.id.center_lay);
        // This Loading dialog is dismissed by onPrepared once the video is ready, and CopyFile
        // shows it again.
        progress = Help.setPD(mContext, "Loading...", false);

        // Clearing first keeps the lists from growing if init runs more than once.
        speeds.clear();
        mVolumeArray.clear();
        currentThumbs = 0;

        // Slow speeds stretch the timestamps with setpts and slow the audio with chained atempo
        // filters, whose factors multiply to the inverse of the video factor. For -4x,
        // setpts=4.0*PTS makes the clip four times longer and 0.5 × 0.5 = 0.25 plays the audio at
        // a quarter of its tempo. For -3.5x, 0.5 × 0.57 ≈ 0.285 ≈ 1/3.5.
        speeds.add(new FFModel("-4x", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", 0.25f));
        speeds.add(new FFModel("-3.5x", "[0:v]setpts=3.5*PTS[v];[0:a]atempo=0.5,atempo=0.57[a]", 1.0f));
        speeds.add(new FFModel("-3x", "[0:v]setpts=3.0*PTS[v];[0:a]atempo=0.5,atempo=0.67[a]", 1.0f));
        speeds.add(new FFModel("-2.5x", "[0:v]setpts=2.5*PTS[v];[0:a]atempo=0.5,atempo=0.8[a]", 1.0f));
        speeds.add(new FFModel("-2x", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", 1.0f));
        speeds.add(new FFModel("-1.5x", "[0:v]setpts=1.5*PTS[v];[0:a]atempo=0.667[a]", 1.0f));

        // The code "1" is not a filter graph. TrimAll skips the speed step for it, and
        // getSpeedCode also returns it for unknown labels.
        speeds.add(new FFModel("1x", "1", 1.0f));

        // Fast speeds scale timestamps by 1/speed and raise the audio tempo by the speed. For 2.5x
        // this is setpts=0.4*PTS with 2.0 × 1.25 = 2.5; for 4x it is 0.25 with 2.0 × 2.0 = 4.
        speeds.add(new FFModel("1.5x", "[0:v]setpts=0.6667*PTS[v];[0:a]atempo=1.5[a]", 1.0f));
        speeds.add(new FFModel("2x", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", 1.0f));
        speeds.add(new FFModel("2.5x", "[0:v]setpts=0.4*PTS[v];[0:a]atempo=2.0,atempo=1.25[a]", 1.0f));
        speeds.add(new FFModel("3x", "[0:v]setpts=0.3333*PTS[v];[0:a]atempo=2.0,atempo=1.5[a]", 1.0f));
        speeds.add(new FFModel("3.5x", "[0:v]setpts=0.2857*PTS[v];[0:a]atempo=2.0,atempo=1.75[a]", 1.0f));
        speeds.add(new FFModel("4x", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", 1.0f));

        multiSlider = findViewById(R.id.multiSlider);
        timeLineView = findViewById(R.id.timeLineView);

        // The timeline gets the same file as the player, parsed as a Uri.
        timeLineView.setVideo(Uri.parse(path));
    }

    void setClick() {

        // The thumbnail is loaded with disk and memory caching off, so Glide does not serve an
        // older cached image for this path.
        Glide.with(mContext).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(videoThumb);


        videoView.setVideoPath(path);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // vals index 1 is the first row's end label, so this relies on the first row
                // already being in vals.
                vals.get(1).setText(duration(mp.getDuration()));

                // The slider works in milliseconds from 0 to the video duration, and the first
                // row's two thumbs start out spanning the whole video.
                multiSlider.setMax(mp.getDuration());
                multiSlider.getThumb(0).setValue(0);
                multiSlider.getThumb(1).setValue(mp.getDuration());

                progress.dismiss();
                // A zero duration is treated as an unsupported file: a message is shown and the
                // screen closes.
                if (mp.getDuration() == 0) {
                    Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopplay();
                play_pause.setImageResource(R.drawable.trim_play);
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    stopplay();
                } else {
                    // The still thumbnail covers the video until playback starts, and onPause
                    // brings it back.
                    videoThumb.setVisibility(View.GONE);

                    videoView.start();
                    play_pause.setImageResource(R.drawable.trim_pause);
                }
            }
        });

        // Emptied before the first row registers its labels, so thumb indexes line up from 0.
        vals.clear();

        // The click is posted, so it runs after the listener below is set. It adds the first row
        // and its two thumbs when the screen opens.
        addnew.post(new Runnable() {
            @Override
            public void run() {
                addnew.performClick();
            }
        });


        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two thumbs per row, so six thumbs means three rows, the limit.
                if (currentThumbs != 6) {

                    // AddLay runs before the thumb count grows, so it still sees the count without
                    // the new row. currentThumbs / 2 is the new row's index.
                    AddLay(currentThumbs / 2);
                    currentThumbs += 2;
                    AddRemoveThumbs(currentThumbs);
                } else {
                    Help.Toast(mContext, "Max 3 points");
                }
            }
        });


        // thumbIndex can index vals directly because each row adds its start and end labels in
        // thumb order.
        multiSlider.setOnThumbValueChangeListener(new MultiSlider.SimpleChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                vals.get(thumbIndex).setText(duration(value));
            }
        });
    }

    private void AddLay(int pos) {
        // Each row is built from R.layout.myview and has its own start and end labels, speed
        // label, delete button and sound button.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.myview, null, false);
        TextView left_pointer = v.findViewById(R.id.left_pointer);
        TextView current_speed = v.findViewById(R.id.current_speed);
        TextView right_pointer = v.findViewById(R.id.right_pointer);
        TextView to = v.findViewById(R.id.to);
        ImageView delete = v.findViewById(R.id.delete);
        ImageView btnvolume = v.findViewById(R.id.btnvolume);

        left_pointer.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        current_speed.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        right_pointer.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        to.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        LinearLayout mainLay = v.findViewById(R.id.mainLay);
        // -2 is LayoutParams.WRAP_CONTENT for the width; the height comes from Help.w(90).
        mainLay.setLayoutParams(new LinearLayout.LayoutParams(-2, Help.w(90)));

        Help.setSize(delete, 60, 60, false);
        Help.setSize(btnvolume, 60, 60, false);

        Help.setMargin(delete, 0, 0, 20, 0, false);
        Help.setMargin(btnvolume, 0, 0, 10, 0, false);

        // The first segment cannot be deleted
        if (multiSlider.getNumberOfThumbs() == 0) {
            Help.invisible(delete);
            delete.setEnabled(false);
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this row's labels, speed text and volume. The slider loses its last two
                // thumbs, so the later rows' cut points move down a pair first.
                int row = speedtxt.indexOf(current_speed);
                // The row index comes from the speed label's current position, so it stays correct
                // after earlier deletions. All thumb values are copied before the count drops.
                // Example: with thumbs a0 to a5, deleting row 1 leaves a0, a1, a4, a5.
                int[] cuts = new int[currentThumbs];
                for (int i = 0; i < currentThumbs; i++)
                    cuts[i] = multiSlider.getThumb(i).getValue();
                vals.remove(left_pointer);
                vals.remove(right_pointer);
                speedtxt.remove(current_speed);
                currentThumbs -= 2;
                AddRemoveThumbs(currentThumbs);
                for (int i = currentThumbs - 1; i >= row * 2; i--)
                    multiSlider.getThumb(i).setValue(cuts[i + 2]);
                addLay.removeView(v);

                // row is an int, so this removes the entry by index, not by value.
                mVolumeArray.remove(row);
            }
        });

        btnvolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up at click time, because deleting an earlier row shifts this row's
                // index.
                int row = speedtxt.indexOf(current_speed);
                // true means the row keeps its sound. Each click flips the flag and the icon shows
                // the new state.
                if (mVolumeArray.get(row)) {
                    mVolumeArray.set(row, false);
                    btnvolume.setImageResource(R.drawable.ic_volume_off);
                } else {
                    mVolumeArray.set(row, true);
                    btnvolume.setImageResource(R.drawable.ic_volume_on);
                }
            }
        });

        current_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is passed by its current index, so the dialog writes to the right label
                // even after deletions.
                SpeedDialog(speeds, speedtxt.indexOf(current_speed));
            }
        });
        // Registering in this order keeps thumb 2k on vals entry 2k and thumb 2k+1 on entry 2k+1.
        // New rows start at 1x with sound on.
        vals.add(left_pointer);
        vals.add(right_pointer);
        speedtxt.add(current_speed);
        mVolumeArray.add(true);

        current_speed.setText("1x");
        addLay.addView(v);
    }

    void AddRemoveThumbs(int i) {
        // Restyling is posted to the slider's queue, so it runs after this call returns and the
        // new thumb count is in place.
        multiSlider.setNumberOfThumbs(i);

        multiSlider.post(new Runnable() {
            @Override
            public void run() {
                setThumbs();
            }
        });
    }

    // Odd thumbs close a selected segment, so only their range is highlighted
    void setThumbs() {
        for (int i = 0; i < multiSlider.getNumberOfThumbs(); i++) {
            if (i % 2 == 0) {
                multiSlider.getThumb(i).setRange(new ColorDrawable(Color.TRANSPARENT));
                multiSlider.getThumb(i).setValue(multiSlider.getThumb(i).getValue());
            } else {
                multiSlider.getThumb(i).setRange(new ColorDrawable(0x884483FF));
                multiSlider.getThumb(i).setValue(multiSlider.getThumb(i).getValue());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the activity finishes.
        videoView.stopPlayback();

        super.onBackPressed();
    }

    void stopplay() {
        videoView.pause();
        play_pause.setImageResource(R.drawable.trim_play);
    }

    void SpeedDialog(final ArrayList<FFModel> ml, final int pos) {
        final Dialog dialog = new Dialog(SpeedActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speed_popup);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        ListView list = dialog.findViewById(R.id.list);

        // The row's current label goes to the adapter along with the choices.
        String s = speedtxt.get(pos).getText().toString();
        list.setAdapter(new Speed_Adapter(mContext, ml, s));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item i comes from speeds, the same list the dialog was built from, and its label
                // is written into row pos.
                speedtxt.get(pos).setText(speeds.get(i).getId());
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Formats milliseconds as HH:mm:ss in UTC, so the time zone adds no offset and the result is a
     * plain elapsed time with the milliseconds dropped. Example: 75500 gives 00:01:15. HH is the
     * hour of the day, so the output covers 00:00:00 to 23:59:59.
     */
    String duration(long duration) {
        final Date dt = new Date(duration);
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(dt);
    }


    // Next shows dialogs and ads, so the encode's worker posts it to the UI thread.
    void NextOnUiThread(final String OutputPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Next(OutputPath);
            }
        });
    }

    void Next(final String OutputPath) {

        if (Splash.videosavelistFlagOnline.equalsIgnoreCase("0"))
            savevideo=0;

        if (savevideo % 1 == 0) {
            try {
                // A preloaded interstitial is shown when there is one and
                // Splash.videosave_intertial is not "11". MyApplication.needToShow stays true
                // while the ad is up; dismissal and show failure both set it back and request the
                // next ad.
                if (Help.interstitialAd != null && !Splash.videosave_intertial.equalsIgnoreCase("11")) {
                    MyApplication.needToShow = true;

                    Help.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.needToShow = false;
                            Help.loadInterstitial(getApplicationContext());
                            Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                            MediaScannerConnection.scanFile(mContext, new String[]{
                                    OutputPath
                            }, new String[]{"video/*"}, null);
                            Help.mVideoPath = OutputPath;
                            Help.nextwithnew(mContext, Video_Player.class);
                            if (VideoFolderActivity.mContext != null)
                                VideoFolderActivity.mContext.finish();
                            if (SVActivity.mContext != null)
                                SVActivity.mContext.finish();
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.needToShow = false;
                            Help.loadInterstitial(getApplicationContext());
                            Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                            MediaScannerConnection.scanFile(mContext, new String[]{
                                    OutputPath
                            }, new String[]{"video/*"}, null);
                            Help.mVideoPath = OutputPath;
                            Help.nextwithnew(mContext, Video_Player.class);
                            if (VideoFolderActivity.mContext != null)
                                VideoFolderActivity.mContext.finish();
                            if (SVActivity.mContext != null)
                                SVActivity.mContext.finish();
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // An interstitial can only be shown once, so the shared reference is
                            // cleared as soon as it appears.
                            Help.interstitialAd = null;
                        }
                    });

                    Help.interstitialAd.show(SpeedActivity.this);
                } else if (!Splash.videosave_intertial.equalsIgnoreCase("11") && Splash.ads_loading_flg.equalsIgnoreCase("1")) {
                    final ProgressDialog pDialog = new ProgressDialog(SpeedActivity.this);
                    pDialog.setCancelable(false);
                    pDialog.setMessage("Showing Ads...");
                    pDialog.show();

                    InterstitialAd.load(SpeedActivity.this, Splash.videosave_intertial, ConsentSDK.getAdRequest(SpeedActivity.this),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow = false;
                                            Help.loadInterstitial(getApplicationContext());
                                            Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                                            MediaScannerConnection.scanFile(mContext, new String[]{
                                                    OutputPath
                                            }, new String[]{"video/*"}, null);
                                            Help.mVideoPath = OutputPath;
                                            Help.nextwithnew(mContext, Video_Player.class);
                                            if (VideoFolderActivity.mContext != null)
                                                VideoFolderActivity.mContext.finish();
                                            if (SVActivity.mContext != null)
                                                SVActivity.mContext.finish();
                                            finish();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            MyApplication.needToShow = false;
                                            Help.loadInterstitial(getApplicationContext());
                                            Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                                            MediaScannerConnection.scanFile(mContext, new String[]{
                                                    OutputPath
                                            }, new String[]{"video/*"}, null);
                                            Help.mVideoPath = OutputPath;
                                            Help.nextwithnew(mContext, Video_Player.class);
                                            if (VideoFolderActivity.mContext != null)
                                                VideoFolderActivity.mContext.finish();
                                            if (SVActivity.mContext != null)
                                                SVActivity.mContext.finish();
                                            finish();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });

                                    MyApplication.needToShow = true;
                                    interstitialAd.show(SpeedActivity.this);
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    Help.loadInterstitial(getApplicationContext());
                                    Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                                    MediaScannerConnection.scanFile(mContext, new String[]{
                                            OutputPath
                                    }, new String[]{"video/*"}, null);
                                    Help.mVideoPath = OutputPath;
                                    Help.nextwithnew(mContext, Video_Player.class);
                                    if (VideoFolderActivity.mContext != null)
                                        VideoFolderActivity.mContext.finish();
                                    if (SVActivity.mContext != null)
                                        SVActivity.mContext.finish();
                                    finish();
                                }
                            });
                } else {
                    // No ad to show, so the next one is requested and the flow moves on at once.
                    Help.loadInterstitial(getApplicationContext());
                    Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                    MediaScannerConnection.scanFile(mContext, new String[]{
                            OutputPath
                    }, new String[]{"video/*"}, null);
                    Help.mVideoPath = OutputPath;
                    Help.nextwithnew(mContext, Video_Player.class);
                    if (VideoFolderActivity.mContext != null)
                        VideoFolderActivity.mContext.finish();
                    if (SVActivity.mContext != null)
                        SVActivity.mContext.finish();
                    finish();
                }
            } catch (Exception e) {
                // Any exception while setting up or showing the ad still completes the save flow.
                Help.loadInterstitial(getApplicationContext());
                Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
                MediaScannerConnection.scanFile(mContext, new String[]{
                        OutputPath
                }, new String[]{"video/*"}, null);
                Help.mVideoPath = OutputPath;
                Help.nextwithnew(mContext, Video_Player.class);
                if (VideoFolderActivity.mContext != null)
                    VideoFolderActivity.mContext.finish();
                if (SVActivity.mContext != null)
                    SVActivity.mContext.finish();
                finish();
            }

        } else {
            Help.deleteRecursive(new File(Help.getFolderPath(mContext) + "/.temp"));
            MediaScannerConnection.scanFile(mContext, new String[]{
                    OutputPath
            }, new String[]{"video/*"}, null);
            Help.mVideoPath = OutputPath;
            Help.nextwithnew(mContext, Video_Player.class);
            if (VideoFolderActivity.mContext != null)
                VideoFolderActivity.mContext.finish();
            if (SVActivity.mContext != null)
                SVActivity.mContext.finish();
            finish();
        }
        // The counter grows on every call, even when the ad callbacks finish the flow later.
        savevideo++;
    }


    /**
     * True when every segment has a rendered file; an empty list gives true.
     */
    boolean checkAllSet() {
        boolean b = true;
        for (int i = 0; i < trimModels.size(); i++) {
            if (trimModels.get(i).getPath().equals(""))
                b = false;
        }
        return b;
    }

    /**
     * True when no segment still waits for muting, because MuteAll sets a segment's volume flag
     * back to true once done.
     */
    boolean checkAllVolume() {
        boolean b = true;
        for (int i = 0; i < trimModels.size(); i++) {
            if (!trimModels.get(i).isVolume())
                b = false;
        }
        return b;
    }

    /**
     * True when every segment's speed step is done, which holds from the start for segments with
     * code "1".
     */
    boolean checkAllSpeed() {
        boolean b = true;
        for (int i = 0; i < trimModels.size(); i++) {
            if (!trimModels.get(i).isSpeedDone())
                b = false;
        }
        return b;
    }

    /**
     * Reads the row labels rather than the segments, so it can run before trimModels is built.
     * With no rows it returns true.
     */
    boolean checkAllSpeed_1x() {
        boolean b = true;
        for (int i = 0; i < speedtxt.size(); i++) {
            if (!speedtxt.get(i).getText().toString().equals("1x"))
                b = false;
        }
        return b;
    }


    /**
     * Later matches win, and an unknown label gives "1", the no-change code.
     */
    String getSpeedCode(String speedLabel) {
        String res = "1";
        for (int i = 0; i < speeds.size(); i++) {
            if (speeds.get(i).getId().equals(speedLabel)) {
                res = speeds.get(i).getValue();
            }
        }
        return res;
    }

    /**
     * True when no row is muted. It checks rows, not segments.
     */
    boolean AllVolume() {
        boolean b = true;
        for (int i = 0; i < mVolumeArray.size(); i++) {
            if (!mVolumeArray.get(i))
                b = false;
        }
        return b;
    }


    /**
     * Runs the whole render chain inside doInBackground, so each FFmpeg call blocks this worker
     * thread and not the UI while pd covers the screen.
     */
    class SaveAsync extends AsyncTask<Void, Integer, String> {
        String TAG = getClass().getSimpleName();

        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // A single segment spans the whole video, so the source is processed directly without
            // a trim. If every row is 1x and some row is muted, only muting is needed.
            if (trimModels.size() == 1) {
                if (checkAllSpeed_1x() && !AllVolume())
                    MuteAll(path);
                else
                    SpeedAll(path);
            } else
                TrimAll();
            // The returned text is not shown; onPostExecute only dismisses pd.
            return "You are at PostExecute";
        }


        protected void onProgressUpdate(Integer... a) {
            super.onProgressUpdate(a);
            if (pd != null)
                pd.dismiss();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
        }
    }

    // Cuts segment "pos" out of the source, then speeds it up, mutes it or moves on to the next one
    void TrimAll() {

        // Intermediate files go to a hidden .temp folder, which Next deletes once the result is
        // saved.
        File f = new File(Help.getFolderPath(mContext) + "/.temp");
        f.mkdirs();
        // Files are named by segment index, so a file left by an earlier run under the same name
        // is deleted first.
        String OutputPath = f.getAbsolutePath() + "/Trim" + pos + ".mp4";
        TrimModel trimModel = trimModels.get(pos);
        File file1 = new File(OutputPath);
        if (file1.exists()) {
            file1.delete();
        }

        // -ss before -i seeks the input to the segment start, and -t gives the segment length.
        // Both are whole-second strings: a segment from 10500 to 20300 ms is cut from 00:00:10 for
        // 00:00:09.
        FFmpeg.execute(new String[]{
                "-ss",
                trimModel.getStartTime(),
                "-y",
                "-i",
                path,
                "-t",
                duration(trimModel.getEndLong() - trimModel.getStartLong()),
                "-vcodec",
                "mpeg4",
                "-b:v",
                "2097152",
                "-b:a",
                "48000",
                "-ac",
                "2",
                "-ar",
                "22050",
                "-preset",
                "ultrafast",
                OutputPath
        });

        // Recording the path marks this segment as cut, which checkAllSet counts.
        trimModels.get(pos).setPath(OutputPath);

        // If every segment is cut, has its sound or is already muted, and has its speed applied,
        // the parts are joined. Otherwise this segment goes on to muting or speeding, or, at 1x
        // with sound, straight to the next segment.
        if (checkAllSet() && checkAllVolume() && checkAllSpeed()) {
            MergeSpeedVideo();
        } else {
            // A muted 1x segment only needs muting, and MuteAll then moves on to the next segment.
            if (trimModels.get(pos).getSpeed().equals("1") && !trimModels.get(pos).isVolume()) {
                MuteAll(OutputPath);
            } else {
                if (trimModels.get(pos).getSpeed().equals("1")) {
                    pos++;
                    TrimAll();
                } else
                    SpeedAll(OutputPath);
            }
        }
    }

    void SpeedAll(String inputPath) {
        File f;

        // A single segment with sound is the last step, so its file goes straight to the output
        // folder with a time-stamped name. Otherwise the file is an intermediate in .temp named by
        // segment index.
        if (trimModels.size() == 1 && checkAllVolume())
            f = new File(Help.getFolderPath(mContext));
        else
            f = new File(Help.getFolderPath(mContext) + "/.temp");
        f.mkdirs();

        String OutputPath;
        if (trimModels.size() == 1 && checkAllVolume())
            OutputPath = f.getAbsolutePath() + "/Speed_" + System.currentTimeMillis() + ".mp4";
        else
            OutputPath = f.getAbsolutePath() + "/Speed" + pos + ".mp4";

        File file1 = new File(OutputPath);
        if (file1.exists()) {
            file1.delete();
        }
        // The segment's filter graph labels its outputs [v] and [a], which the two -map options
        // select. Video is re-encoded as mpeg4 at 2097152 b/s, and audio at 48000 b/s with 2
        // channels at 22050 Hz.
        FFmpeg.execute(new String[]{
                "-i",
                inputPath,
                "-filter_complex",
                trimModels.get(pos).getSpeed(),
                "-map",
                "[v]",
                "-map",
                "[a]",
                "-vcodec",
                "mpeg4",
                "-b:v",
                "2097152",
                "-b:a",
                "48000",
                "-ac",
                "2",
                "-ar",
                "22050",
                "-preset",
                "ultrafast",
                OutputPath
        });

        if (trimModels.size() == 1 && checkAllVolume()) {
            progress.dismiss();
            NextOnUiThread(OutputPath);
        } else {
            // A single segment that is also muted continues into MuteAll, which writes the final
            // file.
            if (trimModels.size() == 1 && !checkAllVolume()) {
                MuteAll(OutputPath);
            } else {
                // Marking the speed step done and storing the sped-up file means the merge and
                // MuteAll both use this version.
                trimModels.get(pos).setSpeedDone(true);
                trimModels.get(pos).setPath(OutputPath);
                if (checkAllSet() && checkAllVolume()) {
                    MergeSpeedVideo();
                } else {
                    // A muted segment is muted after speeding, so MuteAll works on the sped-up
                    // file.
                    if (!trimModels.get(pos).isVolume())
                        MuteAll(OutputPath);
                    else {
                        pos++;
                        TrimAll();
                    }
                }
            }
        }
    }

    void MuteAll(String inputPath) {
        File f;
        // Same output rule as SpeedAll, except that a single segment always ends here.
        if (trimModels.size() == 1)
            f = new File(Help.getFolderPath(mContext));
        else
            f = new File(Help.getFolderPath(mContext) + "/.temp");
        f.mkdirs();
        String OutputPath;
        if (trimModels.size() == 1)
            OutputPath = f.getAbsolutePath() + "/Speed_" + System.currentTimeMillis() + ".mp4";
        else
            OutputPath = f.getAbsolutePath() + "/Mute" + pos + ".mp4";

        File file1 = new File(OutputPath);
        if (file1.exists()) {
            file1.delete();
        }

        // -vcodec copy keeps the video stream unchanged, and volume=0.0 silences the audio while
        // keeping an audio stream, which the concat in MergeSpeedVideo needs from every input.
        FFmpeg.execute(new String[]{
                "-i",
                inputPath,
                "-vcodec",
                "copy",
                "-filter:a",
                "volume=0.0",
                "-preset",
                "ultrafast",
                OutputPath
        });
        if (trimModels.size() == 1)
            NextOnUiThread(OutputPath);
        else {
            // Setting volume to true after muting tells checkAllVolume this segment is finished,
            // even though its audio is now silent.
            trimModels.get(pos).setPath(OutputPath);
            trimModels.get(pos).setVolume(true);
            if (checkAllSet() && checkAllVolume())
                MergeSpeedVideo();
            else {
                pos++;
                TrimAll();
            }
        }
    }


    void MergeSpeedVideo() {
        File f = new File(Help.getFolderPath(mContext));
        f.mkdirs();
        // The joined file goes to the output folder, named with the current time in milliseconds.
        String OutputPath = f.getAbsolutePath() + "/Speed" + System.currentTimeMillis() + ".mp4";
        File file1 = new File(OutputPath);
        if (file1.exists()) {
            file1.delete();
        }
        String cmd = "";
        // The length counts "-y" plus one "-i <path>" pair per segment. Three segments give 7
        // entries, -y -i p0 -i p1 -i p2, where the entries at j = 2, 4 and 6 take segment j / 2 -
        // 1.
        int cmd_length = (trimModels.size() * 2) + 1;
        int j = 0;
        String[] cmd_main = new String[cmd_length];

        // One "-i <segment>" pair per trimmed part
        cmd_main[j] = "-y";
        for (j = 1; j < cmd_length; j++) {
            if ((j % 2) != 0) {
                cmd_main[j] = "-i";
            } else {
                cmd_main[j] = trimModels.get((j / 2) - 1).getPath();
            }
        }

        // The filter lists each input's first video and audio stream in order. For two segments it
        // reads "[0:v:0] [0:a:0] [1:v:0] [1:a:0] concat=n=2:v=1:a=1 [v] [a]".
        for (int i = 0; i < trimModels.size(); i++) {
            cmd += "[" + i + ":v:0] [" + i + ":a:0] ";
        }
        String[] cmd_filter = new String[]{
                "-filter_complex",
                cmd + "concat=n=" + trimModels.size() + ":v=1:a=1 [v] [a]",
                "-map",
                "[v]",
                "-map",
                "[a]",
                "-preset",
                "ultrafast",
                OutputPath};

        // Both arrays go through Help.arrayMerge to form the FFmpeg arguments, and Next is then
        // posted with the joined file.
        FFmpeg.execute(Help.arrayMerge(cmd_main, cmd_filter));

        NextOnUiThread(OutputPath);
    }

    class CopyFile extends AsyncTask<String, String, String> {
        File sourceFile, destFile;

        /**
         * The constructor's path is the source file, separate from the activity's path field.
         */
        public CopyFile(String path) {
            sourceFile = new File(path);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                // Named like the other single-step outputs: Speed_ followed by the time in
                // milliseconds, placed in the output folder.
                destFile = new File(Help.getFolderPath(mContext) + "/Speed_" + System.currentTimeMillis() + ".mp4");
                Help.copyFile(sourceFile, destFile);
                return "Success";
            } catch (Exception ae) {
                // Any exception while copying is reported as "Fail".
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure Next is not called and the user stays on this screen with a message;
            // the dialog is dismissed either way.
            if (s.equals("Success"))
                Next(destFile.getAbsolutePath());
            else
                Help.Toast(mContext, "Video Not Saved");

            progress.dismiss();
        }
    }


    private void loadBanner() {

        AdSize adSize = getAdSize();

        // An AdView's size must be set before loadAd is called.
        adView.setAdSize(adSize);


        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp. For example, 1080 px at density 2.625 gives
        // 411 dp once the cast drops the fraction.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
