/*
 * Keeps device-level facts in static fields that are filled lazily, once per process: a salted
 * SHA-256 hash of the telephony device id, the build model, and battery and screen values read
 * from the private "default" shared preferences. Each getter checks its cache field first and only
 * touches preferences or system services while that field is still null. The setters and
 * saveScreenMetrics write both the cache and the preferences, so a later process start reads the
 * same values. Screen getters return 0 until saveScreenMetrics has run on this install, because it
 * is the only code here that stores those keys.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class DeviceInfo {

	/**
	 * Process-wide caches where null means not yet loaded, so each value is read from its source
	 * at most once unless a setter or saveScreenMetrics replaces it.
	 */
	private static String deviceHash = null;
	private static String deviceModel = null;
	private static Integer screenWidth = null;
	private static Integer screenHeight = null;
	private static Float screenResolution = null;

	private static String batteryTech = null;
	private static Integer batteryScale = null;

	public static String getDeviceHash(final Context context) {
		if (deviceHash == null) {
			try {
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// If the telephony service, the permission or the id itself is missing, the
				// resulting exception (a null id fails at the update below) lands in the catch,
				// and the fixed fallback string is cached instead.
				final String deviceId = telephonyManager.getDeviceId();
				final byte[] salt = "SALT_PLACEHOLDER".getBytes();
				final MessageDigest digest = MessageDigest.getInstance("SHA-256");
				digest.reset();
				// The digest input is the salt bytes, then the same bytes again, then the id
				// bytes; changing any of these changes the value produced for every device.
				digest.update(salt);
				digest.update("SALT_PLACEHOLDER".getBytes(), 0, "SALT_PLACEHOLDER".length());
				digest.update(deviceId.getBytes(), 0, deviceId.length());
				// Signum 1 keeps the number positive, and toString(16) drops leading zeros, so the
				// 32-byte digest gives up to 64 hex digits; a digest starting with byte 0x0A
				// yields 63.
				deviceHash = (new BigInteger(1, digest.digest())).toString(16);
			} catch (Exception e) {
				deviceHash = "99999999999";
			}
		}
		// Returns at most the first 50 characters; Math.min covers shorter values such as the
		// 11-character fallback.
		return deviceHash.substring(0, Math.min(50, deviceHash.length()));
	}

	public static String getDeviceModel() {
		if (deviceModel == null) {
			deviceModel = Build.MODEL;
		}
		return deviceModel;
	}

	public static String getBatteryTech(final Context context) {

		if (batteryTech == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			// The "unscanned" default is cached too, so a value stored later is only seen through
			// setBatteryTech or in a new process.
			batteryTech = prefs.getString("batt_tech", "unscanned");
		}
		return batteryTech;
	}

	public static void setBatteryTech(final Context context, final String tech) {
		// The value is written to preferences whenever it differs from the one cached for this
		// process, so a later start reads the latest one.
		if (!tech.equals(batteryTech)) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("batt_tech", tech).commit();
		}
		batteryTech = tech;
	}

	public static Integer getBatteryScale(final Context context) {
		if (batteryScale == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			try {
				// An unset key yields 0, which is cached. If the stored value is not an int,
				// getInt throws, and 100 is returned without caching, so the next call reads
				// preferences again.
				batteryScale = prefs.getInt("battery_scale", 0);
			} catch (final Exception ex) {

				return 100;
			}
		}
		return batteryScale;
	}

	public static void setBatteryScale(final Context context, final int scale) {
		// The same rule as setBatteryTech applies: the value is persisted whenever it differs from
		// the cached scale.
		if (batteryScale == null || batteryScale.intValue() != scale) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("battery_scale", scale).commit();
		}
		batteryScale = scale;
	}

	public static int getScreenWidth(final Context context) {

		// Before saveScreenMetrics has run, 0 is read and cached, and it stays until
		// saveScreenMetrics overwrites the field.
		if (screenWidth == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			screenWidth = prefs.getInt("screen_width", 0);
		}
		return screenWidth;
	}

	public static int getScreenHeight(final Context context) {
		if (screenHeight == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			screenHeight = prefs.getInt("screen_height", 0);
		}
		return screenHeight;
	}

	public static float getScreenResolution(final Context context) {
		if (screenResolution == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"default", Context.MODE_PRIVATE);
			screenResolution = prefs.getFloat("screen_resolution", 0);
		}
		return screenResolution;
	}

	public static void saveScreenMetrics(final Activity activity,
			final Context context) {
		final Display display = activity.getWindowManager()
				.getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		screenHeight = outMetrics.heightPixels;
		screenWidth = outMetrics.widthPixels;
		// density is the logical density factor, for example 2.0 on a 320 dpi screen (320 / 160).
		screenResolution = outMetrics.density;

		final SharedPreferences prefs = context.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("screen_height", screenHeight);
		editor.putInt("screen_width", screenWidth);
		editor.putFloat("screen_resolution", screenResolution);
		// commit writes synchronously, so the calling thread waits until the preferences file is
		// written.
		editor.commit();

	}
}
