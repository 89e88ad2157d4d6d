/*
 * Captures the dashboard view as a JPEG and shares it. The pending hideRunnable is cancelled
 * during the capture and posted again for 20 s afterwards, even when the write fails. The image
 * goes to a WeatherSignal folder on external storage and overwrites the previous screenshot.
 * withText picks either a direct chooser with a fixed message or a SharingHelper with a text for
 * each channel.
 */
package com.raltatia.weathersignal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

final class ShareScreenshotClickListener implements View.OnClickListener {
    final AtmosLayout layout;
    private final boolean withText;

    ShareScreenshotClickListener(AtmosLayout layout, boolean withText) {
        this.layout = layout;
        this.withText = withText;
    }

    @Override
    public final void onClick(View view) {
        // Keeps the hideRunnable from firing while the screenshot is taken and shared.
        layout.handler.removeCallbacks(layout.hideRunnable);
        // The share button is left out of the screenshot and shown again afterwards.
        AtmosLayout.shareButton.setVisibility(View.INVISIBLE);
        // createBitmap throws if the view has zero width or height, so the dashboard must already
        // be laid out.
        Bitmap btm = Bitmap.createBitmap(this.layout.dashboardView.getWidth(), this.layout.dashboardView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(btm);
        // Fills the canvas with an opaque colour first, since JPEG keeps no transparency.
        cnv.drawColor(0xFFC1D9E5);
        // The view is drawn with a temporary background and then set back to transparent, so only
        // the image has that background.
        this.layout.dashboardView.setBackgroundResource(R.drawable.bg_simple);
        this.layout.dashboardView.draw(cnv);
        this.layout.dashboardView.setBackgroundColor(Color.TRANSPARENT);
        AtmosLayout.shareButton.setVisibility(View.VISIBLE);
        File cacheDirFile = new File(Environment.getExternalStorageDirectory() + "/" + "WeatherSignal");
        // The mkdirs result is not checked; if the folder is missing, the write below fails and is
        // handled there.
        cacheDirFile.mkdirs();
        // The fixed name means each share replaces the previous file.
        File curFile = new File(cacheDirFile, "WeatherSignal_dashboard.jpg");

        // A write failure is logged and told in a toast, and nothing is shared.
        try (FileOutputStream out = new FileOutputStream(curFile)) {
            btm.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.layout.context, "Could not save the screenshot", Toast.LENGTH_LONG).show();
            // Reposts the hideRunnable so the screen still goes back after a failed write.
            this.layout.handler.postDelayed(this.layout.hideRunnable, 20000L);
            return;
        }

        if (withText) {
            // SharingHelper builds the base intent; its type and text are then set here, and the
            // file is attached as the stream.
            Intent shareIntent = SharingHelper.createShareIntent("twitter", "subject", "text", this.layout.context);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra("android.intent.extra.TEXT", "Atmos lives in @SkyStation http://short.example/app and this is what he\'s saying:");
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(curFile));
            this.layout.context.startActivity(Intent.createChooser(shareIntent, "Share using"));
        } else {
            SharingHelper sharingHelper = new SharingHelper("My @SkyStation dash! Join me in the biggest #weather #crowdsourcing project https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidtwitter",
                    "My phone is now a weather station! Get WeatherSignal to help build crowdsourced weather maps https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidfacebook",
                    "Check out WeatherSignal on Android: turns your phone into a mobile weather station. https://play.google.com/store/apps/details?id=com.raltatia.weathersignal&referrer=androidemail http://www.app-site.example", "It can\'t make the sunshine, but...", this.layout.context, curFile, "opensignaltab0");
            // The three texts, the caption and the file go to the SharingHelper, and share then
            // starts the sharing.
            sharingHelper.share(this.layout.context);
        }

        // Gives 20 s before the hideRunnable runs again once sharing has started.
        this.layout.handler.postDelayed(this.layout.hideRunnable, 20000L);
    }
}
