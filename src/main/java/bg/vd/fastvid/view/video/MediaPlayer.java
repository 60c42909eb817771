package bg.vd.fastvid.view.video;

/**
 * The player that VideoView hands to its listeners: Android's media player under it.
 */
public class MediaPlayer {

    private final android.media.MediaPlayer player;

    MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
