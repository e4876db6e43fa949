/*
 * Shows and dismisses a modal loading dialog that displays a message, built from the
 * dialog_loading layout in the CustomDialog style. The dialog that was shown last is kept in a
 * static field, and closeLoading cancels that one. If no dialog has been shown yet, closeLoading
 * does nothing.
 */
package com.lorvitor.uniplugin.wmarkcamera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitor.uniplugin.wmarkcamera.R;

public class LoadingDialog {
    /**
     * Holds the most recently shown dialog. It is not cleared after cancel, so the reference stays
     * until the next show.
     */
    private static Dialog mLoadingDialog;

    /**
     * 显示加载框
     *
     * @param context    上下文
     * @param msg        提示语
     * @param cancelable 是否可以取消加载框
     * @return 加载框对象
     */
    public static Dialog showDialogLoading(Activity context, String msg, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView dialog_loading_text = view.findViewById(R.id.id_tv_loading_dialog_text);
        dialog_loading_text.setText(msg);
        mLoadingDialog = new Dialog(context, R.style.CustomDialog);
        mLoadingDialog.setCancelable(cancelable);
        // One flag controls both the back key and taps outside the dialog.
        mLoadingDialog.setCanceledOnTouchOutside(cancelable);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static void closeLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }

}
