/*
 * Receives the result of the purchase inventory query. On failure it only logs a warning. On
 * success it stores the inventory on the player, updates visibility and sort order, refreshes
 * every grid tab, and makes a final call whose argument depends on the "all_games" purchase.
 */
package com.zenredex.ignition;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Collections;
import java.util.List;

class InventoryQueryListener implements com.zenredex.util.billing.InventoryListener {
    final IgnitionPlayer player;

    InventoryQueryListener(IgnitionPlayer activity) {
        player = activity;
    }

    @Override
    public void onInventoryQueried(com.zenredex.util.billing.BillingResult result, com.zenredex.util.billing.Inventory inventory) {
        if (result.isFailure()) {
            Log.w("IgnitionPlayer", "Failed to query inventory: " + result);
        } else {
            player.inventory = inventory;

            // Owning "all_games" hides every entry. Without that purchase, the visible flags are
            // left as they were.
            for(AppEntry entry : (List<AppEntry>) player.allGames) {
                if (player.inventory.hasPurchase("all_games")) {
                    entry.visible = false;
                }
            }

            // These are sorted after the visibility change because AppEntry ordering depends on
            // it: at equal rank, hidden entries come first.
            Collections.sort(player.allGames);
            Collections.sort(player.installedGames);
            // The loop covers the search fragment (-1) and tabs 0 to 3. Fragments that do not
            // exist or are not grids are skipped.
            for (int i = -1; i < 4; i++) {
                Fragment fragment = player.fragmentAt(i);
                if (fragment != null) {
                    if (fragment instanceof GameGridFragment) {
                        ((GameGridFragment)fragment).refreshAdapter();
                    }
                }
            }
            if (player.inventory.hasPurchase("all_games")) {
                // The last argument is "all_games" when that purchase is owned, and "None"
                // otherwise.
                com.google.a.a.a.p.a(player).a(com.google.a.a.a.u.a(2), "all_games");
            } else {
                com.google.a.a.a.p.a(player).a(com.google.a.a.a.u.a(2), "None");
            }
        }
    }
}
