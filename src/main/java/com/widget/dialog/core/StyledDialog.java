package com.widget.dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message and/or a content view, and up to three buttons in a row.
 * A button whose label is 0 is left out. The buttons' listeners do their own work and close the
 * dialog themselves (dismiss()); the dialog does not close on a click by itself.
 */
public class StyledDialog extends Dialog {

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout contentHolder;
    private final LinearLayout buttonBar;

    public StyledDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final float density = context.getResources().getDisplayMetrics().density;
        final int pad = Math.round(16 * density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setPadding(0, 0, 0, pad / 2);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        messageView.setTextSize(16);
        body.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentHolder = new LinearLayout(context);
        contentHolder.setOrientation(LinearLayout.VERTICAL);
        body.addView(contentHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(0, pad / 2, 0, 0);
        root.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Message and title are string resources (0 = none). cancelable decides whether Back and a
     * touch outside close the dialog; cancelListener (may be null) hears that. Each of the three
     * buttons is a label resource (0 = no button) with its click listener.
     */
    public void setup(int messageRes, int titleRes, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,
            int button1Res, View.OnClickListener button1Listener,
            int button2Res, View.OnClickListener button2Listener,
            int button3Res, View.OnClickListener button3Listener) {
        setupWithView(false, messageRes, titleRes, cancelable, cancelListener, null,
                button1Res, button1Listener, button2Res, button2Listener, button3Res, button3Listener);
    }

    /**
     * As setup, with a content view. replaceMessage true puts the view in the message's place
     * (the message is hidden); false puts it below the message.
     */
    public void setupWithView(boolean replaceMessage, int messageRes, int titleRes,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener, View content,
            int button1Res, View.OnClickListener button1Listener,
            int button2Res, View.OnClickListener button2Listener,
            int button3Res, View.OnClickListener button3Listener) {
        if (titleRes != 0) {
            titleView.setText(titleRes);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (messageRes != 0 && !(replaceMessage && content != null)) {
            messageView.setText(messageRes);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        contentHolder.removeAllViews();
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            contentHolder.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setOnCancelListener(cancelListener);

        buttonBar.removeAllViews();
        addButton(button1Res, button1Listener);
        addButton(button2Res, button2Listener);
        addButton(button3Res, button3Listener);
        buttonBar.setVisibility(buttonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addButton(int labelRes, View.OnClickListener listener) {
        if (labelRes == 0) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(labelRes);
        button.setOnClickListener(listener);
        buttonBar.addView(button, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
}
