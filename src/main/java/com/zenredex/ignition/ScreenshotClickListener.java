package com.zenredex.ignition;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Listener for the share button: captures the current game's screen off the main thread and
 * sends the image.
 */
class ScreenshotClickListener implements View.OnClickListener, Runnable
{
	/** Parent overlay view. */
    final OverlayView overlayView;

    /** Parent controller. */
    final OverlayController controller;

    ScreenshotClickListener(OverlayView overlayView, OverlayController controller) {
        this.overlayView = overlayView;
        this.controller = controller;
    }

    @Override
    public void onClick (View view) {
        // The capture waits for the game's reply, so it must not block the main thread.
        new Thread(this).start();
    }

    @Override
    public void run () {
        if (controller.server == null) {
            return;
        }
        final String game = controller.server.getReadyClientName();
        final String path = (game != null) ? controller.server.captureScreen(game) : null;
        if (path != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            // Started from the service's context, so it needs a task of its own.
            send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayView.cxt.startActivity(send);
        }
    }
}
