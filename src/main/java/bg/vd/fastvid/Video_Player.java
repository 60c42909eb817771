/*
 * Plays the file at Help.mVideoPath: playback starts once the player is prepared, one button
 * toggles play and pause and swaps its icon, and the icon returns to play when the video ends. The
 * player is released when the activity is destroyed.
 */
package bg.vd.fastvid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.fastvid.view.video.MediaPlayer;
import bg.vd.fastvid.view.video.VideoView;

/**
 * Plays the saved video, Help.mVideoPath, with play/pause and back.
 */
public class Video_Player extends AppCompatActivity {

    VideoView videoView;
    ImageView play_pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Help.FS(this);

        videoView = findViewById(R.id.videoView);
        play_pause = findViewById(R.id.play_pause);
        // Listeners are set before the path so that an early prepare or completion event still
        // finds them.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the end, the next tap calls start, which plays from the beginning.
                play_pause.setImageResource(R.drawable.trim_play);
            }
        });
        // Preparing is asynchronous; playback starts from onPrepared above.
        videoView.setVideoPath(Help.mVideoPath);

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will do: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_pause.setImageResource(R.drawable.trim_play);
                } else {
                    videoView.start();
                    play_pause.setImageResource(R.drawable.trim_pause);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the media player before the view goes away, so no playback outlives the screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
