/*
 * Builds and shows alert dialogs as fragments: message boxes, OK/cancel confirms, text input and
 * item choice. build creates the fragment with its activity, tag id and listener, and the chained
 * setters fill an AlertDialog.Builder and choose the dialog type. show adds the fragment, and
 * onCreateDialog then adds the buttons and creates the dialog. onClick maps each button or item
 * click to one listener call, and passes back the tag id and user object so that one listener can
 * serve many dialogs.
 */
package com.teltezo.comm.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.comm.ULogger;

/*
 * 弹出提示框
 * 
 * 可输入文字，可选则列表，可自定义用户的界面
 * 
 */
public class KPopupDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Every instance is added under this same tag.
	 */
	public final static String		FRAG_TAG	= "kpopup.dialog";

	public static void msgBox(KBaseActivity activity, String title, CharSequence message)
	{
		// Tag id 0 and no listener, so clicks only close the box; it has no buttons unless setOK
		// or setCancel is called.
		build(activity, 0, null).setTitle(title).setMessage(message).show();
	}

	public static KPopupDialog build(KBaseActivity activity, int tagId, OnPopupDlgListener listener)
	{
		KPopupDialog dialog = new KPopupDialog();
		// MSGBOX is the starting type; the last of setMessage, setConfirm, setInputHint or
		// setItems to be called decides the final type.
		dialog.mDlgType = DlgType.MSGBOX;
		dialog.mActivity = activity;
		dialog.mTagID = tagId;
		dialog.mListener = listener;
		dialog.mBuilder = new AlertDialog.Builder(dialog.mActivity);
		return dialog;
	}

	private enum DlgType
	{
		MSGBOX, CONFIRM, INPUT, CHOICE, CUSTOM
	};

	private DlgType						mDlgType;
	private KBaseActivity				mActivity;
	private int							mTagID;
	private OnPopupDlgListener			mListener	= null;
	private AlertDialog.Builder			mBuilder;
	private boolean						mHasOK		= false;
	private boolean						mHasCancel	= false;
	private Object						mUserObj;
	private View						mContentView;

	/**
	 * 注册显示后的结果事件，包括OK和cancel
	 * 
	 */
	public interface OnPopupDlgListener
	{
		/**
		 * 确认按钮或选项的点击事件
		 * 
		 * @param id
		 *            - 用于标识不同的输入请求
		 * @param opt
		 *            - 输入类型或选项索引
		 *            <ul>
		 *            <li>CONFIRM: Boolean对象</li>
		 *            <li>INPUT: String对象</li>
		 *            <li>CHOICE: int类型的选项序号</li>
		 *            <li>MSGBOX: int类型的BUTTON_POSITIVE</li>
		 *            </ul>
		 * @param userObj
		 *            - 用户自定义对象
		 */
		public void onPopupDlgOK(int id, Object opt, Object userObj);

		/**
		 * 取消按钮点击
		 * 
		 * @param id
		 *            - 用于标识不同的输入请求
		 */
		public void onPopupDlgCancel(int id, Object userObj);
	}

	public KPopupDialog setUserObject(Object obj)
	{
		mUserObj = obj;
		return this;
	}

	public KPopupDialog setTitle(CharSequence title)
	{
		mBuilder.setTitle(title);
		return this;
	}

	public KPopupDialog setMessage(CharSequence message)
	{
		mDlgType = DlgType.MSGBOX;
		mBuilder.setMessage(message);
		return this;
	}

	public KPopupDialog setConfirm(CharSequence message)
	{
		mDlgType = DlgType.CONFIRM;
		mBuilder.setMessage(message);
		return this;
	}

	public KPopupDialog setInputHint(CharSequence hint)
	{
		mDlgType = DlgType.INPUT;
		EditText content = new EditText(mActivity);
		if (hint != null) content.setHint(hint);
		// The EditText is kept in mContentView so that onClick can read the typed text when OK is
		// pressed.
		mBuilder.setView(mContentView = content);
		return this;
	}

	public KPopupDialog setItems(CharSequence[] items)
	{
		mDlgType = DlgType.CHOICE;
		// The fragment itself handles item clicks, so onClick gets the item index as which.
		mBuilder.setItems(items, this);
		return this;
	}

	/**
	 * Sets a custom view but leaves the dialog type unchanged.
	 */
	public KPopupDialog setView(View contentView)
	{
		mBuilder.setView(mContentView = contentView);
		return this;
	}

	public KPopupDialog setOK()
	{
		mHasOK = true;
		return this;
	}

	public KPopupDialog setCancel()
	{
		mHasCancel = true;
		return this;
	}

	public void show()
	{
		try
		{
			// 显示dialog
			FragmentManager fmgr = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fmgr.beginTransaction();
			ft.add(this, FRAG_TAG);
			// Any exception from the commit is dropped, so in that case the dialog simply does not
			// appear.
			ft.commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fields such as mActivity and mBuilder are not saved in a Bundle, so a fragment recreated by
	 * the system lacks them and is closed.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (mBuilder == null)
		{
			dismissAllowingStateLoss();
			return super.onCreateDialog(savedInstanceState);
		}
		// 设置按钮
		if (mHasOK || mDlgType == DlgType.CONFIRM || mDlgType == DlgType.INPUT)
		{
			// Confirm and input dialogs always get OK; a message box or list gets it only after
			// setOK.
			mBuilder.setPositiveButton(Html.fromHtml("<b><i>" + getString(android.R.string.ok)
					+ "<i><b>"), this);
		}
		// Every type except MSGBOX gets Cancel; for example, a list made with setItems always
		// shows Cancel.
		if (mHasCancel || mDlgType != DlgType.MSGBOX)
		{
			mBuilder.setNegativeButton(Html.fromHtml("<b><i>" + getString(android.R.string.cancel)
					+ "<i><b>"), this);
		}
		// 创建界面
		return mBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// 关闭对话框并解除依附的activity
			dismiss();
			// 调用监听器的事件
			if (mListener != null)
			{
				// BUTTON_NEGATIVE is the only "which" value treated as cancel; OK and list clicks
				// go to onPopupDlgOK.
				if (DialogInterface.BUTTON_NEGATIVE != which)
				{
					if (mDlgType == DlgType.CONFIRM)
					{
						mListener.onPopupDlgOK(mTagID, Boolean.TRUE, mUserObj);
					}
					else if (mDlgType == DlgType.INPUT)
					{
						EditText input = (EditText) mContentView;
						mListener.onPopupDlgOK(mTagID, input.getEditableText().toString(), mUserObj);
					}
					else
					{
						// For a list this is the item index from 0 up; for a message box OK it is
						// BUTTON_POSITIVE, which is -1.
						mListener.onPopupDlgOK(mTagID, which, mUserObj);
					}
				}
				else
				{
					mListener.onPopupDlgCancel(mTagID, mUserObj);
				}
			}
		}
		catch (Exception ex)
		{
			// Errors from dismiss or from the listener are logged and not passed on.
			ULogger.e(ex.toString());
		}
	}
}
