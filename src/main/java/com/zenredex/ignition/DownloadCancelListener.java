/*
 * Handles the negative button of the download chooser. Its click body is empty, so pressing Cancel
 * only lets the AlertDialog dismiss itself as usual.
 */
package com.zenredex.ignition;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadChooserDialog dialog;

    DownloadCancelListener(DownloadChooserDialog parent) {
        dialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
