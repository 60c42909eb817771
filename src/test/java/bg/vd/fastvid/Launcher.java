package bg.vd.fastvid;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as its host does (not a test; `mvn test` does not run it): serves
 * stubs/ads_ids.txt at R.string.urllink, launches the manifest's launcher activity under
 * Robolectric, runs the main looper and prints each screen that comes to the front until
 * MainActivity shows. Run: mvn -B -q test-compile exec:exec
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            HttpServer server = AppRun.serve(200, new String(Files.readAllBytes(Paths.get("stubs/ads_ids.txt"))));
            try {
                Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("bg.vd.fastvid");
                Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = Robolectric.buildActivity(first, launch).setup().get();
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                while (!(screen instanceof MainActivity)) {
                    screen = AppRun.next(screen);
                    System.out.println("Screen: " + screen.getClass().getSimpleName());
                }
            } finally {
                server.stop(0);
            }
        }
    }
}
