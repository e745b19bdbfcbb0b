package com.zenredex.ignition;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ddd.zenredex3dgames.R;
import com.melrovo.stereo.TrackerSettings;

/**
 * The Ignition overlay view that contains controls for changing the depth and layout.
 */
class OverlayView extends FrameLayout {
    /** Parent controller. */
    final OverlayController controller;

    /** Whether the view is hidden. */
    boolean hidden = false;

    /** Main LinearLayout container for the controls. */
    LinearLayout container = null;

    /** Depth SeekBar. */
    private SeekBar seekBar3d = null;

    /** Reset button. */
    private View resetBtn = null;

    /** Share button. */
    private View shareBtn = null;

    /** X and Y offsets. */
    int xOffset = 0, yOffset = 0;
    
    /** Drag points and coords. */
    float moveX = 0, moveY = 0, xPos = 0, yPos = 0;

    int height = 0;

    int offset = 0;

    Context cxt;

    public OverlayView(OverlayController controller, Context cxt) {
        super(cxt);
        this.controller = controller;

        this.cxt = cxt;

        // Get the height of the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        controller.windowManager.getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;

        inflate (cxt, R.layout.overlay, this);
        container = (LinearLayout) this.findViewById(R.id.overlay_main);

        seekBar3d = (SeekBar) this.findViewById(R.id.seek_bar_3d);
        // The seek bar holds depth times 50: a depth of 1.0 shows as 50, and progress 100 means
        // depth 2.0.
        seekBar3d.setProgress((int)(getDepth() * 100 / 2.0f));
        seekBar3d.setOnSeekBarChangeListener(new SeekBarListener(this, controller));

        resetBtn = this.findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new ResetClickListener(this, controller));

        shareBtn = this.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new ScreenshotClickListener(this, controller));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.cxt);
        boolean visualSharing = prefs.getBoolean("pref_visual_sharing", false);

        // With visual sharing on, only the share button is shown, and the depth controls keep
        // their layout default.
        if (visualSharing){
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            // Only the low 8 bits of the display mode are compared.
            int displayMode = TrackerSettings.getDisplayMode(this.cxt) & 255;

            // display mode 10 shows the motion controls
            if (displayMode == 10) {
                this.findViewById(R.id.motion_icon).setVisibility(View.VISIBLE);
                seekBar3d.setVisibility(View.VISIBLE);
                this.findViewById(R.id.seek_bar_separator).setVisibility(View.VISIBLE);
                resetBtn.setVisibility(View.VISIBLE);

            } else {
                this.findViewById(R.id.text_2d).setVisibility(View.VISIBLE);
                seekBar3d.setVisibility(View.VISIBLE);
                this.findViewById(R.id.text_3d).setVisibility(View.VISIBLE);
            }

        }


        final View endView = findViewById(R.id.overlay_end);
        final View barView = findViewById(R.id.overlay_bar);
        endView.setOnTouchListener(new OverlayDragListener(this, controller, endView, barView));

        this.setOnTouchListener(new BackTouchListener(this, controller));
    }

    /**
     * Saves the 3D strength for the current game and applies it.
     * 
     * @param depth New 3D strength.
     */
    void saveDepth(float depth){
        if (controller.server != null) {
            final String game = controller.server.getReadyClientName();
            if (game != null) {
                // Stored per game, then applied straight away so the change shows while dragging.
                TrackerSettings.setSceneDepth(cxt, game, depth);
                controller.server.setSceneDepth(game);
            }
        }
    }

    /**
     * Saves the X and Y position for the current game.
     */
    private void savePosition(){
        if (controller.server != null) {
            final String game = controller.server.getReadyClientName();
            if (game != null) {
                GameSettings.setOverlayPosition(cxt, game, xOffset, yOffset);
            }
        }
    }

    /**
     * Loads the X and Y position from the shared preferences and updates the {@link OverlayController}.
     */
    private void loadPosition(){
        if (controller.server != null) {
            final String game = controller.server.getReadyClientName();
            if (game != null) {
                xOffset = GameSettings.getOverlayX(cxt, game);
                yOffset = GameSettings.getOverlayY(cxt, game);
                // A negative x offset is taken to mean the overlay was hidden off the left edge.
                hidden = (xOffset < 0);
                controller.updatePosition(xOffset, yOffset);
                updateColors();
            }
        }
    }

    /**
     * Sets the colors of the overlays to reflect their state.
     */
    final void updateColors () {
        final View endView = this.findViewById(R.id.overlay_end);
        final View barView = this.findViewById(R.id.overlay_bar);
        if (endView != null && barView != null){
            if (hidden){
                endView.setBackgroundColor(getResources().getColor(R.color.trans_background_dark));
                barView.setBackgroundColor(getResources().getColor(R.color.trans_dark_grey));
            } else{
                endView.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                barView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            }
        }
    }

    /**
     * Gets the 3D strength (1 is equivalent to the default).
     * 
     * @return The new 3D strength.
     */
    private float getDepth () {
        float depth = 1.0f;
        if (controller.server != null) {
            final String game = controller.server.getReadyClientName();
            if (game != null) {
                depth = TrackerSettings.getSceneDepth(cxt, game);
            }
        }
        return depth;
    }

    /**
     * Updates the overlay with the state of the settings of the game.
     */
    public void refreshControls () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        // With visual sharing on, the seek bar resets to 0 instead of showing the saved depth.
        boolean visualSharing = prefs.getBoolean("pref_visual_sharing", false);

        if(visualSharing){
            seekBar3d.setProgress(0);
        } else {
            seekBar3d.setProgress((int)(getDepth() * 100 / 2.0f));
        }

        this.loadPosition();
    }

    /**
     * Sets the layout to the specified X and Y coordinates.
     * 
     * @param x New X position.
     * @param y New Y position.
     */
    public void setPosition (int x, int y) {
        xOffset = x;
        yOffset = y;
        controller.updatePosition(xOffset, yOffset);
        savePosition();
    }

    /**
     * Hides or shows the container by moving it off the screen.
     * 
     * @param hidden Whether the container is hidden or not.
     */
    public void setHidden(boolean hidden)
    {
        if (this.hidden != hidden) {
            this.hidden = hidden;

            // Hiding moves the container left by its full measured width, so only the end tab
            // stays on screen.
            setPosition (this.hidden ? -container.getMeasuredWidth() : 0, yOffset);
            updateColors();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width changes after layout, so the hidden offset is recomputed on every
        // measure; this also saves the position each time.
        setPosition (hidden ? -container.getMeasuredWidth() : 0, yOffset);
    }
}
