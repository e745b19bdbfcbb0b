package com.zenredex.ignition.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ddd.zenredex3dgames.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the grid's game icons off the main thread: an installed game's icon from the
 * PackageManager, else a placeholder. Loads wait while the grid flings.
 */
public class ImageLoader {
	private final PackageManager packageManager;
	private final Drawable placeholder;
	private final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private boolean scrolling = false;

	public ImageLoader(Context context) {
		packageManager = context.getPackageManager();
		placeholder = context.getResources().getDrawable(R.drawable.game_placeholder);
	}

	/**
	 * While scrolling, loads wait; they go on once it ends.
	 */
	public synchronized void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!scrolling) {
			notifyAll();
		}
	}

	private synchronized void waitWhileScrolling() throws InterruptedException {
		while (scrolling) {
			wait();
		}
	}

	/**
	 * Shows the package's icon in the view: at once when loaded before, else the placeholder
	 * until the icon is loaded. A view reused for another package meanwhile keeps the other's.
	 */
	public void load(final String packageName, final ImageView view) {
		view.setTag(packageName);
		Drawable icon = icons.get(packageName);
		view.setImageDrawable(icon != null ? icon : placeholder);
		if (icon != null) {
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					waitWhileScrolling();
					final Drawable loaded = packageManager.getApplicationIcon(packageName);
					icons.put(packageName, loaded);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (packageName.equals(view.getTag())) {
								view.setImageDrawable(loaded);
							}
						}
					});
				} catch (InterruptedException e) {
				} catch (PackageManager.NameNotFoundException e) {
					// Not installed: the placeholder stays.
				}
			}
		});
	}
}
