// Stand-in for androidx's AppCompatActivity (an AAR on Google's Maven only): the app's screens use
// nothing of it beyond Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
