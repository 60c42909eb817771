/*
 * Runs Splash under Robolectric against a local HttpServer from AppRun.serve. It checks how
 * fetched ad ids reach Splash's static fields and the bdcPref preferences, and that MainActivity
 * follows. Preferences carry over within a test, so later steps in
 * storedIdsStayWhenTheFetchFailsOrIsOffline build on earlier ones. The consent test uses a German
 * locale to bring up the consent dialog, and the app-open test drives the looper clock through the
 * ad wait.
 */
package bg.vd.fastvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Start: Splash fetches the ad ids, asks for consent and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    HttpServer server;
    Context app = RuntimeEnvironment.getApplication();
    /**
     * bdcPref is where Splash stores fetched ids, and it is read back here directly.
     */
    SharedPreferences ids = app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // The consent dialog is held in a static field, so it is cleared to keep a dialog from
        // another test from counting.
        ConsentSDK.Builder.dialog = null;
    }

    @After
    public void tearDown() {
        // AppRun.serve always binds port 8765, so a server left running would make the next test's
        // bind fail.
        if (server != null)
            server.stop(0);
    }

    Splash start() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    @Test
    public void servedIdsAreTakenAndStoredThenMainOpens() throws Exception {
        server = AppRun.serve(200, new String(Files.readAllBytes(Paths.get("stubs/ads_ids.txt"))));
        Splash splash = start();
        assertEquals(R.drawable.sloading, shadowOf(((ImageView) splash.findViewById(R.id.gifImage)).getDrawable()).getCreatedFromResId());
        // Splash creates the output folder on start.
        assertTrue(new File(Help.getFolderPath(splash)).isDirectory());
        AppRun.next(splash);
        assertEquals("local/banner_insidefolder", Splash.banner_insidefolder);
        assertEquals("pub-local-0001", Splash.pubid);
        // Every id from the served file is stored, 18 entries in all.
        assertEquals(18, ids.getAll().size());
        assertEquals("local/videosave_intertial", ids.getString("videosave_intertial", null));
        // Robolectric's default en-US locale brings up no consent dialog.
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void storedIdsStayWhenTheFetchFailsOrIsOffline() throws Exception {
        // commit writes the value at once, so Splash can read it on start.
        ids.edit().putString("pubid", "stored").commit();
        // No server answers.
        assertTrue(AppRun.next(start()) instanceof MainActivity);
        assertEquals("stored", Splash.pubid);
        // An id that is neither served nor stored keeps the value Splash falls back to.
        assertEquals("11", Splash.banner_videofolder);

        // A 500 answer changes nothing, and the store still holds only the one entry.
        server = AppRun.serve(500, "pubid$served");
        assertTrue(AppRun.next(start()) instanceof MainActivity);
        assertEquals("stored", Splash.pubid);
        assertEquals(1, ids.getAll().size());

        // A known key with an empty value or no separator sets nothing.
        server.stop(0);
        // There are two entries split at #: pubid with nothing after $, and banner_share with no $
        // at all.
        server = AppRun.serve(200, "pubid$#banner_share");
        assertTrue(AppRun.next(start()) instanceof MainActivity);
        assertEquals("stored", Splash.pubid);

        // With no active network, Splash skips the fetch and still opens Main.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(AppRun.next(start()) instanceof MainActivity);
        assertEquals("stored", Splash.pubid);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsAskedOnceInTheEea() throws Exception {
        Splash splash = start();
        // The dialog appears after some background work, so the test waits in real time until it
        // shows.
        assertTrue(AppRun.idleUntil(() -> ConsentSDK.Builder.dialog != null && ConsentSDK.Builder.dialog.isShowing()));
        // Main must not open while the dialog is up.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((AlertDialog) ConsentSDK.Builder.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.next(splash) instanceof MainActivity);
        // Accepting is remembered as isDone in consentpreff.
        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        ConsentSDK.Builder.dialog = null;
        // With isDone stored, a second start asks nothing.
        AppRun.next(start());
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void appOpenAdWaitEndsInMain() throws Exception {
        server = AppRun.serve(200, "appopenSplash$local/appopen");
        Splash splash = start();
        // The fetch runs in real time, so the test waits until the served app-open id is stored.
        assertTrue(AppRun.idleUntil(() -> "local/appopen".equals(ids.getString("appopenSplash", null))));
        // Ten seconds of looper time are not enough for the wait to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Six more seconds, 16 in total, end the wait in Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(AppRun.next(splash) instanceof MainActivity);
        // MyApplication.needToShow is left false once the wait ends.
        assertFalse(MyApplication.needToShow);

        // Back during the wait leaves the app: nothing opens later.
        ids.edit().remove("appopenSplash").commit();
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        assertTrue(AppRun.idleUntil(() -> ids.contains("appopenSplash")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Sixteen seconds covers the whole wait that opened Main in the first half of the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
