package com.zenredex.ignition;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.melrovo.stereo.SystemProperties;

/**
 * Controller class for the {@link FpsOverlay}.
 */
public class FpsController {
	/** FPS counter enabled. */
	private boolean fpsEnabled = false;

	/** FPS counter visible. */
	private boolean fpsVisible = false;

	/** {@link FpsOverlay} view. */
	private FpsOverlay fpsView = null;

	/** Window parameters. */
	private WindowManager.LayoutParams layoutParams = null;

	/** Main handler. */
	private MainThreadHandler handler = null;

	/** Application context. */
	private Context context;

	/**
	 * Create the layout parameters for the FPS view.
	 */
	private void createLayoutParams () {
		layoutParams = new WindowManager.LayoutParams (
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			0,
			PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.setTitle("FPS");
	}

	/**
	 * Sets the text in the FPS view.
	 * 
	 * @param text Text to set the FPS view to.
	 */
	void showText (String text) {
		if (fpsView != null) {
			fpsView.showFps(text);
		}
	}

	/**
	 * @return The application's window manager.
	 */
	private WindowManager getWindowManager () {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Shows or hides the FPS view depending on the state.
	 * 
	 * @param show Whether to display the FPS view or not.
	 */
	final void updateVisibility (boolean show) {
		// The view can only show while enabled; a request to show while disabled counts as hiding.
		show = fpsEnabled && show;
		// Adding or removing only on a real change keeps addView from running twice for the same
		// view.
		if (show != fpsVisible) {
			fpsVisible = show;

			if (fpsVisible) {
				if (fpsView == null) {
					fpsView = new FpsOverlay(this, context);
				}
				if (layoutParams == null) {
					createLayoutParams();
				}
				getWindowManager().addView(fpsView, layoutParams);
			}
			else {
				if (fpsView != null) getWindowManager().removeView(fpsView);
				// The view is dropped after removal and rebuilt on the next show.
				fpsView = null;
			}
		}
	}

	/**
	 * Tells the {@link MainThreadHandler} to set the FPS text.
	 * 
	 * @param text New FPS text.
	 */
	public void sendText (String text) {
		// Message 2 sets the text; message 1 changes visibility. Both run on the main thread
		// through MainThreadHandler.
		Message msg = handler.obtainMessage(2, text);
		handler.sendMessage(msg);
	}

	/**
	 * @return If the FPS view will draw.
	 */
	public boolean isEnabled () {
		return fpsEnabled;
	}

	/**
	 * Posts a visibility change for the FPS view to the main thread.
	 * 
	 * @param visible Whether to show the views or not.
	 */
	public void requestVisibility (boolean visible) {
		Message msg = handler.obtainMessage(1, visible);
		handler.sendMessage(msg);
	}

	/**
	 * @param enabled Whether to enable the FPS counter.
	 */
	public void setEnabled (boolean enabled) {
		// When the system property ignition.fpsview is "true", the counter stays enabled even if
		// the caller disables it.
		boolean override = "true".equals(SystemProperties.getSystemProperty("ignition.fpsview"));

		fpsEnabled = enabled || override;
	}

	/**
	 * Default constructor.
	 * 
	 * @param context Application context.
	 */
	FpsController (Context context) {
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The saved preference goes through setEnabled, so the system property override also
		// applies at startup.
		fpsEnabled = prefs.getBoolean("pref_show_fps", fpsEnabled);

		setEnabled(fpsEnabled);
		// The handler is created last, so posting before construction ends would hit a null
		// handler.
		handler = new MainThreadHandler(this);
	}
}
