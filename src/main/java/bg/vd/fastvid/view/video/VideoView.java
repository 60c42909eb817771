/*
 * Plays a file through an Android media player that the view creates in setVideoPath and releases
 * in stopPlayback. The player's native callbacks go through small forwarders that read the
 * listener fields when each event fires, so listeners can be set before or after the path. The
 * player is attached to the surface when the surface is created and detached when it is destroyed;
 * start, pause and isPlaying do nothing, or return false, while there is no player.
 */
package bg.vd.fastvid.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a video file through Android's media player on its surface, which it gets once the
 * surface is created. The listeners may be set before or after the path.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null before setVideoPath and after stopPlayback.
     */
    private android.media.MediaPlayer player;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnCompletionListener onCompletion;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for the surface lifecycle, which comes through surfaceCreated and
        // surfaceDestroyed below.
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Releases any earlier player, so only one exists per view.
        stopPlayback();
        player = new android.media.MediaPlayer();
        // One wrapper is shared by all three callbacks and handed to the listeners.
        final MediaPlayer mp = new MediaPlayer(player);
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer p) {
                // The field is read when the event fires, so a listener set after this call is
                // still used.
                if (onPrepared != null)
                    onPrepared.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer p) {
                if (onCompletion != null)
                    onCompletion.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer p, int what, int extra) {
                // Returning false when no listener handles the error lets Android's player go on
                // and report completion.
                return onError != null && onError.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            // Prepares in the background; onPrepared fires when it is ready, and playback does not
            // start by itself.
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path or source fails in setDataSource and is reported as an unknown error,
            // with extra 0.
            if (onError != null)
                onError.onError(mp, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void start() {
        if (player != null)
            player.start();
    }

    public void pause() {
        // Pauses only while playing, since pausing in another state is an error in Android's
        // player.
        if (player != null && player.isPlaying())
            player.pause();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            // Cleared after release so that later calls see no player and do nothing.
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Gives the current player the surface that was just made.
        if (player != null)
            player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player so it does not draw to a surface that no longer exists.
        if (player != null)
            player.setDisplay(null);
    }
}
