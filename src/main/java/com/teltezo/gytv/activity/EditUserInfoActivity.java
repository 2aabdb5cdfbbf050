/*
 * Lets the logged-in user change their nickname and avatar, and pushes each change to the portal.
 * The avatar path runs in a chain: tapping the avatar row opens a popup, and BreakNewsHelper takes
 * or picks a picture. onActivityResult then starts UploadAvatarTask, whose success starts
 * EditAvatarTask with the returned mid. One progress dialog spans both tasks, and cancelling it
 * cancels whichever task is stored. The nickname path enables the save button once the text
 * differs from the opening nickname, and saving runs EditUserInfoTask.
 */
package com.teltezo.gytv.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.comm.control.BreakNewsHelper;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.UserInfo;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.GytvUtil;
import com.teltezo.gytv.view.ExCustomProgressDialog;
import com.teltezo.newmediabaselibs.module.Init;

import java.util.ArrayList;
import java.util.List;

public class EditUserInfoActivity extends KBaseActivity implements View.OnClickListener,TextWatcher{
	
	private ImageView user_avatar;//头像
	private TextView save_change;//保存
	private ExCustomProgressDialog updateProgressDialog;//提交中
	private BreakNewsHelper mBreakHelper;
	private EditText user_nick_name;//昵称
	private ImageView back;//返回
	private RelativeLayout linear_avatar;
	private LinearLayout linear_main;
	/**
	 * Stored so the progress dialog's cancel listener can cancel it; stays null until an image has
	 * been chosen at least once.
	 */
	private UploadAvatarTask uploadAvatarTask = null;
	/**
	 * Stored only for the cancel listener; it is set when UploadAvatarTask succeeds.
	 */
	private EditAvatarTask editAvatarTask = null;
	/**
	 * The chooser popup currently shown; the take, pick and cancel click cases dismiss it through
	 * this field.
	 */
	private PopupWindow popup;
	private FrameLayout popupFrame;
	/**
	 * Set once in onCreate and compared in afterTextChanged to decide when the save button turns
	 * on.
	 */
	private String old_nickname = "";//旧的昵称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_edit);
		
		mBreakHelper = new BreakNewsHelper();
		// Attaching ties the helper to this activity so its take and pick results can be read back
		// in onActivityResult.
		mBreakHelper.attach(this);
		
		user_avatar = (ImageView)findViewById(R.id.user_avatar);
		save_change = (TextView)findViewById(R.id.save_change);
		back =(ImageView)findViewById(R.id.back_edit);
		user_nick_name = (EditText)findViewById(R.id.user_nick_name);
		linear_avatar = (RelativeLayout)findViewById(R.id.linear_avatar);
		linear_main = (LinearLayout)findViewById(R.id.linear_main);
		
		user_nick_name.setOnClickListener(this);
		linear_avatar.setOnClickListener(this);
		linear_main.setOnClickListener(this);
		back.setOnClickListener(this);
		save_change.setOnClickListener(this);
		
		// When nobody is logged in, the field keeps the layout's text and the avatar keeps its
		// default image.
		if (Init.get().isLogin()) {
			user_nick_name.setText(Init.get().getUser().getName());
			UserInfo userInfo = new UserInfo();
			userInfo.avatar = Init.get().getUser().getAvatar();
			KPicassoUtils.get().displayAvatarImage(Init.get().getUser().getAvatar(), user_avatar);
		}
		// Read before the TextWatcher is added on the next line, so the setText above cannot
		// enable the save button.
		old_nickname = user_nick_name.getText().toString();//当前昵称为旧昵称
		user_nick_name.addTextChangedListener(this);
		
		updateProgressDialog = GytvUtil.createProgressDialog(this, "上传中...");
		// Cancelling during upload stops the step in progress; cancel(true) also interrupts the
		// background thread.
		this.updateProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (uploadAvatarTask != null) {
					uploadAvatarTask.cancel(true);
				}
				if (editAvatarTask != null) {
					editAvatarTask.cancel(true);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBreakHelper.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty media path from the helper starts the upload, so an aborted take or
		// pick does nothing.
		if (!KUtil.isEmptyString(mBreakHelper.getMediaPath())) {
			// The thread-pool executor lets the upload run alongside other AsyncTasks instead of
			// waiting on the default serial queue.
			uploadAvatarTask = (UploadAvatarTask) new UploadAvatarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBreakHelper.getMediaPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_main:
				setEditTextEditable(user_nick_name, false);
				break;
			case R.id.back_edit:
				onBackPressed();
				break;
			case R.id.save_change:
				// Sends the field text as typed; the stored user name changes only in
				// EditUserInfoTask.onPostExecute after the portal succeeds.
				new EditUserInfoTask().execute(user_nick_name.getText().toString());
				break;
			case R.id.linear_avatar:
				showPop(linear_main, "选择图片", "立即拍摄", "从相册中选取");
				break;
			case R.id.user_nick_name:
				setEditTextEditable(user_nick_name, true);
				break;
			case R.id.break_create_attachex_take:
				// The picture comes back through onActivityResult, not here; the popup is closed
				// right away.
				mBreakHelper.take(3);
				if (popup != null)
					popup.dismiss();
				break;
			case R.id.break_create_attachex_pick:
				mBreakHelper.pick(3);
				if (popup != null)
					popup.dismiss();
				break;
			case R.id.break_create_attachex_cancel:
				if (popup != null)
					popup.dismiss();
				break;
			default:
				break;
			}
	}
	
