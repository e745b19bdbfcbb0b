/*
 * Converts overlay seek bar positions into a 3D depth and saves it through the overlay view for
 * the current game.
 */
package com.zenredex.ignition;

import android.widget.SeekBar;

/**
 * Listener for when the seek bar is changed.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	/** Parent overlay view. */
    final OverlayView overlayView;

    /** Parent controller. */
    final OverlayController controller;
    
    SeekBarListener(OverlayView overlayView, OverlayController controller) {
        this.overlayView = overlayView;
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress maps linearly onto depth: progress 50 gives 2 * 50 / 100 = 1.0, the default
        // depth, and progress 100 gives 2.0.
        float depth = (float)(2.0f * seekBar.getProgress() / 100.0);
        overlayView.saveDepth(depth);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The depth is saved again when the drag ends, using the final position.
        float depth = (float)(2.0f * seekBar.getProgress() / 100.0);
        overlayView.saveDepth(depth);
    }
}
