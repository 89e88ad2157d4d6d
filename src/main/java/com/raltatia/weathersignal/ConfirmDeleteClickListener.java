/*
 * Carries out the confirmed deletion: it clears all stored metrics and then closes the dialog.
 * DeleteDataClickListener builds it as the OK action.
 */
package com.raltatia.weathersignal;

import android.view.View;

import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.widget.dialog.core.StyledDialog;

final class ConfirmDeleteClickListener implements View.OnClickListener {
    private final StyledDialog dialog;
    final DeleteDataClickListener parent;

    ConfirmDeleteClickListener(final DeleteDataClickListener _parent, final StyledDialog _dialog) {
        parent = _parent;
        dialog = _dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The static clearMetrics call runs only while this adapter holds the database open. The
        // dialog is dismissed only after the database has been released.
        final MetricsDbAdapter db = new MetricsDbAdapter(parent.settings);
        db.openDatabase();
        MetricsDbAdapter.clearMetrics();
        db.releaseDatabase();
        dialog.dismiss();
    }
}
