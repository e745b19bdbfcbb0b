/*
 * Builds the download chooser dialog. It lists the download options of the game named by the
 * "package_name" argument, and opens the chosen option's URL.
 */
package com.zenredex.ignition;

import android.app.AlertDialog;

import com.ddd.zenredex3dgames.R;

public class DownloadChooserDialog extends BaseAlertDialogFragment {
    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        String pkgName = this.getArguments().getString("package_name");
        // The hosting activity must be an IgnitionPlayer, and the argument bundle must already
        // hold "package_name".
        AppEntry app = ((IgnitionPlayer) getActivity()).findGame(pkgName);

        IconListAdapter adapter = new IconListAdapter(this.getActivity(), app);
        builder.setTitle(R.string.download_title)
                .setAdapter(adapter, new DownloadItemClickListener(this, adapter))
               .setNegativeButton(R.string.button_cancel, new DownloadCancelListener(this));
    }
}
