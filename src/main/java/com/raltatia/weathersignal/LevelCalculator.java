/*
 * Holds the unit conversions, display ranges and gauge scaling for each sensor key, plus a
 * per-instance day model built from sunrise and sunset times. The static methods look up per-key
 * tables by case-insensitive key and share no state. scaleForSensor combines getMinValue,
 * getMaxValue, getOutputMin, getOutputMax and isLogScale through interpolate. An instance computes
 * its times once in the constructor from a location and the default time zone. getState later
 * compares the current clock against those times.
 */
package com.raltatia.weathersignal;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

public final class LevelCalculator {
	/**
	 * The fields below are milliseconds since the epoch or durations in milliseconds, and each
	 * stays 0 until the constructor assigns it.
	 */
	private long twilightEnd = 0;
	private long sunriseEdge = 0;
	private long civilSunriseMillis = 0;
	private long dayCutoff = 0;
	private long dayDifference = 0;
	private long daylightMillis;
	private long nightLengthMillis;
	private long sunriseMillis = 0;
	private long sunsetMillis = 0;


	/*
	 * Return values for thermometer
	 */
	public static float estimateAmbientTemperature(int batteryTenths){
        // The battery temperature is in tenths of a degree: 309 becomes 30.9.
        float celsius = batteryTenths / (float)10.0;
		float estimate;


        // The offset from 30.9 is stretched by 2.3 and the result lowered by 12.3. So 309 gives
        // 18.6, and 350 gives 4.1 * 2.3 + 18.6 = 28.03.
        estimate = (float) ((celsius - 30.9) * (float) 2.3 + (float) 30.9 - (float) 12.3);
		
		//Make sure between 0 and 40
		estimate = Math.min(estimate,40);
		// After clamping, 410 (which gives 41.83) becomes 40, and 200 (which gives -6.47) becomes
		// 0.
		estimate = Math.max(estimate,0);
		return estimate;
	}

    /*
     * Moderator correction of temp values
     */
    private static float applyModerator(float value){
        // When the moderator is enabled and its temperature is not -998, the result is the
        // midpoint: 20 with a moderator of 24 gives 22.
        if(com.raltatia.weathersignal.datacollection.AppConfig.isUseModerator() && com.raltatia.weathersignal.datacollection.AppConfig.getModeratorTemperature() != -998){
            return (value + com.raltatia.weathersignal.datacollection.AppConfig.getModeratorTemperature())/(float)2;
        }
        else {
            return value;
        }
    }
    /*
     * Converts Celsius to Fahrenheit unless Celsius is selected
     */
    public static float toFahrenheit(float celsius){
        if(!com.raltatia.weathersignal.datacollection.AppConfig.isCelsiusNotFahrenheit()){
            // Example: 20 becomes 32 + 180 / 5 = 68.
            return (32+9*celsius/(float)5);
        }
        else{
            return celsius;
        }
    }

    /*
     * Convert from basic values to displayed values
     * Konvertiert roh Daten in dies für Benutzer sichtbar sind
     */
	public static float convertValue(String sensorKey, float value, boolean adjustForMin){
        	// Both temperature keys convert the same way. adjustForMin only decides whether the
        	// moderator midpoint is taken before the unit change.
        	if(sensorKey.equalsIgnoreCase("amb_tem")){
			if(adjustForMin)
                value = toFahrenheit(applyModerator(value));
            else
				value = toFahrenheit(value);
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			if(adjustForMin)
                value = toFahrenheit(applyModerator(value));
            else
				value = toFahrenheit(value);
		}
		else if(sensorKey.equalsIgnoreCase("pre")){
            // Rebasing scales by (temp + altitude) / (temp - altitude), with temp = 16000 + 64
            // times the moderator temperature. A moderator of 10 and an altitude of 100 give 16740
            // / 16540, so 1000 becomes about 1012.1.
            if(com.raltatia.weathersignal.datacollection.AppConfig.getModeratorTemperature() != -998 && com.raltatia.weathersignal.datacollection.AppConfig.isRebasePressure()){
                float temp = 16000+64* com.raltatia.weathersignal.datacollection.AppConfig.getModeratorTemperature();
                value = (value*(temp+ com.raltatia.weathersignal.datacollection.AppConfig.getAltitude()))/(temp - com.raltatia.weathersignal.datacollection.AppConfig.getAltitude());
            }
			if(!com.raltatia.weathersignal.datacollection.AppConfig.isPressureInMb()) {
				// When millibars are not selected, 1000 becomes about 29.53.
				value = value *(float) 0.0295301;
			}
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
            if(com.raltatia.weathersignal.datacollection.AppConfig.isRebaseAcceleration()) {
				// With rebasing on, 9.81 becomes 0 and 12 becomes 2.19.
				value = value - (float) 9.81;
			}
		}
		// Keys such as lig and hum pass through unchanged.
		return value;
	}
	
