/*
 * Builds the list of folders holding videos by reading every video path in the media store and
 * grouping the paths by parent folder, in first-seen order. Each row shows the folder name, its
 * video count and the first video's thumbnail. A tap puts that folder into SVActivity's static
 * field before starting SVActivity. An anchored adaptive banner is loaded at the bottom.
 */
package bg.vd.fastvid;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.fastvid.adapter.MyVideo_Adapter;
import bg.vd.fastvid.model.VideoData;
import bg.vd.fastvid.model.VideoFolderData;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the folders that hold the device's videos, from the media store. A tap opens SVActivity
 * on that folder.
 */
public class VideoFolderActivity extends AppCompatActivity {

    /**
     * Holds the last created instance, for use from other classes.
     */
    public static Activity mContext;
    ArrayList<VideoFolderData> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sv);
        mContext = this;
        Help.FS(this);

        // The banner width is given in dp: e.g. 1080 px at density 3.0 is 360 dp.
        AdView adView = new AdView(this);
        adView.setAdUnitId(Splash.banner_videofolder);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density)));
        ((FrameLayout) findViewById(R.id.ad_view_container)).addView(adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));

        ((TextView) findViewById(R.id.title)).setText("Video folders");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs on the main thread and fills folders before the adapter is attached, so the first
        // layout already sees the data.
        loadFolders();
        RecyclerView list = findViewById(R.id.list);
        // A one-column grid lays rows out like a plain list.
        list.setLayoutManager(new GridLayoutManager(this, 1));
        list.setAdapter(new FolderAdapter());
    }

    /** Groups the media store's videos by the folder of their file, in the order they come. */
    void loadFolders() {
        LinkedHashMap<String, VideoFolderData> byFolder = new LinkedHashMap<>();
        // Only the file path column is asked for, so column 0 is that path; with no selection or
        // sort order, every video comes in the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // A null cursor leaves the folder list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                String folder = file.getParent();
                // A folder gets its entry on its first video. Example: /a/x.mp4, /b/y.mp4,
                // /a/z.mp4 give /a with x and z, then /b with y.
                if (!byFolder.containsKey(folder))
                    byFolder.put(folder, new VideoFolderData(folder, new ArrayList<VideoData>()));
                byFolder.get(folder).getPath().add(new VideoData(file.getPath(), file.getName()));
            }
            cursor.close();
        }
        // The map keeps insertion order, so folders keep the order of their first video.
        folders = new ArrayList<>(byFolder.values());
    }

    class FolderAdapter extends RecyclerView.Adapter<MyVideo_Adapter.Holder> {

        @Override
        public MyVideo_Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the video list's row layout and holder.
            return new MyVideo_Adapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false));
        }

        @Override
        public void onBindViewHolder(MyVideo_Adapter.Holder holder, int position) {
            final VideoFolderData folder = folders.get(position);
            // Example label: "Camera (3)" for a folder named Camera holding three videos.
            holder.name.setText(new File(folder.getfolder()).getName() + " (" + folder.getPath().size() + ")");
            // Each folder has at least one video, since an entry is made only while adding one, so
            // get(0) does not fail.
            Glide.with(VideoFolderActivity.this).load(folder.getPath().get(0).getPath()).into(holder.thumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder is handed over through a static field, which must be set before
                    // the activity starts.
                    SVActivity.videoFolderData = folder;
                    Help.nextwithnew(VideoFolderActivity.this, SVActivity.class);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
