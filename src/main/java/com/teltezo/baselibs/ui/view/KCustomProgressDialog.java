/*
 * Progress dialog that inflates a spinner layout with a message TextView. The static createDialog
 * factories build it and optionally set text, setMessage returns the dialog for chaining, and
 * display shows it unless it is already showing.
 */
package com.teltezo.baselibs.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltezo.baselibs.R;

/**
 * 转圈加提示文字的进度对话框
 */
public class KCustomProgressDialog extends Dialog {

    private TextView mMessage;

    public KCustomProgressDialog(Context context) {
        this(context, R.style.TeltezoCustomProgressDialog);
    }

    /**
     * The message view is looked up before setContentView so setMessage works straight after
     * construction. Touches outside the dialog do not dismiss it.
     */
    public KCustomProgressDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.teltezo_view_custom_progress_dialog, null);
        mMessage = (TextView) view.findViewById(R.id.teltezo_custom_progress_dialog_message);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    public static KCustomProgressDialog createDialog(Context context) {
        return new KCustomProgressDialog(context);
    }

    public static KCustomProgressDialog createDialog(Context context, String message) {
        return createDialog(context).setMessage(message);
    }

    /**
     * 设置提示文字，为空时隐藏文字
     */
    public KCustomProgressDialog setMessage(String message) {
        mMessage.setText(message);
        // Null and empty are treated alike: the text is still set, and the view is collapsed with
        // GONE so no blank space remains.
        mMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 未显示时显示
     */
    public void display() {
        if (!isShowing()) {
            show();
        }
    }
}
