package com.zenredex.ignition;

import android.view.View;

/**
 * Listener for when the reset button is hit. Sets the depth of the game to the default amount.
 */
class ResetClickListener implements View.OnClickListener
{
	/** Parent overlay view. */
    final OverlayView overlayView;

    /** Parent controller. */
    final OverlayController controller;
    
    /**
     * Constructor. 
     * 
     * @param overlayView Parent overlay view.
     * @param controller Parent controller.
     */
    ResetClickListener(OverlayView overlayView, OverlayController controller) {
        this.overlayView = overlayView;
        this.controller = controller;
    }

    @Override
    public void onClick (View view) {
        // Reaches the game through the view's controller, not the controller field kept here.
        if (overlayView.controller.server != null) {
            final String game = overlayView.controller.server.getReadyClientName();
            if (game != null) {
                // set the 3D to default
                overlayView.controller.server.resetDepth(game);
            }
        }
    }
}
