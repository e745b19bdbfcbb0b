package com.zenredex.ignition;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.melrovo.stereo.TrackerServer;

/**
 * Controller class for the overlay view.
 */
public class OverlayController {
	/** {@link OverlayView} object. */
    private OverlayView overlayView = null;
	
	/** Main thread handler. */
	private OverlayHandler handler = null;

	/** A single, shared WindowManager. */
	WindowManager windowManager = null;

	/** Whether the this will be drawn. */
	private boolean enabled = false;
	
	/** If the overlay view is currently drawn. */
	private boolean shown = false;

	/** Context. */
	private final Context context;

	/** Game monitor. */
	final TrackerServer server;
	
	/**
	 * Default constructor.
	 * 
	 * @param context Application context.
	 * @param server Game monitor.
	 */
	public OverlayController (Context context, TrackerServer server) {
		this.context = context;
		this.server = server;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		handler = new OverlayHandler(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The saved preference sets the starting state; setEnabled can change it later.
		enabled = prefs.getBoolean("pref_show_overlay", enabled);
	}

	/**
	 * Creates the WindowManager.LayoutParams object used when adding the views.
	 * 
	 * @return Views layout parameters.
	 * 
	 * @param x X location of the view.
	 * @param y Y location of the view.
	 */
	private WindowManager.LayoutParams createLayoutParams (int x, int y) {
		// The x and y values take effect as window offsets from the top-left because of the
		// gravity set below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			x,
			y,
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
			PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.setTitle("Overlay");

		return params;
	}

	/**
	 * Tells the {@link OverlayView} to set the overlay state.
	 */
	final void refresh () {
		if (overlayView != null) {
			overlayView.refreshControls();
		}
	}

	/**
	 * Updates the X and Y location of the overlay.
	 * 
	 * @param x X location of the overlay view.
	 * @param y Y location of the overlay view.
	 */
	final void updatePosition (int x, int y) {
		if (overlayView != null) {
			windowManager.updateViewLayout(overlayView, createLayoutParams(x, y));
		}
	}

	/**
	 * Shows or hides the overlay view depending on the state.
	 * 
	 * @param show Whether to display the overlay view or not.
	 */
	final void updateVisibility (boolean show) {
		// Hiding wins over a show request while the overlay is disabled.
		show = enabled && show;
		if (show != shown) {
			shown = show;
			if (shown) {
				if (overlayView == null) {
					overlayView = new OverlayView(this, context);
				}

				windowManager.addView(overlayView, createLayoutParams(0,0));
				// Refreshing right after adding loads the saved depth and position for the current
				// game.
				overlayView.refreshControls();
			}
			else {
				if (overlayView != null) windowManager.removeView(overlayView);
				// The view is rebuilt on the next show, so it picks up current settings and
				// display mode.
				overlayView = null;
			}
		}
	}
	
	/**
	 * Tells the {@link OverlayHandler} to set the overlay state.
	 */
	public void postRefresh () {
		Message msg = handler.obtainMessage(OverlayHandler.MSG_REFRESH);
		handler.sendMessage(msg);
	}
	
	/**
	 * Whether the overlay view will draw.
	 * 
	 * @param enabled Whether to enable the overlay view.
	 */
	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Tells the main thread handler to update the overlay visibility.
	 * 
	 * @param visible If the views are visible.
	 */
	public void postVisibility (boolean visible) {
		// Visibility is boxed as a Boolean in msg.obj; OverlayHandler unboxes it.
		Message msg = handler.obtainMessage(OverlayHandler.MSG_SET_VISIBILITY, visible);
		handler.sendMessage(msg);
	}
}
