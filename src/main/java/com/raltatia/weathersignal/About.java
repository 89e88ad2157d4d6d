/*
 * Shows the about screen and sets its privacy text so that the web address inside it becomes a
 * tappable link.
 */
package com.raltatia.weathersignal;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class About extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView text;
        text = (TextView)findViewById(R.id.privacy);
        SpannableString linkedText = new SpannableString("WeatherSignal is about sharing, but we take pesonal information seriously, which is why we anonymise readings on the device before sending. Read more our full privacy policy here: http://forecast-app.example/about/tos/");
        // Linkify only marks the address with a span; the link movement method is what lets a tap
        // on that span open it.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // The spans are added to the SpannableString before setText, so the TextView receives text
        // that already carries the link.
        Linkify.addLinks(linkedText, Linkify.WEB_URLS);
        text.setText(linkedText);

    }


    
}
