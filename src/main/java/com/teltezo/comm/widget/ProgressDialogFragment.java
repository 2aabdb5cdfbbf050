/*
 * Wraps a ProgressDialog in a DialogFragment so the fragment manager shows and hides it. build
 * stores the activity and an optional cancel listener. Title and message can be set before or
 * after show: they are stored for onCreateDialog and, once the dialog exists, also applied to it
 * at once. If a listener is given, the back key closes the dialog and calls it.
 */
package com.teltezo.comm.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.teltezo.activity.KBaseActivity;

/**
 * 用fragment对progressdialog进行封装
 * 
 */
public class ProgressDialogFragment extends DialogFragment
{
	private KBaseActivity						mActivity;
	private ProgressDialog						mDialog;
	/**
	 * Called when the back key closes the dialog; null means the back-key handler is not
	 * installed.
	 */
	private DialogInterface.OnCancelListener	mListener	= null;
	private CharSequence						mTitle;
	private CharSequence						mMessage;

	/**
	 * 创建实例
	 * 
	 * @param activity
	 * @param listener
	 *            - 窗口销毁动作【可空】
	 * @return
	 */
	public static ProgressDialogFragment build(KBaseActivity activity,
			DialogInterface.OnCancelListener listener)
	{
		ProgressDialogFragment pdf = new ProgressDialogFragment();
		pdf.mActivity = activity;
		pdf.mListener = listener;
		return pdf;
	}

	public ProgressDialogFragment setTitle(CharSequence title)
	{
		// A null title is ignored, so an earlier title stays.
		if (title != null)
		{
			mTitle = title;
			if (mDialog != null) mDialog.setTitle(title);
		}
		return this;
	}

	public ProgressDialogFragment setMessage(CharSequence msg)
	{
		if (msg != null)
		{
			mMessage = msg;
			if (mDialog != null) mDialog.setMessage(msg);
		}
		return this;
	}

	public boolean isShowing()
	{
		// Stays false until the fragment has created its dialog.
		return mDialog != null ? mDialog.isShowing() : false;
	}

	public void show()
	{
		try
		{
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			// Added with no tag, so the caller must keep this instance in order to find or close
			// it.
			ft.add(this, null);
			ft.commit();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Built from the stored title and message, since setters called before show had no dialog
		// to update.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setTitle(mTitle);
		mDialog.setMessage(mMessage);
		mDialog.setIndeterminate(false);

		if (mListener != null)
		{
			mDialog.setOnKeyListener(new ProgressDialog.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					boolean keyRet = false;
	                // Only the back key is handled; other keys return false and get default
	                // handling.
	                if (keyCode == KeyEvent.KEYCODE_BACK)
	                {
						try
						{
							mDialog.dismiss();
						}
						catch (Exception e)
						{
						}
						// The listener is called even if dismiss threw, and returning true stops
						// the default back handling.
						mListener.onCancel(dialog);
						keyRet = true;
	                }
	                return keyRet;
				}
			});
		}

		return mDialog;
	}
}
