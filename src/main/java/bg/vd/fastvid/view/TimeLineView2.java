/*
 * Shows a strip of eight frames taken evenly across the video's length and drawn side by side over
 * the view's width. setVideo starts a background thread that reads the frames into an array, then
 * asks for a redraw; until then, or when the video cannot be read, onDraw leaves the empty slots
 * blank.
 */
package bg.vd.fastvid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip of the video's frames across the view's width, taken on a background thread.
 */
public class TimeLineView2 extends View {

    /**
     * Number of frames in the strip and of slots across the width.
     */
    private static final int FRAMES = 8;
    private Uri video;
    private final Bitmap[] frames = new Bitmap[FRAMES];

    public TimeLineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri video) {
        this.video = video;
        // Each call starts a new thread; frames are read off the main thread because extracting
        // them is slow.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFrames();
            }
        }).start();
    }

    private void loadFrames() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), video);
            // The duration metadata is in milliseconds and getFrameAtTime takes microseconds.
            // Example: a 10 s video gives 10,000,000 us, so frames come at 0, 1.25 s, 2.5 s and so
            // on up to 8.75 s.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            for (int i = 0; i < FRAMES; i++)
                frames[i] = retriever.getFrameAtTime(durationUs * i / FRAMES, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // The retriever is released only when every step before it succeeds.
            retriever.release();
        } catch (Exception ignored) {
            // An unreadable video leaves the strip empty.
        }
        // postInvalidate is used because this runs on the background thread, where invalidate may
        // not be called.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: e.g. a 1000 px width gives 125 px slots; any remainder is left blank
        // at the right.
        int frameWidth = getWidth() / FRAMES;
        for (int i = 0; i < FRAMES; i++) {
            // Frames not yet read, or not found, stay null and are skipped.
            if (frames[i] != null)
                canvas.drawBitmap(frames[i], null, new Rect(i * frameWidth, 0, (i + 1) * frameWidth, getHeight()), null);
        }
    }
}
