/*
 * Home screen: the start button opens VideoFolderActivity once the app may read videos, and
 * otherwise asks for that permission and opens the folder list when the answer is a grant.
 */
package bg.vd.fastvid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen. Its button leads to the device's video folders, once the app may read videos.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Android 13 (API 33) and later use the video media permission in place of the storage read
     * permission.
     */
    static final String READ_VIDEOS = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Help.FS(this);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight on when the permission is already granted; otherwise it asks, and
                // the result arrives in onRequestPermissionsResult.
                if (checkSelfPermission(READ_VIDEOS) == PackageManager.PERMISSION_GRANTED)
                    Help.nextwithnew(MainActivity.this, VideoFolderActivity.class);
                else
                    requestPermissions(new String[]{READ_VIDEOS}, 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission was asked for; a denial does
        // nothing, and the button can be tapped again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Help.nextwithnew(this, VideoFolderActivity.class);
    }
}
