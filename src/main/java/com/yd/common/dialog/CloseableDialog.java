/*
 * Puts the caller's view in a FrameLayout with a 24dp "×" label pinned to the top right corner,
 * which dismisses the dialog. The dialog's window background is made transparent, so only the
 * content and the label show.
 */
package com.yd.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yd.config.store.DeviceInfo;

/**
 * Shows an interstitial ad view in a dialog with a close button in its top right corner.
 */
public class CloseableDialog extends Dialog {

    public CloseableDialog(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(context);
        // A View can have only one parent, and addView throws on a view that is still attached, so
        // the content is detached from any earlier parent first.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        layout.addView(content);
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(0x99000000);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // dp2px reads the Context that DeviceInfo.init stored; at density 2.0, 24dp gives 48px.
        int size = DeviceInfo.dp2px(24.0F);
        layout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);
        // getWindow can return null, so the background is set only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
