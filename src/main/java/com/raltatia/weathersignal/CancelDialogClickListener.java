package com.raltatia.weathersignal;

import android.view.View;

import com.simpledialog.ui.widget.CustomDialog;

/**
 * Closes the delete confirmation dialog and leaves the stored metrics untouched.
 */
final class CancelDialogClickListener implements View.OnClickListener {
    private final CustomDialog dialog;
    final DeleteDataClickListener parent;

    CancelDialogClickListener(final DeleteDataClickListener _parent, final CustomDialog _dialog) {
        parent = _parent;
        dialog = _dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
