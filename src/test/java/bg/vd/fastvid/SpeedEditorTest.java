/*
 * Checks the speed editor up to saving, on ffmpeg clips opened through AppRun.openEditor. Each row
 * in addLay owns two adjacent MultiSlider thumbs, row i owning thumbs 2i and 2i+1, so adding a row
 * adds two thumbs and deleting one removes its two. The tests move thumbs both with real touch
 * events and with setValue, and read rows back through the text and drawable helpers.
 */
package bg.vd.fastvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bg.vd.fastvid.view.MultiSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The speed editor up to Done: its preview, segment rows, slider and speed dialog. */
@RunWith(RobolectricTestRunner.class)
public class SpeedEditorTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow reports which resource a drawable was made from, so icons compare as
     * R.drawable ids.
     */
    static int drawable(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editsSegmentsOfARealVideo() throws Exception {
        SpeedActivity editor = AppRun.openEditor(6);
        // The loading dialog shows at first and closes within one second of looper time.
        assertTrue(editor.progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(editor.progress.isShowing());
        View row1 = editor.addLay.getChildAt(0);
        // A lone row spans the whole 6 s clip, and the slider counts in milliseconds.
        assertEquals("00:00:00", text(row1, R.id.left_pointer));
        assertEquals("00:00:06", text(row1, R.id.right_pointer));
        assertEquals(6000, editor.multiSlider.getMax());
        // The only row cannot be deleted, so its delete button is hidden.
        assertEquals(View.INVISIBLE, row1.findViewById(R.id.delete).getVisibility());

        editor.play_pause.performClick();
        assertEquals(R.drawable.trim_pause, drawable(editor.center_lay, R.id.play_pause));
        editor.play_pause.performClick();
        assertEquals(R.drawable.trim_play, drawable(editor.center_lay, R.id.play_pause));

        // Starting from one row, the first two taps add rows and the third is refused, since three
        // rows is the cap: 3 rows, 6 thumbs and a toast.
        AppRun.tap(editor.addnew);
        AppRun.tap(editor.addnew);
        AppRun.tap(editor.addnew);
        assertEquals(3, editor.addLay.getChildCount());
        assertEquals(6, editor.multiSlider.getNumberOfThumbs());
        assertEquals("Max 3 points", ShadowToast.getTextOfLatestToast());

        // Thumb 1 sits on the end with thumbs 2 to 5: a drag that starts just left of them takes it.
        MultiSlider slider = editor.multiSlider;
        // The slider must be laid out wider than the 25 px offset, or touch x positions would map
        // to nothing sensible.
        assertTrue(slider.getWidth() > 100);
        long now = SystemClock.uptimeMillis();
        float end = slider.getWidth() - 25f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, end, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 10, 0));
        // Half the width maps to about half of 6000; the 100 ms slack allows for the slider's
        // padding.
        assertEquals(3000, slider.getThumb(1).getValue(), 100);
        assertEquals("00:00:03", text(row1, R.id.right_pointer));
        // Only the thumb the drag took moves, and thumb 2, the next row's start, stays at the end.
        assertEquals(6000, slider.getThumb(2).getValue());

        editor.addLay.getChildAt(1).findViewById(R.id.current_speed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView speeds = dialog.findViewById(R.id.list);
        // Thirteen speeds are offered, and position 8 is "2x".
        assertEquals(13, speeds.getAdapter().getCount());
        speeds.performItemClick(null, 8, 8);
        assertEquals("2x", text(editor.addLay.getChildAt(1), R.id.current_speed));
        assertFalse(dialog.isShowing());

        editor.addLay.getChildAt(1).findViewById(R.id.btnvolume).performClick();
        assertEquals(R.drawable.ic_volume_off, drawable(editor.addLay.getChildAt(1), R.id.btnvolume));
        // mVolumeArray holds sound on or off per row, by row index.
        assertFalse(editor.mVolumeArray.get(1));

        // Deleting row 2 takes its thumbs 4 and 5 with it.
        editor.addLay.getChildAt(2).findViewById(R.id.delete).performClick();
        assertEquals(2, editor.addLay.getChildCount());
        assertEquals(4, slider.getNumberOfThumbs());
    }

    @Test
    public void thumbsStopAtTheirNeighbours() throws Exception {
        SpeedActivity editor = AppRun.openEditor(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.tap(editor.addnew);
        shadowOf(Looper.getMainLooper()).idle();
        // A new row's thumbs start at the video's end, and its labels say so.
        assertEquals("00:00:04", text(editor.addLay.getChildAt(1), R.id.right_pointer));
        MultiSlider slider = editor.multiSlider;
        // Thumb 1 goes to 2000. Thumb 2, asked for 1000, stops at 2000, its left neighbour. Thumb
        // 1, asked for 9000, stops at thumb 2, also 2000. Thumb 3 is clamped to the 4000 maximum.
        slider.getThumb(1).setValue(2000);
        slider.getThumb(2).setValue(1000);
        assertEquals(2000, slider.getThumb(2).getValue());
        slider.getThumb(1).setValue(9000);
        assertEquals(2000, slider.getThumb(1).getValue());
        slider.getThumb(3).setValue(9000);
        assertEquals(4000, slider.getThumb(3).getValue());
        // Row 1's start label follows thumb 2.
        assertEquals("00:00:02", text(editor.addLay.getChildAt(1), R.id.left_pointer));
    }

    @Test
    public void deletingTheMiddleRowLeavesTheOthersTheirOwnCuts() throws Exception {
        SpeedActivity editor = AppRun.openEditor(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.tap(editor.addnew);
        AppRun.tap(editor.addnew);
        shadowOf(Looper.getMainLooper()).idle();
        // Cuts at 0, 1000, …, 5000 give row 0 the range 0 to 1 s, row 1 the range 2 to 3 s and row
        // 2 the range 4 to 5 s.
        for (int i = 0; i < 6; i++)
            editor.multiSlider.getThumb(i).setValue(i * 1000);
        editor.addLay.getChildAt(1).findViewById(R.id.delete).performClick();

        // The former last row now sits at index 1. It must keep its 4 to 5 s cuts, now on thumbs 2
        // and 3, and take its mute and speed at index 1.
        View last = editor.addLay.getChildAt(1);
        last.findViewById(R.id.btnvolume).performClick();
        assertFalse(editor.mVolumeArray.get(1));
        last.findViewById(R.id.current_speed).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 8, 8);
        assertEquals("2x", text(last, R.id.current_speed));
        assertEquals(4000, editor.multiSlider.getThumb(2).getValue());
        assertEquals(5000, editor.multiSlider.getThumb(3).getValue());
        assertEquals("00:00:04", text(last, R.id.left_pointer));
    }
}
