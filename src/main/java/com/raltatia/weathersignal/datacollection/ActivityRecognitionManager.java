/*
 * Starts and stops activity recognition through Google Play services. connect builds a client that
 * uses this object for both connection and failure callbacks. Once onConnected runs, it creates a
 * PendingIntent aimed at ActivityRecognitionService and requests updates through it. The client
 * and the PendingIntent are static, so the static disconnect acts on whatever the last connect set
 * up, and it needs connect to have run first.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;

public final class ActivityRecognitionManager implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private Context context;

	public ActivityRecognitionManager(Context ctx) {
		this.context = ctx;
	}

	private static PendingIntent pendingIntent;

	private static ActivityRecognitionClient client;

	public final void connect() {
		client = new ActivityRecognitionClient(context, this, this);
		client.connect();
	}

	/**
	 * An IllegalStateException from the client is ignored, and the client itself is never
	 * disconnected here.
	 */
	public static void disconnect() {
		try{
			client.removeActivityUpdates(pendingIntent);
		}catch(IllegalStateException e){
			
		}
	}

	/**
	 * Connection failures and disconnects are ignored, so no updates are requested and nothing
	 * retries.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult result) {}

	@Override
	public final void onDisconnected() {}

	@Override
	public final void onConnected(Bundle connectionHint) {
		Intent intent = new Intent(context, ActivityRecognitionService.class);
		// FLAG_UPDATE_CURRENT reuses one PendingIntent for ActivityRecognitionService across
		// repeated connects. disconnect later passes it to removeActivityUpdates.
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			if (client.isConnected()) {
				// One activity update per foreground collection period.
				client.requestActivityUpdates(AppConfig.getCollectionPeriodFg(), pendingIntent);
			}
		} catch (Exception e) {
			Log.e("ActivityRecognition", "Requesting activity updates failed", e);
		}

	}
}
