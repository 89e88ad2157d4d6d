package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the options-menu items that the tabs share (menu activity_main), apart from share,
 * which each tab handles itself.
 */
final class MenuActionHandler {

    private MenuActionHandler() {
    }

    /**
     * Opens Settings for the settings item and About for the about item. Returns true when the
     * item was one of them.
     */
    static boolean handle(int itemId, Context context) {
        Class target;
        if (itemId == R.id.settings) {
            target = Settings.class;
        } else if (itemId == R.id.about) {
            target = About.class;
        } else {
            return false;
        }
        Intent intent = new Intent(context, target);
        // A context that is not an activity can only start one in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
