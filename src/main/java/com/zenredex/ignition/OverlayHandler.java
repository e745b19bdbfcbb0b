package com.zenredex.ignition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handles updates from the OverlayController.
 */
class OverlayHandler extends Handler {
	/** Handler for when the overlay's contents need to be refreshed. */
	public static final int MSG_REFRESH = 2;

	/** Handler for when the overlay's drawn, or not. */
	public static final int MSG_SET_VISIBILITY = 1;

	/** {@link OverlayController} object. */
	private final WeakReference overlay;

	/**
	 * Constructor.
	 * 
	 * @param overlay {@link OverlayController} src
	 */
	OverlayHandler (OverlayController overlay) {
		// Bound to the main looper so window changes run on the UI thread, whatever thread posts.
		super(Looper.getMainLooper());
		// A weak reference lets the controller be collected while messages are still queued.
		this.overlay = new WeakReference(overlay);
	}

	@Override
	public void handleMessage (Message msg) {
		OverlayController controller = (OverlayController)this.overlay.get();
		// Messages that arrive after the controller is collected are dropped.
		if (controller != null) {
			switch (msg.what) {
				case MSG_REFRESH:
					controller.refresh();
					break;
				case MSG_SET_VISIBILITY:
					controller.updateVisibility((Boolean)msg.obj);
					break;
			}
		}
	}
}
