/*
 * Reacts to a package change broadcast for a game the launcher knows about. It rebuilds the
 * installed and recent lists first, then refreshes the affected grids. Broadcasts for packages
 * that are not in the catalogue are ignored.
 */
package com.zenredex.ignition;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GameGridFragment tabFrag;
        // The receiving context must be an IgnitionPlayer, or this cast throws.
        IgnitionPlayer player = ((IgnitionPlayer)context);
        // The data URI has the form package:<name>, so the scheme-specific part is the package
        // name alone.
        String pkgName = intent.getData().getSchemeSpecificPart();
        AppEntry app = player.findGame(pkgName);

        if (app != null) {
            player.refreshInstalledGames();
            player.loadRecentList();
            // While the activity is showing search results, the query is re-run so the results
            // reflect the change. Only the search grid is refreshed.
            if (Intent.ACTION_SEARCH.equals(player.getIntent().getAction())) {
                player.filterGames(player.getIntent().getStringExtra(SearchManager.QUERY));
                // search tab
                if ((tabFrag = (GameGridFragment)player.fragmentAt(-1)) != null) {
                    tabFrag.refreshAdapter();
                }
            } else {
                // recent, installed and all supported games tabs
                if ((tabFrag = (GameGridFragment)player.fragmentAt(1)) != null) {
                    tabFrag.refreshAdapter();
                }
                if ((tabFrag = (GameGridFragment)player.fragmentAt(2)) != null) {
                    tabFrag.refreshAdapter();
                }
                if ((tabFrag = (GameGridFragment)player.fragmentAt(3)) != null) {
                    tabFrag.refreshAdapter();
                }
            }
        }
    }
}
