package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * STAND-IN for the support library's fragment transaction (kept under the one-letter name the
 * code calls): it carries the platform transaction of a tab change.
 */
public class ah {
	final FragmentTransaction transaction;

	public ah(FragmentTransaction transaction) {
		this.transaction = transaction;
	}
}
