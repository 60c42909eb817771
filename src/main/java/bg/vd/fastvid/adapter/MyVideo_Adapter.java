/*
 * Adapter for one folder's videos: each row shows a thumbnail from the video file and its name. A
 * tap stores the video's path in Help.mVideoPath and starts SpeedActivity, which reads it from
 * there.
 */
package bg.vd.fastvid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.vd.fastvid.Help;
import bg.vd.fastvid.R;
import bg.vd.fastvid.SpeedActivity;
import bg.vd.fastvid.model.VideoData;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A row per video, with its thumbnail and name. A tap opens SpeedActivity on that video.
 */
public class MyVideo_Adapter extends RecyclerView.Adapter<MyVideo_Adapter.Holder> {

    /**
     * Used to inflate rows, bind thumbnails and start the next activity.
     */
    Activity activity;
    /**
     * Read at bind time and not copied, so changes to the list show after notify calls.
     */
    ArrayList<VideoData> videos;

    /** SVActivity passes false for its flag, which this list does not use. */
    public MyVideo_Adapter(Activity activity, ArrayList<VideoData> videos, boolean flag) {
        this.activity = activity;
        this.videos = videos;
    }

    /** A row of row_video: a thumbnail and a name. */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;

        /**
         * Looks up the row's views once, so binding does no findViewById.
         */
        public Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            name = itemView.findViewById(R.id.name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent yet; the RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final VideoData video = videos.get(position);
        holder.name.setText(video.getName());
        // The thumbnail is a frame taken from the video at its path.
        Glide.with(activity).load(video.getPath()).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path must be set before SpeedActivity starts, because that screen reads the
                // static field.
                Help.mVideoPath = video.getPath();
                Help.nextwithnew(activity, SpeedActivity.class);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
