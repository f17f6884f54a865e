/*
 * Builds its whole look in the constructor. The window gets a transparent background, no dimming
 * and horizontal centring, and a vertical LinearLayout holding the image is added as content.
 * show() then starts a fresh endless rotation on the image each time the dialog appears, and the
 * caller must dismiss it.
 */
package com.pelromex.babytracker_android.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Borderless, non-cancelable dialog that shows one image spinning in the middle of the screen,
 * used while the UI is locked.
 */
public class TransparentProgressDialog extends Dialog {
    static final XLogger log = XLoggerFactory.getXLogger(TransparentProgressDialog.class);

    private final ImageView iv;
    // Holds the image; subclasses add their views under it.
    protected final LinearLayout layout;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        // A window feature must be requested before any content is added, which is why the layout
        // is attached last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Without dimming, the screen behind stays fully visible under the spinner.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(wlmp);
        }
        setTitle(null);
        // The back key must not close it: only the owner's unlock dismisses it.
        setCancelable(false);
        // No cancel listener is kept, so nothing runs on cancel.
        setOnCancelListener(null);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        layout.addView(iv, params);
        addContentView(layout, params);
    }

    @Override
    public void show() {
        log.entry("show");
        super.show();
        // One turn every 3 s, without end, until dismissed.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        iv.setAnimation(anim);
        iv.startAnimation(anim);
    }
}
