/*
 * Backs a game grid with one of the player's game lists, chosen by a tab type. The type is 0 for
 * featured, 1 for recent, 2 for installed, 3 for all supported, and -1 for search. Each cell is
 * built by IgnitionPlayer.bindItemView.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GameListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the player's own list, not a copy, so changes made by the player show up after
     * notifyDataSetChanged.
     */
    private List items;
    private int viewType = 0;

    public GameListAdapter(Context context, int type) {
        this.context = context;
        this.viewType = type;
        switch (this.viewType) {
            case 0: //featured games
                items = ((IgnitionPlayer) this.context).deviceGames;
                break;
            case 1: //recent games
                items = ((IgnitionPlayer) this.context).recentGames;
                break;
            case 2: //installed games
                items = ((IgnitionPlayer) this.context).installedGames;
                break;
            case 3: //all supported games
                items = ((IgnitionPlayer) this.context).allGames;
                break;
            case -1: //search
                items = ((IgnitionPlayer) this.context).searchResults;
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id of 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1; //must be at least 1
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((position >= 0) && (position < items.size())) {
            // The tab type is passed along so that bindItemView can vary the cell for each tab.
            return IgnitionPlayer.bindItemView(this.context, this.viewType, (AppEntry) items.get(position), convertView);
        }

        // For a position outside the list, the recycled view is returned unchanged.
        return convertView;
    }
}
