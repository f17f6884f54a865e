package com.pelromex.babytracker_android.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Like TransparentProgressDialog, with a line of text under the spinning image that the owner
 * sets through showMsg while the UI stays locked.
 */
public class MessageProgressDialog extends Dialog {
    static final XLogger log = XLoggerFactory.getXLogger(MessageProgressDialog.class);

    private final ImageView iv;
    private final TextView msgView;

    public MessageProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(wlmp);
        }
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        layout.addView(iv, params);
        msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        msgView.setGravity(Gravity.CENTER);
        // Hidden until a message is set.
        msgView.setVisibility(View.GONE);
        layout.addView(msgView, params);
        addContentView(layout, params);
    }

    /**
     * Sets the line under the spinner; a null or empty message hides it. The dialog is not shown
     * by this call.
     */
    public void showMsg(String msg) {
        log.entry("showMsg");
        if (msg == null || msg.length() == 0) {
            msgView.setText("");
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setText(msg);
            msgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        log.entry("show");
        super.show();
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        iv.setAnimation(anim);
        iv.startAnimation(anim);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A message belongs to one lock; the next lock starts without it.
        showMsg(null);
    }
}
