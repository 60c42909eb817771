/*
 * Runs the speed editor end to end on a real 6 s ffmpeg clip, then checks the written file with
 * ffprobe and ffmpeg's volumedetect filter. open builds the editor through AppRun and idles a
 * second so its loading ends. Each test then sets cuts, speeds and mutes on the rows of addLay.
 * save taps Done, follows to Video_Player, and checks where the file landed and that the editor
 * and both browsing screens closed.
 */
package bg.vd.fastvid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Saving from the speed editor: the saved video, checked with ffprobe, and Video_Player on it. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    SpeedActivity editor;

    SpeedActivity open() throws Exception {
        editor = AppRun.openEditor(6);
        // One second of looper time lets the editor's loading dialog close before rows are
        // touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    /** Taps Done and follows to Video_Player; returns the saved file, which must lie in the output folder. */
    File save() throws Exception {
        AppRun.tap(editor.done);
        Video_Player player = AppRun.next(editor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.videoView.isPlaying());
        File saved = new File(Help.mVideoPath);
        assertEquals(Help.getFolderPath(editor), saved.getParent());
        // Done must also close the two browsing screens behind the editor, reached through their
        // static mContext fields.
        assertTrue(editor.isFinishing() && SVActivity.mContext.isFinishing() && VideoFolderActivity.mContext.isFinishing());
        // The .temp folder must be gone once the save ends.
        assertFalse(new File(Help.getFolderPath(editor), ".temp").exists());
        return saved;
    }

    /**
     * Runs any command and merges stderr into stdout, because ffmpeg writes its volumedetect
     * report to stderr. Reading to the end before waitFor keeps a full pipe from blocking the
     * process, and the exit code is not checked.
     */
    static String ffmpeg(String... args) throws Exception {
        Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** The loudest sound of the video's audio, in dB. */
    static double loudest(File video) throws Exception {
        // volumedetect prints a line such as "max_volume: -20.5 dB", and group 1 takes the signed
        // number. If no such line appears, for example when there is no audio, the assertion
        // fails.
        Matcher m = Pattern.compile("max_volume: (\\S+) dB").matcher(ffmpeg("ffmpeg", "-i", video.getPath(), "-af",
                "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /**
     * Opens row's speed dialog and clicks the list position whose entry in editor.speeds has this
     * label, so positions are taken to follow the editor.speeds order. If no label matches,
     * nothing is clicked.
     */
    void speed(int row, String label) {
        editor.addLay.getChildAt(row).findViewById(R.id.current_speed).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (editor.speeds.get(i).getId().equals(label))
                list.performItemClick(null, i, i);
        }
    }

    @Test
    public void segmentsAreCutSpedMutedAndMerged() throws Exception {
        open();
        AppRun.tap(editor.addnew);
        // Row 0 owns thumbs 0 and 1 (2 to 4 s) and row 1 owns thumbs 2 and 3 (5 to 6 s). The
        // stretches between them, 0 to 2 s and 4 to 5 s, stay at 1x with sound.
        int[] cuts = {2000, 4000, 5000, 6000};
        for (int i = 0; i < cuts.length; i++)
            editor.multiSlider.getThumb(i).setValue(cuts[i]);
        speed(0, "2x");
        // Mutes row 1, the 5 to 6 s segment.
        editor.addLay.getChildAt(1).findViewById(R.id.btnvolume).performClick();

        // 0-2 s at 1x, 2-4 s at 2x, 4-5 s at 1x, 5-6 s muted: 2 + 1 + 1 + 1 s.
        File saved = save();
        assertEquals(5.0, AppRun.seconds(saved), 0.3);
        // Saved files are named with a "Speed" prefix.
        assertTrue(saved.getName().startsWith("Speed"));
    }

    @Test
    public void allAt1xWithSoundIsAnExactCopy() throws Exception {
        open();
        File saved = save();
        // Byte-for-byte equality shows an unchanged edit saves the source as it is.
        assertArrayEquals(Files.readAllBytes(new File(editor.path).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void oneSegmentAt1point5xTakesTwoThirdsOfTheTime() throws Exception {
        open();
        speed(0, "1.5x");
        File saved = save();
        // 6 s at 1.5x lasts 6 / 1.5 = 4 s.
        assertEquals(4.0, AppRun.seconds(saved), 0.2);
        // Above -30 dB shows the 440 Hz tone survived the speed change.
        assertTrue(loudest(saved) > -30);
    }

    @Test
    public void oneMutedSegmentKeepsItsLengthInSilence() throws Exception {
        open();
        editor.addLay.getChildAt(0).findViewById(R.id.btnvolume).performClick();
        File saved = save();
        assertEquals(6.0, AppRun.seconds(saved), 0.3);
        // Below -80 dB is silence, yet loudest still found a level, so the muted video keeps an
        // audio track.
        assertTrue(loudest(saved) < -80);
    }

    @Test
    public void theSaveAdWaitShowsOnScreen() throws Exception {
        open();
        // These statics are what Splash would fill from served ids, and with them set the save
        // must pass through the ad wait.
        Splash.ads_loading_flg = "1";
        Splash.videosave_intertial = "local/videosave_intertial";
        speed(0, "2x");
        save();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog
                && "Showing Ads...".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())));
    }
}
