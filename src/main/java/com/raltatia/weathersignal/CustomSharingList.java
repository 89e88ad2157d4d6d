package com.raltatia.weathersignal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Lists the installed apps that take ACTION_SEND and sends the share details, which SharingHelper
 * puts into the static fields before starting this activity, to the app picked. Twitter gets the
 * title text, Facebook the subject text, every other app the subject copy under the heading as
 * subject; the image goes along when there is one.
 */
public class CustomSharingList extends Activity {

    private static String subject = "";
    private static String subjectCopy = "";
    private static String imagePath = "";
    private static String heading = "";
    private static String title = "";
    private static File attachment;

    private AppListAdapter adapter;

    public static void setSubject(String value) {
        subject = value;
    }

    public static void setSubjectCopy(String value) {
        subjectCopy = value;
    }

    public static void setImagePath(String value) {
        imagePath = value;
    }

    public static void setHeading(String value) {
        heading = value;
    }

    public static void setTitle(String value) {
        title = value;
    }

    public static void setAttachment(File value) {
        attachment = value;
    }

    /** The image to send: imagePath when given, else the attachment; null when neither exists. */
    static File getImageFile() {
        File image = (imagePath != null && imagePath.length() > 0) ? new File(imagePath) : attachment;
        if (image != null && image.exists()) {
            return image;
        }
        return null;
    }

    /** The share intent type, image when there is an image to send. */
    static String getShareType() {
        return getImageFile() != null ? "image/jpeg" : "text/plain";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final float density = getResources().getDisplayMetrics().density;
        final int pad = Math.round(12 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView headingView = new TextView(this);
        headingView.setTextSize(20);
        headingView.setText(heading);
        headingView.setPadding(0, 0, 0, pad);
        root.addView(headingView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        PackageManager pm = getPackageManager();
        Intent query = new Intent(Intent.ACTION_SEND);
        query.setType(getShareType());
        List<ResolveInfo> targets = pm.queryIntentActivities(query, 0);
        adapter = new AppListAdapter(this, pm, targets);

        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(adapter.getItem(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button rate = new Button(this);
        rate.setText(R.string.rate_now);
        rate.setOnClickListener(new RateAppClickListener(this));
        root.addView(rate, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** Sends the share details to the activity picked, then closes the list. */
    final void share(ResolveInfo target) {
        String packageName = target.activityInfo.packageName;
        String name = packageName.toLowerCase();
        String text;
        if (name.contains("twitter")) {
            text = title;
        } else if (name.contains("facebook")) {
            text = subject;
        } else {
            text = subjectCopy;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClassName(packageName, target.activityInfo.name);
        send.setType(getShareType());
        send.putExtra(Intent.EXTRA_SUBJECT, heading);
        send.putExtra(Intent.EXTRA_TEXT, text);
        File image = getImageFile();
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        }
        startActivity(send);
        finish();
    }
}
