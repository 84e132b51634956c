/*
 * Keeps the Context given to initConfig and a loading dialog built from it on first show, so
 * initConfig must run before showLoadingDialog; it also passes the application Context to
 * MainThreadCallback and ScreenUtils.
 */
package com.yd.em;

import android.content.Context;

import com.yd.em.util.ScreenUtils;
import com.yd.em.net.MainThreadCallback;
import com.yd.em.widget.EmLoadingDialog;

public class BaseDelegate {

    private Context context;

    private EmLoadingDialog emLoadingDialog;

    public void initConfig(Context context) {
        this.context = context;

        MainThreadCallback.initContext(context.getApplicationContext());

        ScreenUtils.init(context.getApplicationContext());
    }

    public void showLoadingDialog() {
        if (emLoadingDialog == null) {
            emLoadingDialog = new EmLoadingDialog(context);
        }
        if (!emLoadingDialog.isShowing()) {
            emLoadingDialog.show();
        }
    }

    /**
     * Any exception thrown while dismissing is caught and dropped, so callers may call this in any
     * dialog state.
     */
    public void dismissLoadingDialog() {
        try {
            if (emLoadingDialog != null && emLoadingDialog.isShowing()) {
                emLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
