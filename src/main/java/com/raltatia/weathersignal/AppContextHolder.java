/*
 * Keeps one static Context in a package-private field that code in this package can read and set.
 */
package com.raltatia.weathersignal;

import android.content.Context;

public final class AppContextHolder {
    static Context appContext;
}
