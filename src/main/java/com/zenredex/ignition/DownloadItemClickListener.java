/*
 * Handles a tap on a row of the download chooser by opening that row's download option.
 */
package com.zenredex.ignition;

import android.content.DialogInterface;

class DownloadItemClickListener implements DialogInterface.OnClickListener {
    final DownloadChooserDialog dialog;
    final IconListAdapter adapter;

    DownloadItemClickListener(DownloadChooserDialog parent, IconListAdapter adpt) {
        dialog = parent;
        adapter = adpt;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The adapter's positions match the list rows, so which is the tapped row's position.
        // Every item was added as a DownloadOption by IconListAdapter.
        DownloadOption option = (DownloadOption)adapter.getItem(which);

        // The primary URL and the fallback URL both go to openUrl, which decides which one to use.
        IgnitionPlayer.openUrl(dialog.getActivity(), option.primaryUrl, option.fallbackUrl);
    }
}
