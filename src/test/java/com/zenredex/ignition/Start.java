/*
 * Binds a freshly created service, then lets the splash's delay pass and builds the player from
 * the intent the splash started. It selects each tab in turn and prints that tab's game labels, or
 * the page's empty text when the grid is empty. Finally it returns to the first tab and draws the
 * window's decor view into a PNG file.
 */
package com.zenredex.ignition;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.ddd.zenredex3dgames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (its host here): the launcher's splash hands over to the
 * player, which shows its tabs of games. Prints what a user sees and saves a screenshot as
 * target/player.png. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// As Android would, bindService hands the player the service's binder.
		IgnitionService service = Robolectric.buildService(IgnitionService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IgnitionService.class), service.onBind(null));

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// 600 ms of clock time covers the splash's delay before its started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash finished: " + splash.isFinishing() + ", started " + next.getComponent().getClassName());

		IgnitionPlayer player = Robolectric.buildActivity(IgnitionPlayer.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = player.getActionBar();
		System.out.println("Player: " + bar.getTabCount() + " tabs");
		for (int i = 0; i < bar.getTabCount(); i++) {
			// Each tab is selected and the looper idled, so its page is current before its grid is
			// read.
			bar.selectTab(bar.getTabAt(i));
			shadowOf(Looper.getMainLooper()).idle();
			View page = player.fragmentAt(i).getView();
			GridView grid = (GridView) page.findViewById(R.id.gridview);
			StringBuilder games = new StringBuilder();
			for (int g = 0; g < grid.getAdapter().getCount(); g++) {
				games.append(g > 0 ? ", " : "").append(((AppEntry) grid.getAdapter().getItem(g)).label);
			}
			// An empty grid prints its page's empty text instead, such as Recent's message on a
			// fresh start.
			if (grid.getAdapter().getCount() == 0) {
				games.append(((TextView) page.findViewById(R.id.empty_text)).getText());
			}
			System.out.println("  [" + bar.getTabAt(i).getText() + "] " + games);
		}

		// Returns to the first tab so the screenshot shows Featured.
		bar.selectTab(bar.getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		View screen = player.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels. The bitmap takes the size of the
		// laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/player.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
