/*
 * Provides a frame view that shows a frame-rate readout. The constructor inflates the fps layout
 * into the view itself and keeps its text view for later updates.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;

class FpsOverlay extends FrameLayout {
	final FpsController owner;
    TextView fpsText = null;

    public FpsOverlay(final FpsController owner, Context context) {
        super(context);
        this.owner = owner;
        inflate(context, R.layout.fps, this);
        this.fpsText = (TextView) this.findViewById(R.id.fps_textview);
    }

    public void showFps(String fps) {
        // Does nothing if the inflated layout has no fps_textview.
        if (this.fpsText != null) {
            this.fpsText.setText("FPS: " + fps);
        }
    }
}
