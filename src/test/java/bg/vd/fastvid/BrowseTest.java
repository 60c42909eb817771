/*
 * Drives the browsing screens under Robolectric through AppRun, which fills a fake media store
 * with the given paths, taps with a 1.1 s idle first and follows each activity a screen starts.
 * The first test walks from the folder list to the editor and back. The other two check SVActivity
 * with no folder set and MainActivity's permission request, each on its own.
 */
package bg.vd.fastvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browsing: MainActivity, VideoFolderActivity, SVActivity, then SpeedActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void foldersThenVideosThenEditor() throws Exception {
        // Two of the three paths lie in DCIM/Camera, so the test expects a "Camera (2)" row, and
        // Movies gets a row of its own with a count of 1.
        SVActivity videos = AppRun.openFolder("Camera (2)", "/sdcard/DCIM/Camera/a.mp4", "/sdcard/Movies/m.mp4",
                "/sdcard/DCIM/Camera/b.mp4");
        // VideoFolderActivity.mContext still points at the folder screen behind SVActivity, so its
        // list can be read after the next screen opened.
        assertTrue(AppRun.withText(VideoFolderActivity.mContext.getWindow().getDecorView(), "Movies (1)") != null);
        assertEquals("Camera", ((TextView) videos.findViewById(R.id.title)).getText().toString());
        assertTrue(AppRun.withText(videos.getWindow().getDecorView(), "a.mp4") != null);

        AppRun.tap(videos, "b.mp4");
        SpeedActivity editor = AppRun.next(videos);
        // The editor gets its video in two places, the static Help.mVideoPath and its own path
        // field, and both must name the tapped file.
        assertEquals("/sdcard/DCIM/Camera/b.mp4", Help.mVideoPath);
        assertEquals("/sdcard/DCIM/Camera/b.mp4", editor.path);

        // tap idles 1.1 s before clicking, so the double-tap guard does not swallow this back
        // press.
        AppRun.tap(videos.findViewById(R.id.back));
        assertTrue(videos.isFinishing());
    }

    @Test
    public void noFolderSetShowsAnEmptyList() throws Exception {
        // videoFolderData is static, so it is cleared here rather than left to depend on which
        // test ran before.
        SVActivity.videoFolderData = null;
        SVActivity videos = Robolectric.buildActivity(SVActivity.class).setup().get();
        // With no folder set, the list is empty and the title keeps its layout text.
        assertEquals(0, videos.myVideo_adapter.getItemCount());
        assertEquals("Videos", ((TextView) videos.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void homeAsksForVideosThenOpensFolders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.tap(main.findViewById(R.id.start));
        // Without the permission, the start button asks for it, and Robolectric records that
        // request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(MainActivity.READ_VIDEOS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A grant for request code 1 is fed by hand in place of the user's answer, and the folder
        // list must open next.
        main.onRequestPermissionsResult(1, new String[]{MainActivity.READ_VIDEOS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoFolderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
