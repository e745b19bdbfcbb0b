package com.zenredex.ignition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base for alert dialogs hosted in a DialogFragment, which keeps them across configuration
 * changes.
 */
public abstract class BaseAlertDialogFragment extends DialogFragment {

    // Subclasses fill in the builder; the dialog is created from it
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		this.buildDialog(builder);
		return builder.create();
    }
    
    /**
     * Called once per dialog creation; subclasses set title, content and buttons.
     */
    public abstract void buildDialog(AlertDialog.Builder builder);
}
