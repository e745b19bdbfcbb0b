package com.zenredex.ignition;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Listener for the end tab: dragging moves the overlay up and down within the screen, and a tap
 * hides or shows it.
 */
class OverlayDragListener implements View.OnTouchListener
{
	/** Parent overlay view. */
    final OverlayView overlayView;

    /** Parent controller. */
    final OverlayController controller;

    /** The end tab being dragged, and the bar beside it. */
    final View endView, barView;

    /** Whether the current touch moved further than a tap. */
    private boolean dragging = false;

    OverlayDragListener(OverlayView overlayView, OverlayController controller, View endView, View barView) {
        this.overlayView = overlayView;
        this.controller = controller;
        this.endView = endView;
        this.barView = barView;
    }

    @Override
    public boolean onTouch (View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                overlayView.moveY = event.getRawY();
                overlayView.yPos = overlayView.yOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - overlayView.moveY;
                if (Math.abs(dy) > ViewConfiguration.get(overlayView.cxt).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    // The overlay stays within the screen: its top between 0 and the height
                    // left below it.
                    int y = (int) (overlayView.yPos + dy);
                    y = Math.max(0, Math.min(y, overlayView.height - overlayView.getHeight()));
                    overlayView.setPosition(overlayView.xOffset, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    overlayView.setHidden(!overlayView.hidden);
                }
                break;
        }
        return true;
    }
}
