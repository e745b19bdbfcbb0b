/*
 * Handles the OK button of a message dialog. Its click body is empty, so the dialog simply closes
 * as AlertDialog buttons do.
 */
package com.zenredex.ignition;

import android.content.DialogInterface;

class MessageDialogOkListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;

    MessageDialogOkListener(MessageDialogFragment parent) {
        dialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
