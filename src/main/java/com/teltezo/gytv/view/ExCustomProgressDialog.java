/*
 * Wraps a custom progress layout in a dialog, giving callers a loading popup with one optional
 * line of text. The layout is inflated and its message view looked up at construction. setMessage
 * returns the dialog so calls can chain, as createDialog(context, info) does.
 */
package com.teltezo.gytv.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltezo.gytv.R;

public class ExCustomProgressDialog extends Dialog {

	private TextView tvMsg;

	public ExCustomProgressDialog(Context context) {
		super(context);
		init(context);
	}

	public ExCustomProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		// Inflated with no parent, so the layout file's root layout params are not applied before
		// setContentView takes the view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.ex_layout_customprogressdialog, null);

		tvMsg = (TextView) view.findViewById(R.id.id_tv_loadingmsg);

		setContentView(view);
	}

	public static ExCustomProgressDialog createDialog(Context context, String info) {
		return createDialog(context).setMessage(info);
	}

	/**
	 * 创建使用 CustomProgressDialog 样式的进度对话框
	 */
	public static ExCustomProgressDialog createDialog(Context context) {
		ExCustomProgressDialog customProgressDialog = new ExCustomProgressDialog(context,
				R.style.CustomProgressDialog);
		return customProgressDialog;
	}

	/**
	 * 设置提示消息文字
	 */
	public ExCustomProgressDialog setMessage(String strMessage) {
		// If the layout has no message view, the text is dropped and the dialog still shows.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
