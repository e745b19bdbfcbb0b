package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * STAND-IN for the support library's fragment pager adapter (kept under the one-letter names the
 * code calls: {@code a(int)} item, {@code b()} count, {@code c()} data changed). Each page's
 * fragment is added once under the tag "android:switcher:&lt;pager id&gt;:&lt;position&gt;" and
 * then shown or hidden.
 */
public abstract class ac {
	private final FragmentManager manager;
	private final DataSetObservable observable = new DataSetObservable();

	public ac(FragmentManager manager) {
		this.manager = manager;
	}

	/** The fragment of a page. */
	public abstract Fragment a(int position);

	/** The number of pages. */
	public abstract int b();

	/** Tells the pager that the pages changed. */
	public void c() {
		observable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	/** Shows the page at the position in the container, and hides the others. */
	public void a(ViewGroup container, int position) {
		FragmentTransaction ft = manager.beginTransaction();
		android.app.Fragment page = manager.findFragmentByTag(tag(container, position));
		if (page == null) {
			page = a(position);
			ft.add(container.getId(), page, tag(container, position));
		}
		for (int i = 0; i < b(); i++) {
			android.app.Fragment other = manager.findFragmentByTag(tag(container, i));
			if (other != null && other != page) {
				ft.hide(other);
			}
		}
		ft.show(page).commitAllowingStateLoss();
		manager.executePendingTransactions();
	}

	private static String tag(ViewGroup container, int position) {
		return "android:switcher:" + container.getId() + ":" + position;
	}
}
