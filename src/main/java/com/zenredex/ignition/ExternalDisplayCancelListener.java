/*
 * Handles the Cancel button of the external-display warning by cancelling the dialog that was
 * clicked.
 */
package com.zenredex.ignition;

import android.content.DialogInterface;

class ExternalDisplayCancelListener implements DialogInterface.OnClickListener  {
    final ExternalDisplayDialog dialog;

    ExternalDisplayCancelListener(final ExternalDisplayDialog parent) {
        dialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is the DialogInterface parameter, not the field, because the parameter has the same
        // name.
        dialog.cancel();
    }
}
