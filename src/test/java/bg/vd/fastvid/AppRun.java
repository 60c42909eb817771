package bg.vd.fastvid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part, for the launcher and the tests: the id server, and following the screens the app starts. */
public class AppRun {

    /** Serves body with the given status at R.string.urllink's address. */
    public static HttpServer serve(final int status, String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/ads_ids.txt", exchange -> {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper until done holds, for up to 20 s of real time. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for the activity that from starts, then creates it as the host does and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null))
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        Class<T> screen = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The first view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The length of a video, by ffprobe. */
    public static double seconds(File video) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    video.getPath()).start();
            return Double.parseDouble(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a video of the given length in seconds, with a tone for sound, with Debian's ffmpeg. */
    public static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0)
            throw new AssertionError("ffmpeg failed to make " + file);
        return file;
    }

    /** Taps a view, past the app's 1 s double-tap guards. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /** Taps the list row (or button) that shows text. */
    public static void tap(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        tap(view.isClickable() ? view : (View) view.getParent());
    }

    /**
     * From the app's start, offline, with these videos in the media store and leave to read them:
     * Splash, MainActivity, VideoFolderActivity, then the folder named folderRow.
     */
    public static SVActivity openFolder(String folderRow, String... videos) throws Exception {
        Videos.paths = videos;
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.READ_VIDEOS);
        MainActivity main = next(Robolectric.buildActivity(Splash.class).setup().get());
        tap(main.findViewById(R.id.start));
        VideoFolderActivity folders = next(main);
        tap(folders, folderRow);
        return next(folders);
    }

    /** From the app's start, opens the speed editor on a new video of the given length, as the device's player would see it. */
    public static SpeedActivity openEditor(int seconds) throws Exception {
        final File video = makeVideo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Clips/clip.mp4"), seconds);
        // The media player reads a video's length from the file, this clip or a saved one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            List<File> files = new ArrayList<>(Arrays.asList(video));
            File[] saved = new File(Help.getFolderPath(null)).listFiles();
            if (saved != null)
                files.addAll(Arrays.asList(saved));
            for (File file : files) {
                if (source.equals(DataSource.toDataSource(file.getPath())))
                    return new ShadowMediaPlayer.MediaInfo((int) (seconds(file) * 1000), 300);
            }
            return null;
        });
        SVActivity videos = openFolder("Clips (1)", video.getPath());
        tap(videos, "clip.mp4");
        return next(videos);
    }

    /** A media store that holds the videos at paths. */
    public static class Videos extends ContentProvider {
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String path : paths)
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