	/**
	 * 设置EditText是否可编辑
	 */
	@SuppressLint("RtlHardcoded")
	private void setEditTextEditable(EditText editText,boolean value){
		if (value) {
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.setGravity(Gravity.LEFT);
		}else {
			editText.setFocusableInTouchMode(false);
			editText.clearFocus();
			editText.setGravity(Gravity.LEFT);
		}
	}
	
	@SuppressLint("InflateParams")
	private void showPop(View v,String caption,String takestr,String pickstr) {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_add, null);
        
        setAttachText(caption, takestr, pickstr, layout);
        
        popupFrame = (FrameLayout) layout.findViewById(R.id.popup);
        popupFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.kslide_in_down));
        
        layout.findViewById(R.id.break_create_attachex_take).setOnClickListener(this);
        layout.findViewById(R.id.break_create_attachex_pick).setOnClickListener(this);
        layout.findViewById(R.id.break_create_attachex_cancel).setOnClickListener(this);

        // A full-screen, focusable popup with a transparent background drawable, so touches
        // outside its content can dismiss it.
        popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAtLocation(v, Gravity.BOTTOM, location[0], location[0]);
        
        // Tapping the frame around the buttons dismisses the popup; the three buttons use the
        // activity's onClick.
        popupFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popup != null)
					popup.dismiss();
			}
		});
    }
	
	private void setAttachText(String caption,String takestr,String pickstr,View view){
		((TextView)view.findViewById(R.id.break_create_attachex_caption)).setText(caption);
		((TextView)view.findViewById(R.id.break_create_attachex_take)).setText(takestr);
		((TextView)view.findViewById(R.id.break_create_attachex_pick)).setText(pickstr);
	}
	
	/**
	 * 上传头像
	 */
	private class UploadAvatarTask extends AsyncTask<String, String, GytvPortalRsp> {

		@Override
		protected GytvPortalRsp doInBackground(String... params) {
			GytvPortalRsp rsp = null;
			if (params.length >= 1) {
				List<String> filepath = new ArrayList<String>();
				filepath.add(params[0]);

				rsp = GyPortalUser.cmd_upfile(3, filepath);
			}
			return rsp;
		}
		
		@Override
		protected void onPreExecute() {
			updateProgressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(GytvPortalRsp result) {
			// On success, the cached avatar URL becomes host followed by thumbnail, and the dialog
			// stays open while EditAvatarTask binds the new mid.
			if (result.error_code == 0) {
				GytvCenter.me().avatar = result.host + result.thumbnail;
				editAvatarTask = (EditAvatarTask)new EditAvatarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.mid);
			} else {
				// Here the chain stops, so the dialog is dismissed at this point instead of in
				// EditAvatarTask.
				updateProgressDialog.dismiss();
				new AlertDialog.Builder(EditUserInfoActivity.this).setMessage(result.err_msg).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	private class EditAvatarTask extends AsyncTask<Integer, String, YoyoUserRsp> {

		@Override
		protected YoyoUserRsp doInBackground(Integer... params) {
			YoyoUserRsp user_rsp = null;
			if (params.length >= 1) {
				int mid = params[0];
				user_rsp = YoyoPortal.edit_avatar(mid);
			}
			return user_rsp;
		}
		@Override
		protected void onPostExecute(YoyoUserRsp result) {
			// Dismissed whatever the outcome, which ends the dialog the upload step opened.
			updateProgressDialog.dismiss();
			if (result.error_code == 0) {
				// The stored avatar is set to the local file path the helper returned, and the
				// image is then reloaded from it.
				Init.get().getUser().setAvatar(mBreakHelper.getMediaPath());
				KPicassoUtils.get().displayAvatarImage(Init.get().getUser().getAvatar(), user_avatar);
				// Greys out and disables save after the avatar change.
				save_change.setEnabled(false);
				save_change.setTextColor(Color.parseColor("#bebebe"));
				Toast.makeText(EditUserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			}else{
				new AlertDialog.Builder(EditUserInfoActivity.this).setMessage(result.err_msg).show();
			}
			super.onPostExecute(result);
		}
	}
	
	private class EditUserInfoTask extends AsyncTask<String, String, YoyoUserRsp> {

		@Override
		protected YoyoUserRsp doInBackground(String... params) {
			return YoyoPortal.edit_userinfo(params[0], 1);
		}
		
		@Override
		protected void onPostExecute(YoyoUserRsp result) {
			if (result.error_code == 0) {
				// Both the portal-side cache and the Init user take the text read from the field
				// again at this point.
				GytvCenter.me().nickname = user_nick_name.getText().toString();
				Init.get().getUser().setName(user_nick_name.getText().toString());
				Toast.makeText(EditUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(EditUserInfoActivity.this, result.err_msg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		String new_nickname = user_nick_name.getText().toString();//昵称文本框里的
		if (!new_nickname.equals(old_nickname)) {
			save_change.setEnabled(true);
			save_change.setTextColor(Color.parseColor("#3A84CF"));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
