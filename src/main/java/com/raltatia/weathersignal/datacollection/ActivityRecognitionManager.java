package com.raltatia.weathersignal.datacollection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.c.c_2;

public final class ActivityRecognitionManager implements c_2,
		com.google.android.gms.c.d {

	private Context context;

	public ActivityRecognitionManager(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Both fields are static and shared by all instances. disconnect acts on whichever client and
	 * PendingIntent were set last.
	 */
	private static PendingIntent pendingIntent;

	private static com.google.android.gms.f.a_2 client;

	public final void connect() {
		client = new com.google.android.gms.f.a_2(context, this, this);
		client.a();
	}

	public static void disconnect() {
		try{
			client.b(pendingIntent);
		}catch(IllegalStateException e){
			
		}
	}

	@Override
	public final void a(com.google.android.gms.c.a_2 result) {}

	@Override
	public final void a() {
		Intent intent = new Intent(context, ActivityRecognitionService.class);
		// FLAG_UPDATE_CURRENT reuses one PendingIntent for ActivityRecognitionService across
		// repeated connects. disconnect later passes it to client.b.
		pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			if (client.b()) {
				client.a(pendingIntent);
			}
		} catch (Exception e) {
		
		}

	}
}
