/*
 * Opens a confirmation dialog before stored data is deleted. The dialog's cancel and OK buttons
 * are handled by two separate listeners.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.widget.dialog.core.StyledDialog;

final class DeleteDataClickListener implements View.OnClickListener {
    final Settings settings;

    DeleteDataClickListener(final Settings _settings) {
        settings = _settings;
    }

    @Override
    public final void onClick(final View v) {
        final StyledDialog dialog = new StyledDialog(settings);
        // Both listeners get the same dialog so that each can dismiss it. Cancel goes to
        // CancelDialogClickListener and OK goes to ConfirmDeleteClickListener.
        dialog.setup(R.string.delete_detail, R.string.delete_title, true, null, R.string.cancel, new CancelDialogClickListener(this, dialog), R.string.ok, new ConfirmDeleteClickListener(this, dialog), 0, null);
        dialog.show();
    }
}
