package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.ac;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * STAND-IN for the support library's view pager: it shows one page at a time, the one selected,
 * and tells its listener; it does not swipe.
 */
public class ViewPager extends FrameLayout {
	private ac adapter = null;
	private ck listener = null;
	private int current = -1;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ac adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The first page shows as soon as there is one.
				if (current < 0 && ViewPager.this.adapter.b() > 0) {
					current = 0;
					ViewPager.this.adapter.a(ViewPager.this, 0);
				}
			}
		});
	}

	public void setOnPageChangeListener(ck listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (item == current || item < 0 || item >= adapter.b()) {
			return;
		}
		current = item;
		adapter.a(this, item);
		if (listener != null) {
			listener.a_(item);
		}
	}

	public int getCurrentItem() {
		return current;
	}
}
