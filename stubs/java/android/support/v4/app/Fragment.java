package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

/**
 * STAND-IN for the support library's fragment: the platform fragment does the work.
 */
public class Fragment extends android.app.Fragment {
	public static Fragment instantiate(Context context, String fname, Bundle args) {
		return (Fragment) android.app.Fragment.instantiate(context, fname, args);
	}
}
