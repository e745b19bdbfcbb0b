/*
 * Lists the games of a bundled JSON catalogue and launches them or offers their downloads. On
 * creation it fills allGames and the featured list from the catalogue, marks which games the
 * device has, and rebuilds the recent list from a stored package order. The grids then show these
 * shared lists by section number. A started game goes through onGameSelected to launchGame, which
 * moves it to the front of the recent order, starts the service's profile and opens the game. The
 * billing helper's listeners and the menu decide together whether the all-games purchase is
 * offered.
 */
package com.zenredex.ignition;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;
import com.google.a.a.a.p;
import com.zenredex.ignition.util.ImageLoader;
import com.zenredex.util.billing.BillingHelper;
import com.zenredex.util.billing.Inventory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player: the games of the catalogue in tabs (featured, recent, installed, all), or the
 * results of a search; selecting a game launches it or offers its downloads.
 */
public class IgnitionPlayer extends android.support.v7.app.f {
	/** Tag of the search results' fragment. */
	private static final String SEARCH_TAG = "search";

	/** Preference file and key of the recent games, newest first. */
	private static final String RECENT_PREFS = "recent_games";

	/** Games of each section. */
	final ArrayList<AppEntry> deviceGames = new ArrayList<AppEntry>();
	/**
	 * Rebuilt by loadRecentList in stored order; it only holds games that are installed.
	 */
	final ArrayList<AppEntry> recentGames = new ArrayList<AppEntry>();
	/**
	 * Rebuilt and sorted by refreshInstalledGames.
	 */
	final ArrayList<AppEntry> installedGames = new ArrayList<AppEntry>();
	/**
	 * Filled once from the catalogue and sorted. The other lists hold these same AppEntry objects,
	 * so the installed and recent flags set here show in every section.
	 */
	final ArrayList<AppEntry> allGames = new ArrayList<AppEntry>();
	/**
	 * Refilled by filterGames on each query.
	 */
	final ArrayList<AppEntry> searchResults = new ArrayList<AppEntry>();

	/** Loads the grid's icons. */
	ImageLoader imageLoader = null;

	/** Billing. */
	BillingHelper billing = null;
	/**
	 * Null until an inventory arrives; onPrepareOptionsMenu treats null as not owned.
	 */
	Inventory inventory = null;
	/**
	 * Read by onPrepareOptionsMenu, which keeps the purchase item hidden while this is false.
	 */
	boolean billingReady = false;

	/** The bound service. */
	IgnitionService service = null;
	/**
	 * onResume pushes settings to the service only while this is true, since service starts null.
	 */
	boolean serviceBound = false;
	/**
	 * The same instance must be passed to bindService in onCreate and unbindService in onDestroy.
	 */
	private final PlayerServiceConnection connection = new PlayerServiceConnection(this);

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final PackageChangeReceiver packageReceiver = new PackageChangeReceiver();

	/** Tab shown, -1 for the search results. */
	private int currentSection = -1;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.setDefaults(this);
		imageLoader = new ImageLoader(this);

