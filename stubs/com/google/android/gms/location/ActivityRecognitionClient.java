// Stand-in for Google Play services' ActivityRecognitionClient: connects at once and keeps the PendingIntents that
// asked for activity updates; it detects nothing itself. deliverResult is the stand-in's own: a test (or a
// detector) hands it a result and it sends the result to every registered PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityRecognitionClient implements GooglePlayServicesClient {

    /** Registrations outlive the client, as with the device service: PendingIntent -> interval in ms. */
    private static final Map<PendingIntent, Long> UPDATES = new LinkedHashMap<PendingIntent, Long>();

    private final ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    /** The stand-in never fails to connect, so connectionFailedListener is never called. */
    public ActivityRecognitionClient(Context context, ConnectionCallbacks connectedListener,
            OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectedListener;
    }

    /** The stand-in service is always reachable: connects and calls onConnected(null). */
    @Override
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    /** Requested updates stay registered until removeActivityUpdates. */
    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        checkConnected();
        synchronized (UPDATES) {
            UPDATES.put(callbackIntent, Long.valueOf(detectionIntervalMillis));
        }
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        checkConnected();
        synchronized (UPDATES) {
            UPDATES.remove(callbackIntent);
        }
    }

    /**
     * Stand-in only: sends result, as the extra ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, to
     * every PendingIntent registered for updates. Returns how many were sent.
     */
    public static int deliverResult(Context context, ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (UPDATES) {
            targets = new ArrayList<PendingIntent>(UPDATES.keySet());
        }
        int sent = 0;
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result);
            try {
                target.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (UPDATES) {
                    UPDATES.remove(target);
                }
            }
        }
        return sent;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
    }
}
