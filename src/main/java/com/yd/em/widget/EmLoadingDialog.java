package com.yd.em.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinner shown over the screen while the first data loads; back cancels it.
 */
public class EmLoadingDialog extends Dialog {

    public EmLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // Drops the default dialog background so only the spinner shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside do not dismiss it; back still cancels it, as Dialog does by default.
        setCanceledOnTouchOutside(false);
    }
}