    /**
     * An exception in the try block keeps the fields set before it, leaves the rest at 0, and
     * getState then works from those zeros. The yesterday step is inside the try too, so where
     * the sun does not rise or set dayDifference stays 0.
     */
    public LevelCalculator(com.google.android.gms.maps.model.LatLng position) {
        // All times are computed for the current date in the device's default time zone.
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new Location(position.latitude, position.longitude), TimeZone.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // setting 30 minutes either side of the day's edges
            civilSunriseMillis = calculator.getCivilSunriseCalendarForDate(calendar).getTimeInMillis();
            long dayStart = calculator.getOfficialSunriseCalendarForDate(calendar).getTimeInMillis();
            sunriseMillis = dayStart;
            sunriseEdge = dayStart + (1000 * 60 * 30);
            sunsetMillis = calculator.getOfficialSunsetCalendarForDate(calendar).getTimeInMillis();
            dayCutoff = sunsetMillis - (1000 * 60 * 30);
            long dayEnd = calculator.getCivilSunsetCalendarForDate(calendar).getTimeInMillis();
			// Example: an official sunset of 18:00 and a civil sunset of 18:30 give dayCutoff
			// 17:30 and twilightEnd 18:00.
			twilightEnd = dayEnd - (1000 * 60 * 30);
			//Tomorrow
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE, 1);
			// Daylight runs from today's official sunrise to today's civil sunset, so it includes
			// the evening civil twilight but not the morning one.
			daylightMillis = dayEnd - dayStart;
			// Night length spans today's civil sunset to tomorrow's civil sunrise.
			nightLengthMillis = calculator.getCivilSunriseCalendarForDate(tomorrow).getTimeInMillis()-calculator.getCivilSunsetCalendarForDate(calendar).getTimeInMillis();
			//Yesterday 
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			long yesterdaylight = calculator.getCivilSunsetCalendarForDate(yesterday).getTimeInMillis()-calculator.getOfficialSunriseCalendarForDate(yesterday).getTimeInMillis();
			// Positive when today's span is longer than yesterday's, measured the same way for
			// both days.
			dayDifference = daylightMillis - yesterdaylight;
		} catch (Exception e) {}
    }
	
	/**
	 * Each getter returns a value fixed by the constructor, and none of them recomputes it.
	 */
	public final long getDayCutoff() { 
		return this.dayCutoff;
	}
	
	public final long getCivilSunriseMillis() { 
		return this.civilSunriseMillis;
	}
	
	public final long getNightLengthMillis() { 
		return this.nightLengthMillis;
	}

	public final long getDaylightMillis() { 
		return this.daylightMillis;
	}
	public final long getDayDifference() { 
		return this.dayDifference;
	}

	/** Today's official sunrise, in ms since the epoch; 0 when it could not be computed. */
	public final long getSunriseMillis() {
		return this.sunriseMillis;
	}

	/** Today's official sunset, in ms since the epoch; 0 when it could not be computed. */
	public final long getSunsetMillis() {
		return this.sunsetMillis;
	}

	
	/**
	 * Returns 0 from sunriseEdge to dayCutoff, 1 in the margins between civilSunriseMillis and
	 * twilightEnd, and 2 otherwise. It reads the clock on every call.
	 */
	public final int getState() {
		long currentMilliseconds = System.currentTimeMillis();
		if (currentMilliseconds <= twilightEnd && currentMilliseconds >= civilSunriseMillis) {
			int result = 0;
			// Example with civil sunrise 5:30, official sunrise 6:00, official sunset 18:00 and
			// civil sunset 18:30. 6:15 is before sunriseEdge 6:30 and gives 1, and noon gives 0.
			// 17:45 is past dayCutoff 17:30 and gives 1, and 18:10 is past twilightEnd 18:00 and
			// gives 2. With all times at 0, every call returns 2.
			if(currentMilliseconds>dayCutoff || currentMilliseconds<sunriseEdge)result=1;
			return result;
		} else {
			return 2;
		}
	}
	/*
	 * Max/min values for Sensors
	 */
	
	public static int getMaxValue(String sensorKey){
		// Unknown keys fall through to 0 here and in getMinValue, getOutputMax and getOutputMin,
		// and to false in isLogScale.
		int returnval = 0;
		if(sensorKey.equalsIgnoreCase("pre")){
			returnval = 1050;
		}
		else if(sensorKey.equalsIgnoreCase("lig")){
			returnval = 100000;
		}
		else if(sensorKey.equalsIgnoreCase("amb_tem")){
			returnval = 40;
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			returnval = 40;
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
			returnval = 25;
		}
		else if(sensorKey.equalsIgnoreCase("hum")){
			returnval = 100;
		}
		else if(sensorKey.equalsIgnoreCase("mag_mag")){
			returnval = 500;
		}
		return returnval;
	}
	public static int getMinValue(String sensorKey){
		int returnval = 0;
		if(sensorKey.equalsIgnoreCase("pre")){
			returnval = 950;
		}
		else if(sensorKey.equalsIgnoreCase("lig")){
			returnval = 1;
		}
		else if(sensorKey.equalsIgnoreCase("amb_tem")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("hum")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("mag_mag")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("mag_x")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("mag_y")){
			returnval = 0;
		}
		else if(sensorKey.equalsIgnoreCase("mag_z")){
			returnval = 0;
		}
		return returnval;
	}

	/*
	 * Which sensors values are plotted on a log scale
	 */
	public static boolean isLogScale(String sensorKey){
		boolean returnVal = false;
		// Only lig is log-scaled, and every other key, listed or not, returns false.
		if(sensorKey.equalsIgnoreCase("pre")){
			returnVal = false;
		}
		else if(sensorKey.equalsIgnoreCase("lig")){
			returnVal = true;
		}
		else if(sensorKey.equalsIgnoreCase("amb_tem")){
			returnVal = false;
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			returnVal = false;
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
			returnVal = false;
		}
		else if(sensorKey.equalsIgnoreCase("hum")){
			returnVal = false;
		}
		else if(sensorKey.equalsIgnoreCase("mag_mag")){
			returnVal = false;
		}
		return returnVal;
	}


    /*
     * Maps sensor value to min/max vals and returns corresponding output -  scale
     */
	public static int interpolate(int minval, int maxval, int outputMin, int outputMax, float currentVal, boolean isLog){
		// Values out of range return 0 or 10000 directly, whatever the output range is.
		if(currentVal<minval){
			return 0;
		}
		if(currentVal>maxval){
			return 10000;
		}

		float interVal;
		if(isLog){
			// In the log case the numerator is log10 of the value alone. For lig, with a minimum
			// of 1, 1000 gives 3 / 5 = 0.6, and then 0.6 * 8000 + 1000 = 5800.
			interVal = (float) ((float) (Math.log10(currentVal) - 0.0) / (Math.log10(maxval) - Math.log10(minval)));
		}
		else {
			// In the linear case, amb_tem at 20 within 0 to 40 gives 0.5, and then 0.5 * 8000 +
			// 1000 = 5000.
			interVal=(float)(currentVal-minval)/(float)(maxval-minval);
		}
		// The int cast truncates toward zero.
		return (int) (interVal *(outputMax-outputMin)+outputMin);
	}
	/*
	 * Returns the scale units for value by sensor
	 */
	public static int scaleForSensor(String sensorKey, float value){
		// Example: pressure 1000 in the 950 to 1050 range maps linearly onto 0 to 10000, giving
		// 5000.
		return (interpolate(LevelCalculator.getMinValue(sensorKey), LevelCalculator.getMaxValue(sensorKey),
                LevelCalculator.getOutputMin(sensorKey), LevelCalculator.getOutputMax(sensorKey), value, isLogScale(sensorKey)));
	}
