package android.support.v7.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.ah;

/**
 * STAND-IN for the support library's action bar tab (kept under the one-letter names the code
 * calls): a platform tab does the work and hands its events to the listener.
 */
public class d implements ActionBar.TabListener {
	final ActionBar.Tab tab;
	private e listener = null;

	d(ActionBar.Tab tab) {
		this.tab = tab;
	}

	/** The tag. */
	public Object e() {
		return tab.getTag();
	}

	/** Sets the tag. */
	public d a(Object tag) {
		tab.setTag(tag);
		return this;
	}

	/** Sets the text. */
	public d a(CharSequence text) {
		tab.setText(text);
		return this;
	}

	/** Sets the listener. */
	public d a(e listener) {
		this.listener = listener;
		tab.setTabListener(this);
		return this;
	}

	@Override
	public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
		listener.a(this, new ah(ft));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
		listener.b(this, new ah(ft));
	}

	@Override
	public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
		listener.c(this, new ah(ft));
	}
}
