package android.support.v7.app;

import android.app.ActionBar;

/**
 * STAND-IN for the support library's action bar (kept under the one-letter names the code
 * calls): the platform action bar does the work.
 */
public class a {
	final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** Adds a tab. */
	public void a(d tab) {
		bar.addTab(tab.tab);
	}

	/** Selects the tab at the position. */
	public void a(int position) {
		bar.setSelectedNavigationItem(position);
	}

	/** Shows home as up. */
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** Sets the navigation mode. */
	public void b(int mode) {
		bar.setNavigationMode(mode);
	}

	/** A new tab. */
	public d b() {
		return new d(bar.newTab());
	}
}
