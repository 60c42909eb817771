package bg.vd.fastvid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A slider over 0..max with any number of thumbs. Thumbs keep their order: a thumb stops at its
 * neighbours. A thumb's range drawable fills the track from the thumb before it (or from 0) up to
 * that thumb.
 */
public class MultiSlider extends View {

    private static final int RADIUS = 24;
    private final ArrayList<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private Thumb dragged;
    private SimpleChangeListener listener;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class SimpleChangeListener {
        public abstract void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;
        private Drawable range;

        public int getValue() {
            return value;
        }

        /** Sets the value, kept within 0..max and between the neighbouring thumbs, and tells the listener. */
        public void setValue(int value) {
            int index = thumbs.indexOf(this);
            int low = index > 0 ? thumbs.get(index - 1).value : 0;
            int high = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : max;
            this.value = Math.max(low, Math.min(high, value));
            invalidate();
            if (listener != null)
                listener.onValueChanged(MultiSlider.this, this, index, this.value);
        }

        public void setRange(Drawable range) {
            this.range = range;
            invalidate();
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /** Adds thumbs at the end, at max, or drops the last ones. */
    public void setNumberOfThumbs(int count) {
        while (thumbs.size() > count)
            thumbs.remove(thumbs.size() - 1);
        while (thumbs.size() < count) {
            Thumb thumb = new Thumb();
            thumb.value = max;
            thumbs.add(thumb);
        }
        invalidate();
    }

    public int getNumberOfThumbs() {
        return thumbs.size();
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setOnThumbValueChangeListener(SimpleChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        return RADIUS + (getWidth() - 2f * RADIUS) * value / Math.max(max, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb is taken; of thumbs on one spot, the first when the touch is
                // left of them (it can move left) and the last otherwise.
                dragged = null;
                float best = Float.MAX_VALUE;
                for (Thumb thumb : thumbs) {
                    float d = Math.abs(xOf(thumb.value) - x);
                    if (d < best || (d == best && x >= xOf(thumb.value))) {
                        best = d;
                        dragged = thumb;
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null && getWidth() > 2 * RADIUS)
                    dragged.setValue(Math.round((x - RADIUS) * max / (getWidth() - 2f * RADIUS)));
                return true;
            default:
                dragged = null;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cy = getHeight() / 2;
        paint.setColor(0xFF9E9E9E);
        canvas.drawRect(RADIUS, cy - 3, getWidth() - RADIUS, cy + 3, paint);
        for (int i = 0; i < thumbs.size(); i++) {
            Thumb thumb = thumbs.get(i);
            if (thumb.range != null) {
                thumb.range.setBounds((int) xOf(i > 0 ? thumbs.get(i - 1).value : 0), 0, (int) xOf(thumb.value), getHeight());
                thumb.range.draw(canvas);
            }
        }
        for (int i = 0; i < thumbs.size(); i++) {
            paint.setColor(i % 2 == 0 ? 0xFF2E7D32 : 0xFFC62828);
            canvas.drawCircle(xOf(thumbs.get(i).value), cy, RADIUS, paint);
        }
    }
}
