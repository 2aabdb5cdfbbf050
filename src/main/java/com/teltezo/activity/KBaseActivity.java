/*
 * Base activity for the app's screens; it tracks which instance is in the foreground, forwards
 * user interaction to one global listener and keeps one progress dialog per activity. onResume
 * raises the static foreground count and records itself as active. onPause clears that record if
 * it is still its own, dismisses the dialog and lowers the count, so getActive returns null once
 * the count drops to zero. The StatService pause and resume calls follow the same pair when
 * baiduEnabled is set.
 */
package com.teltezo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.widget.ProgressDialogFragment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 基类
 * 
 */
public abstract class KBaseActivity extends FragmentActivity
{
	/**
	 * 用户交互监听　
	 * 
	 */
	public static interface OnUserInteractionListener
	{
		void onUserInteraction();
	}
	
	/**
	 * 处于前台的Activity数目
	 * 
	 */
	public static AtomicInteger activities = new AtomicInteger(0);
	
	/**
	 * 启用百度统计
	 * 
	 */
	public static boolean baiduEnabled = true;
	
	/**
	 * 正在交互的activity
	 * 
	 */
	private static AtomicReference<KBaseActivity> mActived = new AtomicReference<KBaseActivity>(null);
	/**
	 * 取得正在交互的activity
	 * 
	 * @return
	 */
	public static KBaseActivity getActive() {return (activities.get() > 0 ? mActived.get() : null);}
	
	/**
	 * 用户交互监听器
	 * 
	 */
	private static OnUserInteractionListener mOnUserInteractionListener = null;
	/**
	 * Only one listener is kept; a later call replaces it and null removes it.
	 */
	public static void setOnUserInteractionListener(OnUserInteractionListener lisntener) { mOnUserInteractionListener = lisntener; }
	
	/**
	 * Activity 结果回调函数
	 * 
	 */
	public static interface OnActivityResultListener
	{
		boolean onActivityResult(int requestCode, int resultCode, Intent data);
	};
	
	/**
	 * 等待对话框中
	 * 
	 */
	protected ProgressDialogFragment mProgressdlg;
	
	/**
	 * Activity处于暂停状态
	 * 
	 */
	private boolean mPaused = false;
	/**
	 * True from onPause until the next onResume; it is set after super.onPause and cleared after
	 * super.onResume.
	 */
	protected boolean isPaused() { return mPaused; }
	
	/**
	 * Activity 结果回调
	 * 
	 */
	protected OnActivityResultListener mARListener = null;
	
	
	
	/**
	 * 取得输入框的值
	 * 
	 * @param resid
	 * @return
	 */
	protected String getEditText(int resid)
	{
		EditText edit = (EditText)findViewById(resid);
		// Returns the trimmed text, or an empty string when no view has that id.
		return edit != null ? edit.getText().toString().trim() : "";
	}
	
	/**
	 * 设置输入框的值
	 * 
	 * @param resid
	 * @param text
	 */
	protected void setEditText(int resid, CharSequence text)
	{
		EditText edit = (EditText)findViewById(resid);
		if (edit != null) edit.setText(text);
	}

	
	/**
	 * 设置Activity result listener
	 * 
	 * @param listener
	 */
	public void setActivityResultListener(OnActivityResultListener listener)
	{
		mARListener = listener;
	}

	
	/**
	 * 显示或消隐进度对话框
	 * 
	 * @param show 显示还是消隐？
	 */
	public void showProgressDlg(boolean show,
							 	CharSequence title,
							 	CharSequence msg)
	{
		showProgressDlg(show, title, msg, null);
	}
	/**
	 * 显示或消隐进度对话框
	 * 
	 * @param show 显示还是消隐？
	 */
	public void showProgressDlg(boolean show,
							 	CharSequence title,
							 	CharSequence msg,
							 	DialogInterface.OnCancelListener cancel)
	{
		// Showing reuses an existing dialog and updates only a non-null title or message. The
		// first show builds it with the given cancel listener, or with one that calls
		// onCancelProgressDlg. Hiding dismisses it and drops the reference, so the next show
		// builds a new one.
		if (show)
		{
			if (mProgressdlg == null)
			{
				mProgressdlg = ProgressDialogFragment.build(this,
					cancel == null ? new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							onCancelProgressDlg();
						}}
					: cancel);
				mProgressdlg.setTitle(title).setMessage(msg);
			}
			else 
			{
				if (title != null) mProgressdlg.setTitle(title);
				if (msg != null) mProgressdlg.setMessage(msg);
			}
			
			// Keeps show from being called on a dialog that is already up.
			if ( !mProgressdlg.isShowing()) mProgressdlg.show();
		}
		else if (mProgressdlg != null)
		{
			try
			{ 
				mProgressdlg.dismiss(); 
				// If dismiss throws, the exception is only logged and the old reference stays in
				// place.
				mProgressdlg = null;
			} 
			catch(Exception ex) { ULogger.i(ex); }
		}
	}
	
	/**
	 * 设置等待对话信息
	 * 
	 * @param title
	 * @param msg
	 */
	public void setProgessMsg(CharSequence title, CharSequence msg)
	{
		if (mProgressdlg != null)
		{
			if (title != null) mProgressdlg.setTitle(title);
			if (msg != null) mProgressdlg.setMessage(msg);
		}
	}
	
	
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		
		if (mOnUserInteractionListener != null) 
			mOnUserInteractionListener.onUserInteraction();
	}
	
	
	/**
	 * 等待对话框中的Cancel发生
	 * 
	 */
	protected void onCancelProgressDlg()
	{
		
	}
	

	@Override
	protected void onPause()
	{
		// Clears the active record only while it still points here, so a record set by another
		// activity is left alone.
		if (mActived.get() == this) mActived.set(null);
		
		// The dialog is dismissed on every pause, so one shown before a pause must be shown again
		// after resume.
		showProgressDlg(false, null, null);
		activities.decrementAndGet();
		
		super.onPause();
		mPaused = true;
		
		if (baiduEnabled) try { StatService.onPause(this); } catch (Exception ex) { ULogger.e(ex); }
	}

	@Override
	protected void onResume()
	{
		activities.incrementAndGet();
		
		super.onResume();
		mActived.set(this);
		
		if (baiduEnabled) try { StatService.onResume(this); } catch (Exception ex) { ULogger.e(ex); }
		
		mPaused = false;
	}
}
