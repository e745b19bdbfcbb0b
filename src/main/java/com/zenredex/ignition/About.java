/*
 * Preference row that inflates the about layout and shows the installed package's version name,
 * prefixed by "Version ", in its version field. Each constructor keeps the context so that
 * onCreateView can both inflate the layout and query the package manager.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;

/**
 * Simple preference that displays the version information.
 */
public class About extends Preference {
	/**
	 * Preference context.
	 */
	Context context = null;

	/**
	 * @see Preference#Preference(Context)
	 */
	public About (Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * @see Preference#Preference(Context, AttributeSet)
	 */
	public About (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @see Preference#Preference(Context, AttributeSet, int)
	 */
	public About (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Inflate the layout and fill in the version.
	 * 
	 * @see Preference#onCreateView(ViewGroup)
	 */
	@Override
	public View onCreateView(ViewGroup parent) {
		// attachToRoot is false because the preference framework adds the returned view to the
		// parent itself.
		final View view = LayoutInflater.from(context).inflate(R.layout.about, parent, false);

		TextView versionView = (TextView)view.findViewById(R.id.pref_build_version);
		// If the layout has no version field, the view is returned as inflated.
		if (versionView != null) {
			String version = null;
			try {
				version = "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				// When the package lookup fails, version stays null, and the check below shows an
				// empty field instead of throwing.
				e.printStackTrace();
			}

			if (version == null) {
				version = "";
			}
			versionView.setText(version);
		}

		return view;
	}
}
