// Stand-in for Google Play services' ConnectionResult: the outcome of a connection attempt, as an error code.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
