// Stand-in for the old support library's AppCompatActivity, which no registry serves. uCrop's
// UCropActivity extends it, so UCrop.start needs the class to exist; it is a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
