package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * STAND-IN for the support library's search view: the platform search view does the work.
 */
public class SearchView extends android.widget.SearchView {
	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
