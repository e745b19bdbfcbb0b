/*
 * Shows a simple titled message with an OK button. newInstance stores the title and message as
 * arguments, and buildDialog reads them back. That lets a re-created fragment rebuild the same
 * dialog.
 */
package com.zenredex.ignition;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ddd.zenredex3dgames.R;

public class MessageDialogFragment extends BaseAlertDialogFragment {
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment f = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        // The OK handler does nothing, so pressing OK only dismisses the dialog.
        builder.setTitle(getArguments().getString("arg_title"))
               .setMessage(getArguments().getString("arg_message"))
               .setPositiveButton(R.string.button_ok, new MessageDialogOkListener(this));
    }
}
