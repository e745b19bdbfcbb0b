package android.support.v4.app;

import android.app.Activity;

/**
 * STAND-IN for the support library's fragment activity (kept under the one-letter name the code
 * calls): the platform activity, with its fragment manager, does the work.
 */
public class p extends Activity {
}
