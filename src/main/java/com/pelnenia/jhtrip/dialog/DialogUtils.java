/*
 * Builds and shows centered message dialogs from the dialog_message layout with DialogPlus, 40dp
 * side margins and a bordered background. Each method creates the dialog, then fills the close
 * button, message text, icon and action button found in the holder view, and finally shows it. The
 * button click first calls the caller's BtnListener, if any, and then dismisses the dialog.
 * showDialogSucc always uses the success icon, hides the close button and always dismisses.
 * showDialog lets the caller choose close-button visibility, icon text and whether the button
 * dismisses.
 */
package com.pelnenia.jhtrip.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.views.TntIconText;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class DialogUtils {

    /**
     * 显示一个成功的弹窗，内部已经有了Btn监听事件
     */
    public static void showDialogSucc(Context context, boolean canceledOnTouchOutside, String content, String btnMsg, final BtnListener btnListenner) {
        // The dialog is created before any view lookups, because getHolderView is only filled
        // after create.
        final DialogPlus dialogPlus = DialogPlus.newDialog(context)
                .setMargin(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0)
                .setContentHolder(new ViewHolder(R.layout.dialog_message))
                .setContentBackgroundResource(R.drawable.shape_dialog_border)
                .setGravity(Gravity.CENTER)
                .setCancelable(canceledOnTouchOutside)
                .create();
        // INVISIBLE, not GONE, keeps the close button's space in the layout so the content stays
        // aligned, while the user cannot tap it.
        dialogPlus.getHolderView().findViewById(R.id.dialog_close).setVisibility(View.INVISIBLE);
        ((TextView)dialogPlus.getHolderView().findViewById(R.id.dialog_msg)).setText(content);
        ((TntIconText)dialogPlus.getHolderView().findViewById(R.id.dialog_icon)).setIconText(context.getString(R.string.icon_succuss));
        Button btn = dialogPlus.getHolderView().findViewById(R.id.dialog_btn);
        btn.setText(btnMsg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only dismisses. The listener runs
                // before dismiss, so it still sees the dialog open.
                if (btnListenner != null) btnListenner.onBtn();
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }


    /**
     *  dialogCanceledOnTouchOutside：dialog触碰外部能否退出
     *  dialogCancelVisibility：弹窗的close按钮可见
     *  content：显示信息
     *  imgContent：content图片的text内容，传空则不显示
     *  btnMsg：Btn上显示的信息
     *  btnDismissOnTouch：btn触摸时会dismiss掉弹窗，传false则不会dismiss
     *  btnListenner：btn监听
     */
    public static void showDialog(Context context, boolean dialogCanceledOnTouchOutside, boolean dialogCancelVisibility, String content, String imgContent, String btnMsg, boolean btnDismissOnTouch, final BtnListener btnListenner) {
        final DialogPlus dialogPlus = DialogPlus.newDialog(context)
                .setMargin(SizeUtils.dp2px(40), 0, SizeUtils.dp2px(40), 0)
                .setContentHolder(new ViewHolder(R.layout.dialog_message))
                .setContentBackgroundResource(R.drawable.shape_dialog_border)
                .setGravity(Gravity.CENTER)
                .setCancelable(dialogCanceledOnTouchOutside)
                .create();
        // The close button only dismisses and never calls btnListenner, so the caller cannot tell
        // a close from a button click.
        if (dialogCancelVisibility) {
            dialogPlus.getHolderView().findViewById(R.id.dialog_close).setVisibility(View.VISIBLE);
            dialogPlus.getHolderView().findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPlus.dismiss();
                }
            });
        } else {
            dialogPlus.getHolderView().findViewById(R.id.dialog_close).setVisibility(View.INVISIBLE);
        }
        ((TextView)dialogPlus.getHolderView().findViewById(R.id.dialog_msg)).setText(content);
        // TextUtils.isEmpty treats both null and "" as empty; GONE then removes the icon's space
        // so the message moves up.
        if (TextUtils.isEmpty(imgContent)) {
            dialogPlus.getHolderView().findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        } else {
            dialogPlus.getHolderView().findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
            ((TntIconText)dialogPlus.getHolderView().findViewById(R.id.dialog_icon)).setIconText(imgContent);
        }
        Button btn = dialogPlus.getHolderView().findViewById(R.id.dialog_btn);
        btn.setText(btnMsg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnListenner != null) btnListenner.onBtn();
                // When btnDismissOnTouch is false the dialog stays open after the click; it then
                // closes only through the close button or by cancelling, when those are enabled.
                if (btnDismissOnTouch) dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /** Btn监听接口 */
    public interface BtnListener {
        /**
         * Called on the main thread from the button's click handler, before any dismissal.
         */
        void onBtn();
    }

    /** 自动dismiss弹窗的接口 */
    public interface AutoDismissListener {
        void onAutoDismiss();
    }
}
