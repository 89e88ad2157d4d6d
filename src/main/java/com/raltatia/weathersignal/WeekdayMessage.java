/*
 * On Fridays, Mondays and Wednesdays, returns a random message from a small list for that day; on
 * every other day it returns an empty string.
 */
package com.raltatia.weathersignal;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Comment on what day of the week it is.
 */
final class WeekdayMessage implements MessageProvider {
    @Override
    public final String getMessage() {
        String funMessage = "";
        // Locale.US keeps the day name in English, so the comparisons below work whatever language
        // the device uses.
        String day = new SimpleDateFormat("EEEE", Locale.US).format(Calendar
                .getInstance().getTime());

        // The three tests are separate ifs, but a day name matches at most one of them, so at most
        // one assignment happens.
        if (day.equalsIgnoreCase("Friday")) {
            String[] funMessageArray = {
                    "It's Friday, Friday, gotta get down on Friday.",
                    "I don't care if Monday's blue ... It's Friday I'm in love.",
                    "Just a little longer, the weekend is almost here.",
                    "Atmos <3 Fridays."};
            funMessage = funMessageArray[new Random()
                    .nextInt(funMessageArray.length)];
        }

        if (day.equalsIgnoreCase("Monday")) {
            // The local Time object is built only on Mondays, for the year suffix in one message.
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            // substring(2, 4) takes the last two digits of a four-digit year.
            String[] funMessageArray = {
                    "Tell me why do I hate Mondays?",
                    "Blue Monday "
                            + String.valueOf(today.year).substring(2, 4),
                    "Noooooooooo! It's Monday.", "Mondays suck"};
            funMessage = funMessageArray[new Random()
                    .nextInt(funMessageArray.length)];
        }

        // Wednesday chooses from three messages, each equally likely.
        if (day.equalsIgnoreCase("Wednesday")) {
            String[] funMessageArray = {"I've got the midweek blues",
                    "Halfway through the week.",
                    "Wednesday. Neither here nor there."};
            funMessage = funMessageArray[new Random()
                    .nextInt(funMessageArray.length)];
        }

        return funMessage;
    }

}
