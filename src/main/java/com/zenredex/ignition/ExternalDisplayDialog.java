/*
 * Builds a warning dialog shown before a game is launched, with a "don't show again" checkbox and
 * Continue and Cancel buttons. newInstance places the game's package name in the arguments, and
 * buildDialog reads it back to hand to the Continue handler. The checkbox reference is kept on the
 * fragment because the Continue handler reads it on click.
 */
package com.zenredex.ignition;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ddd.zenredex3dgames.R;

public class ExternalDisplayDialog extends BaseAlertDialogFragment {
    /**
     * Stays null until buildDialog inflates the layout.
     */
    CheckBox checkBox = null;

    public static ExternalDisplayDialog newInstance(String gamePackageName) {
        ExternalDisplayDialog f = new ExternalDisplayDialog();
        Bundle args = new Bundle();
        args.putString("arg_pkg_name", gamePackageName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        String packageName = getArguments().getString("arg_pkg_name");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog adds it to its own layout.
        View dlgView = inflater.inflate(R.layout.dialog_ext_display, null);

        this.checkBox = (CheckBox)dlgView.findViewById(R.id.checkBox_dont_show);
        builder.setView(dlgView)
               .setPositiveButton(R.string.button_continue, new ExternalDisplayContinueListener(this, packageName))
               .setNegativeButton(R.string.button_cancel, new ExternalDisplayCancelListener(this));
    }
}
