package android.support.v7.app;

import android.app.FragmentManager;
import android.support.v4.app.p;

/**
 * STAND-IN for the support library's action bar activity (kept under the one-letter names the
 * code calls: {@code f()} fragment manager, {@code g()} action bar): the platform activity and
 * action bar do the work.
 */
public class f extends p {
	private a actionBar = null;

	public FragmentManager f() {
		return getFragmentManager();
	}

	public a g() {
		if (actionBar == null) {
			actionBar = new a(getActionBar());
		}
		return actionBar;
	}
}
