package com.zenredex.ignition;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the overlay when the user touches outside it; the overlay's window watches outside
 * touches.
 */
class BackTouchListener implements View.OnTouchListener
{
	/** Parent overlay view. */
    final OverlayView overlayView;

    /** Parent controller. */
    final OverlayController controller;

    BackTouchListener(OverlayView overlayView, OverlayController controller) {
        this.overlayView = overlayView;
        this.controller = controller;
    }

    @Override
    public boolean onTouch (View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            overlayView.setHidden(true);
            return true;
        }
        return false;
    }
}
