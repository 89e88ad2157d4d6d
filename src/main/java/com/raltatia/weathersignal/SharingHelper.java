/*
 * Prepares a share of text and an optional attached file. It can also look up an installed app
 * that handles plain-text sends. An instance holds the share fields, and share() copies them into
 * CustomSharingList's static setters before that activity is started. createShareIntent builds an
 * ACTION_SEND intent pinned to the first installed handler whose name matches, and
 * isTwitterAvailable is a yes-or-no wrapper around it.
 */
package com.raltatia.weathersignal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.List;

public final class SharingHelper {
    private File attachment;
    private Context context;
    private String fileName;
    /**
     * This dialog is created only when showProgress is set, so it can be null when share() tries
     * to dismiss it.
     */
    private ProgressDialog progressDialog;
    private boolean progressShowing;
    private boolean sendImage;
    private String subject;
    private String subjectCopy;
    private String title;
    public static String shareTitlePrefix = "";
    public static String shareTextPrefix = "";
    private String heading = "My signal test results (osmtest)";
    private String imagePath = "";
    private String body = "this will also post an image of your test";
    private boolean showProgress = false;

    /**
     * The defaults assigned first are all overwritten by the arguments before the constructor
     * returns.
     */
    public SharingHelper(final String title, final String subject, final String body, final String heading, final Context context, final File attachment, final String fileName) {
        this.subject = "";
        this.progressShowing = false;
        this.sendImage = false;
        this.fileName = "northwind";
        this.title = "";
        this.subjectCopy = "";
        this.context = context;
        this.attachment = attachment;
        this.title = title;
        // subjectCopy is the text for apps other than Twitter and Facebook: the email body.
        this.subjectCopy = body;
        this.subject = subject;
        this.heading = heading;
        this.body = body;
        this.fileName = fileName;
    }

    /**
     * Returns true when createShareIntent finds a plain-text send handler whose package or
     * activity name contains "twitter". The subject and text passed in are only placeholders for
     * that lookup.
     */
    public static boolean isTwitterAvailable(final Context context) {
        if (createShareIntent("twitter", "subject", "text", context) != null) {
            return true;
        }
        return false;
    }

    /**
     * Queries every activity that accepts ACTION_SEND with "text/plain". It lowercases each
     * handler's package name and activity class name and checks whether either contains name. The
     * first match gets the subject and text extras and is set as the target package. Because name
     * itself is not lowercased, it must be given in lowercase to match. If nothing matches, or no
     * handler exists, the result is null.
     */
    public static Intent createShareIntent(final String name, final String shareSubject, final String shareBody, final Context context) {
        final Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        System.out.println("resinfo: " + resInfos);
        boolean found = false;
        if (!resInfos.isEmpty()) {
            for (final ResolveInfo resInfo : resInfos) {
                if (resInfo.activityInfo.packageName.toLowerCase().contains(name) || resInfo.activityInfo.name.toLowerCase().contains(name)) {
                    shareIntent.putExtra("android.intent.extra.SUBJECT", shareSubject);
                    shareIntent.putExtra("android.intent.extra.TEXT", shareBody);
                    shareIntent.setPackage(resInfo.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return null;
        }
        return shareIntent;
    }

    /**
     * The context passed here replaces the one from the constructor. Every field is pushed into
     * CustomSharingList's static setters before startActivity, so the started screen can read
     * them.
     */
    public final void share(final Context context) {
        this.context = context;
        CustomSharingList.setSubject(this.subject);
        CustomSharingList.setSubjectCopy(this.subjectCopy);
        CustomSharingList.setImagePath(this.imagePath);
        CustomSharingList.setHeading(this.heading);
        CustomSharingList.setTitle(this.title);
        CustomSharingList.setAttachment(this.attachment);
        // When showProgress is set, this only shows a ProgressDialog and returns without starting
        // the sharing screen.
        if (this.showProgress) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.show();
            this.progressShowing = true;
            return;
        }
        this.progressShowing = false;
        // Any failure while dismissing is ignored, including a NullPointerException when no dialog
        // was ever created.
        try {
            this.progressDialog.dismiss();
        } catch (final Exception e) {
        }
        this.context.startActivity(new Intent(this.context, CustomSharingList.class));
    }
}
