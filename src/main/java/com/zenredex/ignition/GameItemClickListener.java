/*
 * Sends a tapped grid item to the activity as the selected game.
 */
package com.zenredex.ignition;

import android.view.View;
import android.widget.AdapterView;

class GameItemClickListener implements AdapterView.OnItemClickListener {
    final GameGridFragment fragment;
    final GameListAdapter adapter;

    GameItemClickListener(GameGridFragment parent, GameListAdapter adpt) {
        fragment = parent;
        adapter = adpt;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the same adapter that fills the grid, so this is the tapped entry.
        // The fragment's activity must be an IgnitionPlayer.
        AppEntry app = (AppEntry)adapter.getItem(position);
        ((IgnitionPlayer)fragment.getActivity()).onGameSelected(app);
    }
}
