/*
 * Robolectric tests drive the game launcher activity IgnitionPlayer from the outside. Before each
 * test a fresh IgnitionService is created and its binder is registered with the shadow
 * application. Each test then opens the player from an intent and idles the main looper so that
 * queued work settles before anything is asserted. The helpers fake installed packages, hand
 * broadcasts straight to the one registered receiver, and drain the started-service queue down to
 * real commands. They also read a grid by binding each item view, so assertions see what a user
 * would. The tests cover tabs, search, launching, dialogs, icon loading, service settings, sort
 * order and billing.
 */
package com.zenredex.ignition;

import static com.melrovo.stereo.TestDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.ddd.zenredex3dgames.R;
import com.zenredex.util.billing.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Package names that the player's catalogue maps to Turbo Racer, Deep Dive and Iron Knights,
	 * as the assertions below expect. Installing one marks that entry as installed.
	 */
	static final String TURBO = "com.example.turboracer";
	static final String DEEP = "com.example.deepdive";
	static final String IRON = "com.example.ironknights";

	Application app;
	PackageManager pm;
	/**
	 * Created fresh before each test; the player is expected to bind to this exact instance, which
	 * assertSame checks later.
	 */
	IgnitionService service;
	/**
	 * Kept from the last open call so a test can drive lifecycle steps such as pause and resume on
	 * that player.
	 */
	ActivityController<IgnitionPlayer> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
		// As Android would, bindService hands the player the service's binder.
		service = Robolectric.buildService(IgnitionService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IgnitionService.class), service.onBind(null));
	}

	private IgnitionPlayer open(Intent intent) {
		// setup takes the activity through create, start, resume and visible. The idle afterwards
		// runs the work those steps posted, so fragments and adapters exist before a test reads
		// them.
		controller = Robolectric.buildActivity(IgnitionPlayer.class, intent).setup();
		idle();
		return controller.get();
	}

	private IgnitionPlayer open() {
		return open(new Intent(app, IgnitionPlayer.class));
	}

	private static void idle() {
		// Robolectric leaves posted tasks queued on the main looper; this runs the ones that are
		// due, so most steps that post work are followed by it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs a package with a launcher activity. */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Registering the PackageInfo makes the package count as installed for the package
		// manager.
		shadowOf(pm).installPackage(info);
		// A MAIN/LAUNCHER filter on a Main activity makes a launch intent for the package
		// resolvable, which the launch tests need when they check the started activity's package.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Delivers a broadcast to the receivers registered for it, with the player as their context as on Android. */
	private void deliver(IgnitionPlayer player, Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
		// Fails the test if no receiver, or more than one, is registered for this action.
		assertEquals(1, receivers.size());
		// onReceive is called directly, so any list refresh finishes synchronously before the next
		// assertion.
		receivers.get(0).onReceive(player, intent);
	}

	/** The next command sent to the service, past the player's binding. */
	private Intent nextCommand() {
		Intent intent;
		// Drops queued entries without a servers extra. Returns null once the queue is empty,
		// which the dialog test uses to prove that no command was sent.
		while ((intent = shadowOf(app).getNextStartedService()) != null && !intent.hasExtra("servers")) {
		}
		return intent;
	}

	private static void selectTab(IgnitionPlayer player, int position) {
		ActionBar bar = player.getActionBar();
		// Selecting the tab moves the pager; the idle then lets the page switch finish.
		bar.selectTab(bar.getTabAt(position));
		idle();
	}

	private static GridView grid(IgnitionPlayer player, int section) {
		// Section -1 addresses the single results page that a search player shows in place of
		// tabs.
		return (GridView) player.fragmentAt(section).getView().findViewById(R.id.gridview);
	}

	/** The labels the grid shows, each bound as its item view. */
	private static List<String> shownLabels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Passing a null convertView forces a fresh bind, so the label read is the one getView
			// sets and not just the adapter's data.
			View item = grid.getAdapter().getView(i, null, grid);
			labels.add(((TextView) item.findViewById(R.id.item_label)).getText().toString());
		}
		return labels;
	}

	private static List<String> labels(List<AppEntry> games) {
		List<String> labels = new ArrayList<String>();
		for (AppEntry game : games) labels.add(game.label);
		return labels;
	}

	private static void click(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((AppEntry) grid.getAdapter().getItem(i)).label.equals(label)) {
				// The click carries the bound view and position i, so the grid's item-click
				// listener receives the entry found by its label.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError(label + " not shown");
	}

	@Test
	public void splashHandsOverToThePlayerWhichShowsTheGamesInTabs() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Nothing starts before the splash's delay runs out. Advancing the clock by 500 ms is
		// enough for the handoff.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(IgnitionPlayer.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		IgnitionPlayer player = open(next);
		ActionBar bar = player.getActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getTabAt(i).getText().toString());
		assertEquals(Arrays.asList("Featured", "Recent", "Installed", "All"), tabs);
		assertEquals(Arrays.asList("Sky Fortress", "Turbo Racer", "Marble Maze"), shownLabels(grid(player, 0)));

		selectTab(player, 1);
		GridView recent = grid(player, 1);
		// With no game launched yet, Recent is empty and shows its empty view with the message.
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals(View.VISIBLE, recent.getEmptyView().getVisibility());
		assertEquals("No recently played games", ((TextView) recent.getEmptyView().findViewById(R.id.empty_text)).getText());

		selectTab(player, 3);
		// All lists five entries, of which Featured shows three.
		assertEquals(Arrays.asList("Sky Fortress", "Turbo Racer", "Deep Dive", "Iron Knights", "Marble Maze"), shownLabels(grid(player, 3)));
	}

	@Test
	public void tabsSelectPagesAndPageChangesUpdateTheMenu() {
		IgnitionPlayer player = open();
		ViewPager pager = player.findViewById(R.id.pager);
		selectTab(player, 2);
		assertEquals(2, pager.getCurrentItem());
		// Each page's fragment carries its own index as the section_number argument.
		assertEquals(2, player.fragmentAt(2).getArguments().getInt("section_number"));
		assertFalse(player.fragmentAt(2).isHidden());
		// Pages that are not current are hidden rather than removed.
		assertTrue(player.fragmentAt(0).isHidden());

		Menu menu = shadowOf(player).getOptionsMenu();
		// The all-games purchase item shows only on All (index 3). It is hidden on Installed,
		// shown after paging to 3, and hidden again on Recent.
		assertFalse(menu.findItem(R.id.action_all_games).isVisible());
		pager.setCurrentItem(3);
		idle();
		// Moving the pager also selects the matching tab, so tab and page stay in step in both
		// directions.
		assertEquals(3, player.getActionBar().getSelectedNavigationIndex());
		assertTrue(shadowOf(player).getOptionsMenu().findItem(R.id.action_all_games).isVisible());
		pager.setCurrentItem(1);
		idle();
		assertFalse(shadowOf(player).getOptionsMenu().findItem(R.id.action_all_games).isVisible());
	}

	@Test
	public void installedGamesAreListedAndKnownPackageChangesRefreshTheLists() {
		install(DEEP);
		IgnitionPlayer player = open();
		selectTab(player, 2);
		// findGame reflects the install state read from the package manager at startup.
		assertTrue(player.findGame(DEEP).installed);
		assertFalse(player.findGame(IRON).installed);
		assertEquals(Arrays.asList("Deep Dive"), shownLabels(grid(player, 2)));

		install(IRON);
		// A change to a package outside the catalogue leaves the lists as they are, so Iron
		// Knights stays out even though it is now installed.
		deliver(player, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.other.app")));
		assertEquals(Arrays.asList("Deep Dive"), labels(player.installedGames));

		shadowOf(pm).deletePackage(DEEP);
		// Removing a known package triggers a rescan. That rescan picks up both this removal and
		// the earlier Iron Knights install, leaving only Iron Knights.
		deliver(player, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + DEEP)));
		assertEquals(Arrays.asList("Iron Knights"), labels(player.installedGames));
		assertEquals(Arrays.asList("Iron Knights"), shownLabels(grid(player, 2)));
	}

	@Test
	public void searchShowsTheMatchingGamesAndTheSearchViewClosesASearchPlayer() {
		// The query "RA" matches only "Turbo Racer" through "Ra", so matching ignores case.
		IgnitionPlayer player = open(new Intent(Intent.ACTION_SEARCH).setClass(app, IgnitionPlayer.class).putExtra(SearchManager.QUERY, "RA"));
		// A search player shows one results page and no tabs.
		assertEquals(0, player.getActionBar().getTabCount());
		assertEquals(Arrays.asList("Turbo Racer"), shownLabels(grid(player, -1)));

		Menu menu = shadowOf(player).getOptionsMenu();
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
		menu.findItem(R.id.action_search).expandActionView();
		// Submitting a new query from a search player finishes it. The same step in the tabbed
		// player at the end of this test does not.
		search.setQuery("deep", true);
		assertTrue(player.isFinishing());

		IgnitionPlayer none = open(new Intent(Intent.ACTION_SEARCH).setClass(app, IgnitionPlayer.class).putExtra(SearchManager.QUERY, "zzz"));
		GridView grid = grid(none, -1);
		assertEquals(0, grid.getAdapter().getCount());
		// A query with no match shows its own empty message, distinct from Recent's.
		assertEquals("No games found", ((TextView) grid.getEmptyView().findViewById(R.id.empty_text)).getText());
		SearchView noneSearch = (SearchView) shadowOf(none).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// SearchView offers no getter for this listener, so it is read by reflection. Clicking a
		// suggestion also finishes the search player.
		SearchView.OnSuggestionListener suggestions = ReflectionHelpers.getField(noneSearch, "mOnSuggestionListener");
		suggestions.onSuggestionClick(0);
		assertTrue(none.isFinishing());

		IgnitionPlayer tabs = open();
		Menu tabsMenu = shadowOf(tabs).getOptionsMenu();
		tabsMenu.findItem(R.id.action_search).expandActionView();
		((SearchView) tabsMenu.findItem(R.id.action_search).getActionView()).setQuery("deep", true);
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void launchingAGameRecordsItStartsTheMonitorAndTheGame() {
		install(TURBO);
		install(DEEP);
		IgnitionPlayer player = open();
		selectTab(player, 1);
		selectTab(player, 2);
		click(grid(player, 2), "Turbo Racer");

		// Launching sends the service one command carrying the server count, command 0, the
		// package and its profile name.
		Intent command = nextCommand();
		assertEquals(IgnitionService.class.getName(), command.getComponent().getClassName());
		// The count is 2 by default. It becomes 3 once pref_visual_sharing is on, as the second
		// launch shows.
		assertEquals(2, command.getIntExtra("servers", 0));
		assertEquals(0, command.getIntExtra("command", -1));
		assertEquals(TURBO, command.getStringExtra("package"));
		assertEquals("turbo_racer", command.getStringExtra("profile"));
		// The game's own launcher activity is started as well.
		assertEquals(TURBO, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_visual_sharing", true).commit();
		click(grid(player, 2), "Deep Dive");
		assertEquals(3, nextCommand().getIntExtra("servers", 0));
		// Recent puts the last played game first.
		assertEquals(Arrays.asList("Deep Dive", "Turbo Racer"), shownLabels(grid(player, 1)));
		click(grid(player, 2), "Turbo Racer");
		// Replaying Turbo Racer moves it to the front rather than adding a second entry, so the
		// list still holds two.
		assertEquals(Arrays.asList("Turbo Racer", "Deep Dive"), labels(player.recentGames));
	}

	@Test
	public void externalDisplayNoticeComesFirstAndRemembersItsBox() {
		install(TURBO);
		DisplayManager displays = (DisplayManager) app.getSystemService(DisplayManager.class);
		// Adding an external display flagged for presentation makes the player show a notice
		// before it launches anything.
		shadowOf(displays.getDisplay(ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL))).setFlags(Display.FLAG_PRESENTATION);
		assertTrue(displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0);
		IgnitionPlayer player = open();
		selectTab(player, 2);

		click(grid(player, 2), "Turbo Racer");
		ExternalDisplayDialog notice = (ExternalDisplayDialog) player.getFragmentManager().findFragmentByTag("ext_display");
		((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(nextCommand());

		click(grid(player, 2), "Turbo Racer");
		notice = (ExternalDisplayDialog) player.getFragmentManager().findFragmentByTag("ext_display");
		// Ticking the box before OK stores pref_ext_display_alert as false in the pref_dialog
		// file, and that value is what skips the notice later.
		notice.checkBox.setChecked(true);
		((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TURBO, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertFalse(app.getSharedPreferences("pref_dialog", 0).getBoolean("pref_ext_display_alert", true));

		// Not shown again: the game launches at once.
		shadowOf(app).clearNextStartedActivities();
		click(grid(player, 2), "Turbo Racer");
		assertEquals(TURBO, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void gameNotInstalledOffersItsDownloadsAndFallsBackWhenNoAppOpensOne() {
		IgnitionPlayer player = open();
		click(grid(player, 0), "Turbo Racer");
		DownloadChooserDialog chooser = (DownloadChooserDialog) player.getFragmentManager().findFragmentByTag("download");
		ListView list = ((AlertDialog) chooser.getDialog()).getListView();
		ListAdapter options = list.getAdapter();
		// The chooser offers two download sources. The first is labelled App store and has an icon
		// drawn to the left of its text.
		assertEquals(2, options.getCount());
		assertEquals("App store", options.getItem(0).toString());
		View first = options.getView(0, null, list);
		assertNotNull(((TextView) first.findViewById(android.R.id.text1)).getCompoundDrawables()[0]);

		// Only the browser takes http(s) links here: the store's link falls back to the web.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		shadowOf(pm).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(pm).addIntentFilterForActivity(browser, web);
		// With activity checking on, startActivity throws when nothing resolves the intent. The
		// store link therefore truly fails here and the web fallback runs.
		shadowOf(app).checkActivities(true);

		list.performItemClick(first, 0, 0);
		idle();
		// The fallback opens the package's store page over https in the browser.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + TURBO), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void iconsLoadOffTheMainThreadAndWaitWhileTheGridFlings() throws Exception {
		install(DEEP);
		shadowOf(pm).setApplicationIcon(DEEP, new ColorDrawable(Color.RED));
		IgnitionPlayer player = open();
		GameScrollListener scroll = new GameScrollListener((GameGridFragment) player.fragmentAt(0));
		// The fling is reported for the Featured grid, yet the Installed grid's icons wait too, so
		// the pause is not tied to one grid.
		scroll.onScrollStateChanged(grid(player, 0), AbsListView.OnScrollListener.SCROLL_STATE_FLING);

		selectTab(player, 2);
		GridView grid = grid(player, 2);
		ImageView icon = grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_icon);
		// The sleep gives a background loader time to finish, and the idle runs anything it posted
		// back. The icon must still not be the red drawable.
		Thread.sleep(300);
		idle();
		assertFalse(icon.getDrawable() instanceof ColorDrawable);

		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Once the scroll state is idle, the lambda idles the looper before each check so that the
		// loaded icon can land.
		assertTrue(await(() -> {
			idle();
			return icon.getDrawable() instanceof ColorDrawable;
		}));
	}

	@Test
	public void playerBindsTheServiceAndHandsItTheOverlaySettings() {
		IgnitionPlayer player = open();
		assertTrue(player.serviceBound);
		// The binder handed over on bind leads back to the very service created in setUp.
		assertSame(service, player.service);
		// The FPS display is off by default.
		assertFalse(service.fpsController.isEnabled());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("pref_show_fps", true).putBoolean("pref_show_overlay", true).commit();
		// Pause and resume make the player re-read the preferences and pass them on to the
		// service.
		controller.pause().resume();
		assertTrue(service.fpsController.isEnabled());
		service.overlayController.updateVisibility(true);
		ShadowWindowManagerImpl windows = Shadow.extract(service.overlayController.windowManager);
		// The most recently added window view must be the overlay.
		assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof OverlayView);
	}

	@Test
	public void gamesOrderByRankThenHiddenFirstThenName() {
		List<AppEntry> games = new ArrayList<AppEntry>();
		String[][] entries = {{"2", "a", "true"}, {"1", "beta", "true"}, {"1", "alpha", "true"}, {"1", "Zeta", "true"}, {"1", "omega", "false"}};
		for (String[] entry : entries) {
			AppEntry game = new AppEntry(null);
			game.rank = Integer.parseInt(entry[0]);
			game.label = game.sortName = entry[1];
			game.visible = Boolean.parseBoolean(entry[2]);
			games.add(game);
		}
		Collections.sort(games);
		// Rank 1 sorts before rank 2, and within rank 1 the hidden "omega" comes first. Names then
		// compare case-sensitively, so "Zeta" (Z is 90) precedes "alpha" (a is 97).
		assertEquals(Arrays.asList("omega", "Zeta", "alpha", "beta", "a"), labels(games));
	}

	@Test
	public void billingSetsUpAndQueriesTheUnpaidInventoryOnStart() {
		IgnitionPlayer player = open();
		// On start, billing setup succeeds and the query finds no all_games purchase.
		assertTrue(player.billingReady);
		assertFalse(player.inventory.hasPurchase("all_games"));
		for (AppEntry game : player.allGames) assertTrue(game.visible);
		// That unpaid result is reported to analytics as cd2=None.
		assertTrue(analyticsSet("&cd2=None"));
	}

	@Test
	public void paidInventoryHidesEveryEntryAndResortsTheLists() {
		IgnitionPlayer player = open();
		// Replacing the store and querying again simulates an owned all_games purchase.
		player.billing.store = new BillingService() {
			@Override
			public List<String> getPurchases(String packageName) {
				return Collections.singletonList("all_games");
			}
		};
		player.queryPurchases();
		for (AppEntry game : player.allGames) assertFalse(game.visible);
		// Every entry is now hidden. Because visibility no longer differs, the resort leaves the
		// same order the All tab showed.
		assertEquals(Arrays.asList("Sky Fortress", "Turbo Racer", "Deep Dive", "Iron Knights", "Marble Maze"), labels(player.allGames));
		assertTrue(analyticsSet("&cd2=all_games"));
		selectTab(player, 3);
		player.updateMenu(3);
		idle();
		// With the purchase owned, the all-games item stays hidden even on tab 3.
		assertFalse(shadowOf(player).getOptionsMenu().findItem(R.id.action_all_games).isVisible());
	}

	@Test
	public void purchaseFromTheMenuEndsUnpaid() {
		IgnitionPlayer player = open();
		selectTab(player, 3);
		// The click starts a purchase that does not complete here. The error is logged under the
		// IgnitionPlayer tag, and the inventory stays without the item.
		assertTrue(shadowOf(player).clickMenuItem(R.id.action_all_games));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IgnitionPlayer")) {
			logged |= item.msg.startsWith("Error purchasing: BillingResult: Purchase not completed");
		}
		assertTrue(logged);
		assertFalse(player.inventory.hasPurchase("all_games"));
	}

	@Test
	public void failedBillingSetupQueriesNothing() {
		IgnitionPlayer player = open();
		// Resetting both fields lets the assertions show that this failed setup writes neither.
		player.billingReady = false;
		player.inventory = null;
		BillingHelper billing = new BillingHelper(player);
		billing.store = new BillingService() {
			@Override
			public int isBillingSupported(String packageName) {
				// With this support response, setup fails, so the listener neither marks billing
				// ready nor queries an inventory.
				return 3;
			}
		};
		billing.startSetup(new PremiumCheckListener(player));
		assertFalse(player.billingReady);
		assertNull(player.inventory);
	}

	/**
	 * Analytics hits are checked through log lines of the form "set <field>" under the Analytics
	 * tag.
	 */
	private static boolean analyticsSet(String field) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.equals("set " + field)) return true;
		}
		return false;
	}
}
