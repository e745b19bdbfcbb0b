/*
 * Handles Continue on the external-display warning. It saves whether the warning should appear
 * again, closes the dialog, then starts the chosen game.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class ExternalDisplayContinueListener implements DialogInterface.OnClickListener {
    final ExternalDisplayDialog dialog;
    final String packageName;

    ExternalDisplayContinueListener(final ExternalDisplayDialog parent, final String pkgName) {
        dialog = parent;
        packageName = pkgName;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The checkbox is read at click time, so ExternalDisplayDialog.buildDialog must already
        // have assigned it.
        SharedPreferences dialogPrefs = dialog.getActivity().getSharedPreferences("pref_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor dialogEditor = dialogPrefs.edit();

        // The value stored is the inverse of the "don't show" checkbox. Ticking it stores false,
        // meaning the warning should not appear again.
        dialogEditor.putBoolean("pref_ext_display_alert", !dialog.checkBox.isChecked());
        // commit writes synchronously, so the preference is saved before the game launch begins.
        dialogEditor.commit();
        dlg.dismiss();
        ((IgnitionPlayer) dialog.getActivity()).launchGame(packageName);
    }
}
