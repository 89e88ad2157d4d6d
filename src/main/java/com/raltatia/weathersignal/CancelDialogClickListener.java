/*
 * Closes the delete-confirmation dialog without touching stored data. DeleteDataClickListener
 * wires this in as the cancel action, paired with ConfirmDeleteClickListener on the same dialog.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.widget.dialog.core.StyledDialog;

final class CancelDialogClickListener implements View.OnClickListener {
    private final StyledDialog dialog;
    final DeleteDataClickListener parent;

    CancelDialogClickListener(final DeleteDataClickListener _parent, final StyledDialog _dialog) {
        parent = _parent;
        dialog = _dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