		// Order matters: refreshInstalledGames walks allGames, and loadRecentList keeps only games
		// already marked installed.
		loadCatalogue();
		refreshInstalledGames();
		loadRecentList();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);

		bindService(new Intent(this, IgnitionService.class), connection, Context.BIND_AUTO_CREATE);

		billing = new BillingHelper(this);
		// startSetup calls the listener with the setup result before it returns.
		billing.startSetup(new PremiumCheckListener(this));

		// A search intent shows only the results grid, section -1, in place of the tabs. The games
		// are filtered first so the grid has its results when it is created.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			filterGames(getIntent().getStringExtra(SearchManager.QUERY));
			GameGridFragment results = new GameGridFragment();
			results.setArguments(sectionArgs(-1));
			getFragmentManager().beginTransaction().replace(android.R.id.content, results, SEARCH_TAG).commit();
		}
		else {
			setContentView(R.layout.activity_player);
			android.support.v7.app.a bar = g();
			bar.b(ActionBar.NAVIGATION_MODE_TABS);
			// Adds one tab per name in tab_names, with its index as section_number. Elsewhere
			// index 1 is taken as the recent tab and index 3 as All.
			TabPagerAdapter tabs = new TabPagerAdapter(this, (ViewPager) findViewById(R.id.pager));
			String[] names = getResources().getStringArray(R.array.tab_names);
			for (int section = 0; section < names.length; section++) {
				tabs.addTab(bar.b().a(names[section]), GameGridFragment.class, sectionArgs(section));
			}
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		p.a(this).a(this);
	}

	@Override
	protected void onResume () {
		super.onResume();
		// The settings can't reach the service before it is bound; they are read afresh on each
		// resume.
		if (serviceBound) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			service.setFpsEnabled(prefs.getBoolean("pref_show_fps", false));
			service.setOverlayEnabled(prefs.getBoolean("pref_show_overlay", false));
		}
	}

	@Override
	protected void onStop () {
		super.onStop();
		p.a(this).b(this);
	}

	@Override
	protected void onDestroy () {
		unregisterReceiver(packageReceiver);
		unbindService(connection);
		super.onDestroy();
	}

	/**
	 * Reads the games catalogue: each game's package, label, profile, rank, featured flag and
	 * download options.
	 */
	private void loadCatalogue () {
		try {
			InputStream in = getAssets().open("games.json");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			JSONArray games = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < games.length(); i++) {
				JSONObject game = games.getJSONObject(i);
				AppEntry app = new AppEntry(this);
				app.activityInfo = new ActivityInfo();
				app.activityInfo.packageName = game.getString("package");
				app.label = game.getString("label");
				app.sortName = app.label;
				app.profile = game.getString("profile");
				// optInt and optBoolean give 0 and false when rank or featured is missing.
				// Package, label, profile and downloads are required: a missing one throws
				// JSONException.
				app.rank = game.optInt("rank");
				app.featured = game.optBoolean("featured");
				JSONArray downloads = game.getJSONArray("downloads");
				for (int d = 0; d < downloads.length(); d++) {
					JSONObject option = downloads.getJSONObject(d);
					app.downloads.add(new DownloadOption(
						getResources().getIdentifier(option.getString("icon"), "drawable", getPackageName()),
						option.getString("label"), option.getString("primary"), option.getString("fallback")));
				}
				allGames.add(app);
				if (app.featured) {
					deviceGames.add(app);
				}
			}
		} catch (IOException e) {
			Log.e("IgnitionPlayer", "Could not read the games catalogue: " + e);
		} catch (JSONException e) {
			Log.e("IgnitionPlayer", "Bad games catalogue: " + e);
		}
		// Reached after a read or parse failure too, so games read before a bad entry are kept and
		// sorted.
		Collections.sort(allGames);
		Collections.sort(deviceGames);
	}

	/**
	 * Arguments of the grid of a section's games.
	 */
	private static Bundle sectionArgs (int section) {
		Bundle args = new Bundle();
		args.putInt("section_number", section);
		return args;
	}

	/**
	 * Fills a grid item with the game's icon and label.
	 */
	static View bindItemView (Context context, int type, AppEntry app, View convertView) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied; a
			// recycled convertView skips inflation.
			view = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
		}
		((TextView) view.findViewById(R.id.item_label)).setText(app.label);
		((IgnitionPlayer) context).imageLoader.load(app.activityInfo.packageName, (ImageView) view.findViewById(R.id.item_icon));
		return view;
	}

	/**
	 * Linear search of allGames by package name; returns null for a package not in the catalogue.
	 */
	AppEntry findGame (String pkg) {
		for (AppEntry app : allGames) {
			if (app.activityInfo.packageName.equals(pkg)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Marks the games the PackageManager knows as installed, and lists them.
	 */
	void refreshInstalledGames () {
		// Cleared first so that repeated calls rebuild the list instead of appending to it.
		installedGames.clear();
		PackageManager pm = getPackageManager();
		for (AppEntry app : allGames) {
			try {
				// NameNotFoundException for a package missing from the device is the only test of
				// installed here; flag 0 requests no extra package details.
				pm.getPackageInfo(app.activityInfo.packageName, 0);
				app.installed = true;
				installedGames.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				app.installed = false;
			}
		}
		Collections.sort(installedGames);
	}

	private List<String> recentPackages () {
		// One comma-joined string, newest first, for example "b.game,a.game".
		String recent = getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE).getString(RECENT_PREFS, "");
		// An empty string would split into one empty element, so it maps to an empty list. Copying
		// into an ArrayList makes the fixed-size asList result changeable for launchGame's remove
		// and add.
		return new ArrayList<String>(recent.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(recent.split(",")));
	}

	/**
	 * Lists the installed games launched before, newest first.
	 */
	void loadRecentList () {
		// Every recent flag is cleared first, so a game that is no longer listed or installed
		// loses it.
		recentGames.clear();
		for (AppEntry app : allGames) {
			app.recent = false;
		}
		for (String pkg : recentPackages()) {
			AppEntry app = findGame(pkg);
			// Unknown or uninstalled packages are skipped here, but they stay in the stored order.
			if (app != null && app.installed) {
				app.recent = true;
				recentGames.add(app);
			}
		}
	}

	/**
	 * Lists the games whose label holds the query, whatever its case.
	 */
	void filterGames (String query) {
		searchResults.clear();
		// A null query becomes "", which every label contains, so all games are listed.
		// Locale.ROOT keeps the case folding free of locale-specific rules.
		String match = (query == null) ? "" : query.toLowerCase(Locale.ROOT);
		for (AppEntry app : allGames) {
			if (app.label.toLowerCase(Locale.ROOT).contains(match)) {
				searchResults.add(app);
			}
		}
	}

	/**
	 * The grid of a section, -1 for the search results and 0 to 3 for the tabs; null when it is
	 * not shown.
	 */
	Fragment fragmentAt (int section) {
		// Tabs are found by the tag FragmentPagerAdapter gives its pages, "android:switcher:" +
		// pager id + ":" + position. For example, section 1 gives the recent tab.
		String tag = (section < 0) ? SEARCH_TAG : "android:switcher:" + R.id.pager + ":" + section;
		return (Fragment) getFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Launches an installed game, after the external display notice when one is connected;
	 * offers the downloads of a game that is not installed.
	 */
	void onGameSelected (AppEntry app) {
		String pkg = app.activityInfo.packageName;
		if (app.installed) {
			DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			// The notice shows unless pref_ext_display_alert in the pref_dialog file is false.
			boolean alert = getSharedPreferences("pref_dialog", Context.MODE_PRIVATE).getBoolean("pref_ext_display_alert", true);
			// Any display in the presentation category counts as external, and the dialog is given
			// the package name.
			if (alert && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0) {
				ExternalDisplayDialog.newInstance(pkg).show(getFragmentManager(), "ext_display");
			}
			else {
				launchGame(pkg);
			}
		}
		else {
			DownloadChooserDialog dialog = new DownloadChooserDialog();
			Bundle args = new Bundle();
			// The chooser is given only the package name, under package_name.
			args.putString("package_name", pkg);
			dialog.setArguments(args);
			dialog.show(getFragmentManager(), "download");
		}
	}

	/**
	 * Remembers the game as recent, starts the game monitor with its profile (and the capture
	 * server with visual sharing on), and starts the game.
	 */
	void launchGame (String pkg) {
		// Moves the package to the front and drops its earlier entry so it appears once. For
		// example, stored "a,b" and launching b gives "b,a".
		List<String> recent = recentPackages();
		recent.remove(pkg);
		recent.add(0, pkg);
		getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE).edit().putString(RECENT_PREFS, TextUtils.join(",", recent)).commit();
		loadRecentList();
		// A shown recent tab is refreshed at once; fragmentAt returns null when the tab is not
		// shown.
		GameGridFragment recentTab = (GameGridFragment) fragmentAt(1);
		if (recentTab != null) {
			recentTab.refreshAdapter();
		}

		boolean sharing = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_visual_sharing", false);
		// Visual sharing adds the 0x1 bit to 0x2.
		IgnitionService.startProfile(this, sharing ? 0x3 : 0x2, pkg, findGame(pkg).profile);

		// getLaunchIntentForPackage returns null for a package with no launcher activity. Then
		// nothing is opened, though the profile has already been started.
		Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch != null) {
			startActivity(launch);
		}
	}

	/**
	 * Opens the primary URL, or the fallback when no activity takes it.
	 */
	static void openUrl (Context context, String primary, String fallback) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primary)));
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException leads here; if no activity takes the fallback either,
			// that exception propagates.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
		}
	}

	void queryPurchases () {
		// queryInventory reports to the listener before it returns.
		billing.queryInventory(new InventoryQueryListener(this));
	}

	/**
	 * Called when another tab shows: the menu offers the all-games purchase on the All tab.
	 */
	void updateMenu (int position) {
		currentSection = position;
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new section.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.player, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchQueryListener(this, getIntent(), searchItem));
		// The suggestion listener uses the launching intent to finish a player started by a
		// search.
		searchView.setOnSuggestionListener(new SearchSuggestionListener(this, getIntent(), searchItem));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		boolean owned = inventory != null && inventory.hasPurchase("all_games");
		// The item shows only when billing is ready, all_games is not owned and the All tab,
		// section 3, is showing. Search results are section -1, so it stays hidden there.
		menu.findItem(R.id.action_all_games).setVisible(billingReady && !owned && currentSection == 3);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, Preferences.class));
			return true;
		}
		else if (item.getItemId() == R.id.action_all_games) {
			// launchPurchaseFlow reports to PurchaseListener before it returns, with a null
			// Purchase on failure.
			billing.launchPurchaseFlow("all_games", new PurchaseListener(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
