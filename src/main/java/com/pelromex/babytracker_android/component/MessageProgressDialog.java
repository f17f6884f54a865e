/*
 * Builds on TransparentProgressDialog by appending a hidden TextView to the inherited layout and
 * dimming the window behind it. showMsg switches that line between hidden and visible with text.
 * dismiss clears the line after closing, so each showing starts without a message unless showMsg
 * is called again.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Like TransparentProgressDialog, with a line of text under the spinning image that the owner
 * sets through showMsg while the UI stays locked.
 */
public class MessageProgressDialog extends TransparentProgressDialog {
    static final XLogger log = XLoggerFactory.getXLogger(MessageProgressDialog.class);

    private final TextView msgView;

    public MessageProgressDialog(Context context, int resourceIdOfImage) {
        super(context, resourceIdOfImage);
        // The screen behind is dimmed, so the white message stays readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        msgView.setGravity(Gravity.CENTER);
        // Hidden until a message is set.
        msgView.setVisibility(View.GONE);
        // layout is the inherited container; adding the text view last places it after the views
        // already in it.
        layout.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the line under the spinner; a null or empty message hides it. The dialog is not shown
     * by this call.
     */
    public void showMsg(String msg) {
        log.entry("showMsg");
        // GONE rather than INVISIBLE, so a hidden line takes no space under the spinner; an empty
        // string counts as no message.
        if (msg == null || msg.length() == 0) {
            msgView.setText("");
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setText(msg);
            msgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A message belongs to one lock; the next lock starts without it.
        showMsg(null);
    }
}