/*
 * The maximum value for scaling to
 */
	public static int getOutputMax(String sensorKey){
		int returnval = 0;
		// Pressure alone spans the full 0 to 10000 output, while the other listed keys use 1000 to
		// 9000, which leaves margins at both ends.
		if(sensorKey.equalsIgnoreCase("pre")){
			returnval = 10000;
		}
		else if(sensorKey.equalsIgnoreCase("lig")){
			returnval = 9000;
		}
		else if(sensorKey.equalsIgnoreCase("amb_tem")){
			returnval = 9000;
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			returnval = 9000;
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
			returnval = 9000;
		}
		else if(sensorKey.equalsIgnoreCase("hum")){
			returnval = 9000;
		}
		else if(sensorKey.equalsIgnoreCase("mag_mag")){
			returnval = 9000;
		}
		return returnval;
	}

	/*
	 * The minimum value for scaling to
	 */
	public static int getOutputMin(String sensorKey){
		int returnval = 0;
		if(sensorKey.equalsIgnoreCase("pre")){
			returnval = 0000;
		}
		else if(sensorKey.equalsIgnoreCase("lig")){
			returnval = 1000;
		}
		else if(sensorKey.equalsIgnoreCase("amb_tem")){
			returnval = 1000;
		}
		else if(sensorKey.equalsIgnoreCase("bat_tem")){
			returnval = 1000;
		}
		else if(sensorKey.equalsIgnoreCase("acc_mag")){
			returnval = 1000;
		}
		else if(sensorKey.equalsIgnoreCase("hum")){
			returnval = 1000;
		}
		else if(sensorKey.equalsIgnoreCase("mag_mag")){
			returnval = 1000;
		}
		return returnval;
	}

	
}
