package com.zenredex.ignition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.app.ah;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ck;
import android.support.v7.app.a;
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.support.v7.app.f;

import java.util.ArrayList;

/**
 * Pager adapter that hosts the action bar tabs.
 */
public class TabPagerAdapter extends ac implements ck, e {
	/** Activity tabs host. */
	private final Context activity;

	/** Activity action bar. */
	private final a actionBar;

	/** Tab pager view. */
	private final ViewPager pager;

	/** Tab fragments. */
	private final ArrayList fragments = new ArrayList();

	/**
	 * Required tab adapter creation constructor.
	 * 
	 * @param activity The activity hosting the tabs.
	 * @param pager Pager showing the tab fragments.
	 */
	public TabPagerAdapter (f activity, ViewPager pager) {
		super(activity.f());
		this.activity = activity;
		actionBar = activity.g();

		this.pager = pager;
		this.pager.setAdapter(this);
		this.pager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment a (int position) {
		final FragmentInfo info = (FragmentInfo) fragments.get(position);
		// A new fragment instance is built from the stored class name and arguments each time the
		// pager asks for one.
		return Fragment.instantiate(activity, info.fragmentClass.getName(), info.args);
	}

	@Override
	public void a (int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void a (d tab, ah ft) {
		Object tag = tab.e();
		for (int i = 0; i < fragments.size(); i++) {
			// Tabs are matched to pages by identity with the FragmentInfo stored as the tab tag in
			// addTab.
			if (fragments.get(i) == tag) {
				pager.setCurrentItem(i);
			}
		}
	}

	/**
	 * Creates a tab, setups the listeners, and adds it to the adapter.
	 * 
	 * @param tab Tab to setup and add.
	 * @param clazz Fragment this tab will toggle.
	 * @param args Arguments to pass to the fragment.
	 */
	public void addTab (d tab, Class clazz, Bundle args) {
		FragmentInfo info = new FragmentInfo(clazz, args);
		// The tag set here is the same object added to the list, which the tab selection lookup
		// relies on.
		tab.a(info);
		tab.a(this);
		fragments.add(info);

		actionBar.a(tab);
		// Tells the pager the data set changed so the new page appears.
		c();
	}

	/**
	 * OnPageSelected for the activity.
	 */
	@Override
	public void a_ (int position) {
		actionBar.a(position);
		// The hosting activity must be an IgnitionPlayer, or this cast throws on the first page
		// change.
		IgnitionPlayer host = (IgnitionPlayer) activity;
		host.updateMenu(position);
	}

	@Override
	public int b () {
		return fragments.size();
	}

	@Override
	public void b (d tab, ah ft) {}

	@Override
	public void b_ (int state) {}

	@Override
	public void c (d tab, ah ft) {}
}
