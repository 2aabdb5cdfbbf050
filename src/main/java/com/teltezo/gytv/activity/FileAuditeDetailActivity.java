/*
 * Shows one audit item, fetched by the id passed in the Intent, and lets a reviewer play its
 * media, open its document and submit a pass or fail verdict with an opinion. onCreate starts
 * AuditedDetailLoader, whose result fills the title and the audit history list. A result already
 * in state "pass" or "fail" swaps the audit controls for a details view. The pass and unpass
 * buttons set state, and commit checks the opinion and state before AuditedCommitTask sends them.
 * The progress dialog opened by the loader is closed through a Handler message.
 */
package com.teltezo.gytv.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.activity.WebViewActivity;
import com.teltezo.comm.mp.KMPViewHolder;
import com.teltezo.comm.widget.KPopupDialog;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.AuditedListAdapter;
import com.teltezo.gytv.entry.AuditFile;
import com.teltezo.gytv.entry.AuditFileItem;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.GytvUtil;

import java.util.ArrayList;
import java.util.List;

public class FileAuditeDetailActivity extends KBaseActivity implements View.OnClickListener {
	
	private KMPViewHolder mMPHolder = null;
	private ImageView media_play;
	private ImageView mp_control_fullscreen;
	private TextView file_title;//稿件标题
	private LinearLayout line_audited;//已审核和未审核布局
	private LinearLayout line_unaudited;
	private TextView audit_text;
	private ListView list_audited;
	private RelativeLayout toplayout;
	private TextView title,commit;
	private ImageView back;
	private AuditedListAdapter adapter;
	/**
	 * The audit item id from the Intent, and the player area size worked out from the screen
	 * width.
	 */
	private int id,width,height;
	private TextView pass,unPass;//审核状态的控件
	private LinearLayout line_audit;//在线预览按钮
	private EditText edit_content;//输入的审核意见
	private AuditFile file = null;
	/**
	 * Stays empty until pass or unpass is tapped; commit accepts only "pass" or "fail".
	 */
	private String state = "";
	private Handler handler;
	private List<AuditFileItem> auditFileItems = new ArrayList<AuditFileItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_audit_detail);
		file_title = (TextView)findViewById(R.id.file_title);
		media_play = (ImageView)findViewById(R.id.media_play_ex);
		media_play.setOnClickListener(this);
		mp_control_fullscreen = (ImageView)findViewById(R.id.mp_control_fullscreen);
		line_audited = (LinearLayout)findViewById(R.id.line_audited);
		line_unaudited = (LinearLayout)findViewById(R.id.line_unaudited);
		audit_text = (TextView)findViewById(R.id.audit_text);
		list_audited = (ListView)findViewById(R.id.list_audited);
		mp_control_fullscreen.setVisibility(View.GONE);
		
		toplayout = (RelativeLayout) findViewById(R.id.toplayout);
		width = ExTools.getWindowsWidth(FileAuditeDetailActivity.this);
		// Gives a 4:3 player area; for example a width of 1080 yields a height of 810.
		height = width * 3 / 4;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		toplayout.setLayoutParams(lp);
		
		if (mMPHolder != null) {
			mMPHolder.release();
		}
		mMPHolder = null;
		mMPHolder = new KMPViewHolder();
		mMPHolder.attach(findViewById(R.id.mp_container), this);
		
		adapter = new AuditedListAdapter(this);
		list_audited.setAdapter(adapter);
		
		commit = (TextView)findViewById(R.id.commit);
		title = (TextView) findViewById(R.id.title_gy);
		back = (ImageView) findViewById(R.id.back_gy);
		pass = (TextView)findViewById(R.id.pass);
		unPass = (TextView)findViewById(R.id.unpass);
		line_audit = (LinearLayout)findViewById(R.id.line_audit);
		edit_content = (EditText)findViewById(R.id.exit_content);
		
		line_audit.setOnClickListener(this);
		pass.setOnClickListener(this);
		unPass.setOnClickListener(this);
		commit.setOnClickListener(this);
		
		title.setText("节目审核");
		back.setOnClickListener(this);
		
		// A missing extra gives id 0, which is still sent to the loader.
		id = getIntent().getIntExtra("audit_item_id", 0);
		new AuditedDetailLoader().execute(Integer.valueOf(id));        //请求审核详情
		// Assigning it after execute works because onPostExecute runs on the main thread only
		// after onCreate returns.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					GytvUtil.stopProgressDialog();
				}
			};
		};
	}
	
	@Override
	protected void onStop() {
		// Stops video when the screen is hidden and shows the play button again, so playback must
		// be restarted by a tap.
		mMPHolder.mVideoView.stopPlayback();
		media_play.setVisibility(View.VISIBLE);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Releases any player on resume; tapping play builds a fresh KMPViewHolder each time.
		if(mMPHolder != null) {
			mMPHolder.release();
		}
		
		media_play.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.media_play_ex:
				// Nothing plays until the detail has loaded and set file.
				if (file != null) {
					mMPHolder = new KMPViewHolder();
					mMPHolder.attach(findViewById(R.id.mp_container), this);
					
					mMPHolder.setVideoPath(file.media_file);
					
					// Pauses the application's mini player so its sound does not overlap this
					// video.
					ExAPPlication.getApplication().getMiniPlayer().pause();
					
					media_play.setVisibility(View.GONE);
				}
				
				break;
			case R.id.line_audit://在线预览
				// Opens the document page only when a non-empty URL came back.
				if (file != null && file.doc_url.length() > 0) {
					WebViewActivity.navigate(this, file.doc_url);
				}
				break;
			case R.id.pass://通过
				// Pass and unpass behave as a pair: the chosen one gets audite_circle and the
				// other unpass_back.
				pass.setBackgroundResource(R.drawable.audite_circle);
				unPass.setBackgroundResource(R.drawable.unpass_back);
				state = "pass";
				break;
			case R.id.unpass://不通过
				unPass.setBackgroundResource(R.drawable.audite_circle);
				pass.setBackgroundResource(R.drawable.unpass_back);
				state = "fail";
				break;
			case R.id.commit://提交
				String content = edit_content.getText().toString();
				String state_commit = state;
				// A blank or all-space opinion is rejected before the verdict is checked.
				if (content.trim().equals("") || content == null) {
					Toast.makeText(this, "请输入审核意见", Toast.LENGTH_SHORT).show();
				}else if (state_commit.equals("pass") || state_commit.equals("fail")) {
					// The id goes as a string and is parsed back to an int in doInBackground.
					new AuditedCommitTask().execute(id+"",state_commit,content);
				}else{
					Toast.makeText(this, "请选择是否通过审核", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back_gy:
				onBackPressed();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 获取审核列表的头尾和审核意见，以判断是已审核还是未审核的文件
	 */
	private class AuditedDetailLoader extends AsyncTask<Integer, Integer, GytvPortalRsp> {

		@Override
		protected GytvPortalRsp doInBackground(Integer... params) {
			// A cancelled task returns null, and onPostExecute then only stops the dialog.
			return !isCancelled() ? GyPortalUser.cmd_get_audit_detail(params[0]) : null;
		}

		@Override
		protected void onPreExecute() {
			GytvUtil.startProgressDialog(FileAuditeDetailActivity.this);
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(GytvPortalRsp rsp) {
			// Message what 0 reaches the handler, which stops the dialog started in onPreExecute.
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
			
			if (rsp != null) {
				if (rsp.error_code == 0) {
					file = (AuditFile) rsp.getData();
					file_title.setText(file.title);
					// The list is replaced by the item's history, which is then appended to the
					// adapter.
					auditFileItems = file.items;
					adapter.addItems(auditFileItems);
					adapter.notifyDataSetChanged();
					// An item already decided cannot be audited again, so the input section is
					// hidden and the details section is shown.
					if (file.state.equals("pass") || file.state.equals("fail")) {//已通过或者未通过审核，不可再进行审核
						line_audited.setVisibility(View.GONE);
						line_unaudited.setVisibility(View.VISIBLE);
						audit_text.setText("稿件详情");
					}
				}else {
					// Both message fields from the response go to the popup.
					KPopupDialog.msgBox(FileAuditeDetailActivity.this, rsp.err_msg, rsp.errmsg);
				}
			}
			super.onPostExecute(rsp);
		}
	}
	
	/**
	 * 提交审核
	 */
	private class AuditedCommitTask extends AsyncTask<String, Integer, GytvPortalRsp> {

		@Override
		protected GytvPortalRsp doInBackground(String... params) {
			// Parameters are the id string, the verdict and the opinion, in that order.
			return !isCancelled() ? GyPortalUser.cmd_commit_audit(Integer.parseInt(params[0]), params[1], params[2]) : null;
		}
		
		@Override
		protected void onPreExecute() {
			GytvUtil.startProgressDialog(FileAuditeDetailActivity.this, "请稍候，正在提交...");
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(GytvPortalRsp rsp) {
			GytvUtil.stopProgressDialog();
			if (rsp != null) {
				// Success is judged by error_code. A null
				// rsp shows nothing.
				if (rsp.error_code == 0) {
					Toast.makeText(FileAuditeDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					// After a successful submission the screen closes.
					onBackPressed();
				}else {
					KPopupDialog.msgBox(FileAuditeDetailActivity.this, rsp.err_msg, rsp.errmsg);
				}
			}
			super.onPostExecute(rsp);
		}
	}
}
