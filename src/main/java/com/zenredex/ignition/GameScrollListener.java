/*
 * Pauses the shared image loader while a game grid is being flung, and resumes it otherwise.
 */
package com.zenredex.ignition;

import android.widget.AbsListView;

import com.zenredex.ignition.util.ImageLoader;

class GameScrollListener implements AbsListView.OnScrollListener {
    final GameGridFragment fragment;

    GameScrollListener(GameGridFragment parent) {
        fragment = parent;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int count) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ImageLoader loader = ((IgnitionPlayer)fragment.getActivity()).imageLoader;

        if (loader != null) {
            // Only a fling counts as scrolling. Idle and touch scrolling both switch the loader
            // back.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                loader.setScrolling(true);
            } else {
                loader.setScrolling(false);
            }
        }
    }
}
