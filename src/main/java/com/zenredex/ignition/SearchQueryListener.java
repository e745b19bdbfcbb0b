/*
 * Handles a submitted query in the search view. It collapses the search view, and when the
 * activity itself was started for a search it finishes that activity.
 */
package com.zenredex.ignition;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final IgnitionPlayer player;
    final Intent intent;
    final MenuItem item;

    SearchQueryListener(IgnitionPlayer activity, Intent intent, MenuItem item) {
        player = activity;
        this.intent = intent;
        this.item = item;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The intent is the one captured when the listener was built. ACTION_SEARCH marks the
        // activity as a search-result screen.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            player.finish();
        }
        item.collapseActionView();
        // Returning false lets the SearchView carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
