/*
 * Shows the games of one tab, or the search results, in a grid whose column count fits the screen
 * width. The "section_number" argument selects which game list the adapter shows and which
 * empty-state message is displayed. Clicks go to the activity's game selection, and scroll state
 * goes to the image loader. refreshAdapter lets the activity redraw the grid after its lists
 * change.
 */
package com.zenredex.ignition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;

// A grid view of game items organized by the tab category
public class GameGridFragment extends Fragment {
	public GameGridFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gridview, container, false);
        // getArguments must not be null. The section number is one of 0 to 3, or -1 for search.
        int sectionNum = getArguments().getInt("section_number");
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each cell takes up the icon size plus the grid spacing, in pixels.
        int cellSize = getResources().getDimensionPixelSize(R.dimen.item_icon_size) + getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // Integer division drops any partial cell. For example, a width of 1080 px with 120 px
        // cells gives 9 columns.
        int columns = dm.widthPixels/cellSize;

        // A screen narrower than one cell gives 0 columns, so the count is raised to 1.
        if (columns < 1) {
            columns = 1;
        }
        gridView.setNumColumns(columns);

        GameListAdapter adapter = new GameListAdapter(getActivity(), sectionNum);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GameItemClickListener(this, adapter));
        gridView.setOnScrollListener(new GameScrollListener(this));
        String blankText = "";
        // Any other section number leaves the empty-state message as an empty string.
        switch (sectionNum) {
            case 0: //featured games
                blankText = getResources().getString(R.string.no_featured_games);
                break;

            case 1: //recent games
                blankText = getResources().getString(R.string.no_recent_games);
                break;

            case 2: //installed games
                blankText = getResources().getString(R.string.no_installed_games);
                break;

            case 3: //all supported games
                blankText = getResources().getString(R.string.no_supported_games);
                break;

            case -1: //search
                blankText = getResources().getString(R.string.no_games_found);
        }
        View blankView = rootView.findViewById(R.id.empty_view);
        TextView blankTextView = (TextView)rootView.findViewById(R.id.empty_text);
        blankTextView.setText(blankText);
        // The grid shows the empty view whenever the adapter reports zero items.
        gridView.setEmptyView(blankView);

        return rootView;
    }

    /**
     * Does nothing if the view has not been created or has been destroyed, or if the grid or its
     * adapter is missing.
     */
    void refreshAdapter() {
        GridView gridView;
        View rootView = this.getView();

        if (rootView != null) {
            gridView = (GridView) rootView.findViewById(R.id.gridview);
            if (gridView != null) {
                GameListAdapter adapter = (GameListAdapter)gridView.getAdapter();

                if (adapter != null) {
                    // The adapter reads the player's list directly, so this is enough to show the
                    // list's current contents.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
