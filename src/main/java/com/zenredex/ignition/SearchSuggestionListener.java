/*
 * Handles a tapped search suggestion in the same way as a submitted query. It finishes a
 * search-result activity and collapses the search view.
 */
package com.zenredex.ignition;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SearchSuggestionListener implements SearchView.OnSuggestionListener {
    final IgnitionPlayer player;
    final Intent intent;
    final MenuItem item;

    SearchSuggestionListener(IgnitionPlayer activity, Intent intent, MenuItem item) {
        player = activity;
        this.intent = intent;
        this.item = item;
    }

    @Override
    public boolean onSuggestionSelect(int id) {
        // Returning false keeps the default behaviour for suggestions highlighted with the
        // keyboard.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int id) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            player.finish();
        }
        item.collapseActionView();
        // Returning false lets the SearchView go on with its default suggestion launch.
        return false;
    }
}
