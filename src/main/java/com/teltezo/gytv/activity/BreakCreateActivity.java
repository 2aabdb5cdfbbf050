/*
 * Builds a news-tip post from text, a topic, an optional location string and media attachments,
 * then hands it to GytvCenter.breaknews for upload. onCreate fills the shared topic cache from the
 * launching Intent, wires the toolbar and attach buttons, and restores the text when GytvCenter
 * reports an upload in progress. Attach buttons open a popup whose take and pick rows route back
 * through onClick. Results return in onActivityResult, which appends to both the helper's media
 * list and the grid's Images list, so the two stay matched by index. A local broadcast receiver,
 * registered only while resumed, reacts to upload progress.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.baselibs.core.KToolBarHelper;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.comm.control.MediaItem;
import com.teltezo.comm.control.MulBreakNewsHelper;
import com.teltezo.comm.util.KLocalBroadcast;
import com.teltezo.comm.util.KUtil;
import com.teltezo.comm.widget.KPopupDialog;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.BreakTopicPopupList;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaTopic;
import com.teltezo.gytv.entry.MediaTopicCache;
import com.teltezo.gytv.handle.ImagesGridHandle;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.service.UserCheckinTask;
import com.teltezo.gytv.util.MyGridView;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.wq.photo.MediaChoseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BreakCreateActivity extends KBaseActivity implements OnClickListener
{
	/**
	 * Request code for the multi-select gallery picker; results with any other request code are
	 * passed to mBreakHelper.onActivityResult instead.
	 */
	private static final int REQUEST_IMAGE = 1101;
	private static final String TAG = BreakCreateActivity.class.getSimpleName();

	private MyGridView multi_photo_grid_break;
	/**
	 * Starts with its own empty list; once onActivityResult calls setImages it holds the same list
	 * object as the images field below.
	 */
	private ImagesGridAdapter gridAdapter = new ImagesGridAdapter();

	/**
	 * Kept parallel to mBreakHelper's media list by position, because the grid's delete button
	 * removes the same index from both.
	 */
	private List<Images> images = new ArrayList<Images>();
	private ImageView break_create_attach_topic;
	private View mBtnUpload;
	private View mBtnGiveUP;
	private View mBtnImage;
	private View mBtnAudio;
	private View mBtnVideo;
	private EditText mEditContent;
	
	/**
	 * Holds the attached media; its count is compared against nine before any new attachment is
	 * offered.
	 */
	private MulBreakNewsHelper mBreakHelper;
	/**
	 * Zero means no topic chosen; breakCreateUpload falls back to the first cached topic whenever
	 * this is below 1.
	 */
	private int mTopicID;
	/**
	 * Replaced by the MediaItem returned from take or pick, then passed to
	 * mBreakHelper.onActivityResult; its type and path are read afterwards.
	 */
	private MediaItem item = new MediaItem();
	/**
	 * Attachment kind chosen before the popup opens: 3 for image, 1 for video, 2 for audio,
	 * matching the media_type values the grid draws.
	 */
	private int mAttachType;
	private BreakUpProgressReceiver mReceiver;
	private MediaTopicCache mTopicCache;
	private FrameLayout createMain;
	private PopupWindow popup;
	private FrameLayout popupFrame;
		
	private TextView topic_br;
	private Handler location_handler;
	private TextView show_location;
	/**
	 * Location text captured at upload time, with the placeholder mapped to empty; mHandler reuses
	 * it when resubmitting.
	 */
	private String location;
	private ImageView remove_location;
	/**
	 * Passed into GytvCenter.breaknews; a message with what 0 makes it resubmit.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.layout_activity_break_create);
		KToolBarHelper toolBarHelper = new KToolBarHelper(this);
		multi_photo_grid_break = (MyGridView) this.findViewById(R.id.multi_photo_grid_break);
		multi_photo_grid_break.setAdapter(gridAdapter);
		multi_photo_grid_break.setOnItemClickListener(gridAdapter);
		show_location = (TextView) this.findViewById(R.id.show_location);
		remove_location = (ImageView) this.findViewById(R.id.remove_location);
		remove_location.setOnClickListener(this);
		show_location.setOnClickListener(this);
		createMain = (FrameLayout) findViewById(R.id.createMain);
		createMain.setOnClickListener(this);
		// The cache belongs to the GytvCenter singleton, so the clearing and refilling below
		// change that shared instance, not a copy.
		mTopicCache = GytvCenter.instance().mBreakTopicCache;
		
		String title = this.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
		{
			toolBarHelper.getToolbarTitle().setText(title);
		}
		
		// With sub-topics, the cache is replaced by them. Otherwise it is replaced by the single
		// topic, but only if that topic has a name, so an unnamed topic leaves the cache empty. No
		// extra leaves the cache untouched.
		Topic ttopic = (Topic) this.getIntent().getSerializableExtra("topic");
		if (ttopic != null)
		{
			// 带有子主题
			if (ttopic.getTopics() != null && !ttopic.getTopics().isEmpty())
			{
				mTopicCache.clear();
				List<MediaTopic> mediaTopics = new ArrayList<MediaTopic>();
				for (Topic topic : ttopic.getTopics())
				{
					MediaTopic mediaTopic = new MediaTopic();
					mediaTopic.id = topic.getId();
					mediaTopic.name = topic.getName();
					mediaTopics.add(mediaTopic);
				}
				mTopicCache.putAll(mediaTopics);
			}
			else	// 单个主题
			{
				mTopicCache.clear();
				MediaTopic mediaTopic = new MediaTopic();
				if (!TextUtils.isEmpty(ttopic.getName()))
				{
					mediaTopic.id = ttopic.getId();
					mediaTopic.name = ttopic.getName();
					mTopicCache.putAll(Collections.singletonList(mediaTopic));
				}
			}
		}
		
		mBreakHelper = new MulBreakNewsHelper();
		mBreakHelper.attach(this);
		break_create_attach_topic = (ImageView) this.findViewById(R.id.break_create_attach_topic);
		break_create_attach_topic.setOnClickListener(this);
		mEditContent = (EditText) this.findViewById(R.id.break_create_content);
		topic_br = (TextView) this.findViewById(R.id.break_create_topic);
		// The first cached topic, wrapped in '#' signs, becomes the label shown by default.
		if (mTopicCache.size() > 0)
			topic_br.setText("#" + mTopicCache.getByIndex(0).name + "#");
		
		mBtnUpload = toolBarHelper.getToolbarRightText();
		mBtnUpload.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				breakCreateUpload();
			}
		});
		// Stays disabled until the text watcher sees input or an activity result arrives.
		mBtnUpload.setEnabled(false);
		mBtnGiveUP = toolBarHelper.getToolbarLeftText();
		mBtnGiveUP.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BreakCreateActivity.this.finish();
			}
		});
		
		mBtnImage = this.findViewById(R.id.break_create_attach_image);
		mBtnAudio = this.findViewById(R.id.break_create_attach_audio);
		mBtnVideo = this.findViewById(R.id.break_create_attach_video);
		
		mBtnImage.setOnClickListener(this);
		mBtnAudio.setOnClickListener(this);
		mBtnVideo.setOnClickListener(this);
		
		mTopicID = 0;
		mReceiver = new BreakUpProgressReceiver();
		// Runs before the text watcher is attached, so clearing the text here does not touch the
		// upload button. It must follow the attach-button lookups, because clearPreviewImage
		// enables those views.
		cleanUp();
		
		mEditContent.addTextChangedListener(new TextWatcher()
		{
			@Override public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any character, including spaces, enables upload; the attachment delete case
				// below trims the text before making the same decision.
				int len = s.toString().length();
				if (len > 0) {
					mBtnUpload.setEnabled(true);
					((TextView)mBtnUpload).setTextColor(Color.parseColor("#3A84CF"));
				}
				else {
					mBtnUpload.setEnabled(false);
					((TextView)mBtnUpload).setTextColor(Color.parseColor("#aaaaaa"));
				}
			}
		});
		
		// While an upload is running, the topic id and text of the item being uploaded are
		// restored; setText fires the watcher, which enables upload when that text is non-empty.
		if (GytvCenter.instance().mIsBreaking.get())
		{
			BreakItem rpt = GytvCenter.instance().getBreakingItem();
			mTopicID = rpt.topic;
			mEditContent.setText(rpt.content);
			mTopicCache.getByID(rpt.topic);
		}
		// Input mode switches from pan, set before inflation, to resize for the rest of the
		// activity's life.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		//显示获取到的定位信息
		location_handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0){
					show_location.setText(msg.obj.toString());
				}
				super.handleMessage(msg);
			}
		};
		
		//收到消息0时延时后再次提交爆料
		mHandler = new Handler()
		{	
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0){
				
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				GytvCenter.breaknews(BreakCreateActivity.this, mTopicID, mEditContent.getText().toString(),
							(ArrayList<MediaItem>)mBreakHelper.getMedias(), location, mHandler);
				}
				
			}
		};
	}
	
	/**
	 * Used at startup and when the receiver sees progress 100; it resets the topic and text and
	 * re-enables the three attach buttons.
	 */
	private void cleanUp()
	{
		mTopicID = 0;
		mBreakHelper.removeMedia(0, "");
		mEditContent.setText("");
		clearPreviewImage();
	}
	
	/**
	 * Multi-pick adds each returned path as type 3 to both lists; for example, 2 attachments plus
	 * 3 picked photos gives 5 grid cells. Other request codes go to the helper, and an empty path
	 * gives a toast instead of a grid cell.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode == Activity.RESULT_OK) //只处理成功返回的结果
		{
			// 从本地相册中多选图片的结果
			if (requestCode == REQUEST_IMAGE) {
				ArrayList<String> paths = data.getStringArrayListExtra("data");
				if (paths != null && !paths.isEmpty()) {
					for (String url : paths) {
						Images image = new Images();
						image.media_type = 3;
						image.media_url = url;
						images.add(image);
						
						mBreakHelper.addMedia(3, url);
					}
				}
			} else {
				mBreakHelper.onActivityResult(requestCode, resultCode, data, item);
				if(item != null)
				{
					Images iamge = new Images();
					iamge.media_type=item.mMediaType;
					iamge.media_url = item.mMediaPath;
					if(!KUtil.isEmptyString(item.mMediaPath)){
						images.add(iamge);
					}
					else{
						Toast.makeText(this, "选择的对象无效或未选择对象，请重新操作", Toast.LENGTH_SHORT).show();
					}
				}
			}
			gridAdapter.setImages(images);
			gridAdapter.notifyDataSetChanged();
			
		}
		// Runs for every result, including cancelled ones, so upload becomes enabled even with no
		// text.
		mBtnUpload.setEnabled(true);
		((TextView)mBtnUpload).setTextColor(Color.parseColor("#3A84CF"));
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void clearPreviewImage()
	{
		mBtnImage.setEnabled(true);
		mBtnAudio.setEnabled(true);
		mBtnVideo.setEnabled(true);
	}

	/**
	 * While an upload is in progress, every view except teltezo_toolbar_right only shows a wait
	 * message; the switch runs otherwise.
	 */
	@SuppressWarnings("deprecation")
	public void onClick(View v)
	{
		if(GytvCenter.instance().mIsBreaking.get() == true && v.getId() != R.id.teltezo_toolbar_right)
		{
			KPopupDialog.msgBox(this, "提示", 
				Html.fromHtml("正在上传爆料中，<br>请稍候操作"));
		}
		else
			switch (v.getId())
			{
			case R.id.break_create_attach_del:
				clearPreviewImage();
				if(mEditContent.getText().toString().trim().length()>0){
					mBtnUpload.setEnabled(true);
					((TextView)mBtnUpload).setTextColor(Color.parseColor("#3A84CF"));
				}
				else{
					mBtnUpload.setEnabled(false);
					((TextView)mBtnUpload).setTextColor(Color.parseColor("#aaaaaa"));
				}
				break;
			case R.id.break_create_attach_image: //本地照片
				// At exactly nine attachments a toast refuses; otherwise the keyboard is hidden so
				// the bottom popup is not covered.
				if(mBreakHelper.getMediaCount() == 9){
					Toast.makeText(this, "最多添加9个附件", Toast.LENGTH_SHORT).show();
				}
				else{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  //隐藏软键盘
					// getCurrentFocus() can be null when no view has focus. In that case the
					// keyboard is left as it is.
					View focus = getCurrentFocus();
					if (focus != null)
						imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					mAttachType = 3;
					showPop(createMain, "选择图片", "立即拍摄", "从相册中选取");
				}
				break;
			case R.id.break_create_attach_video:  //本地视频
				// Any existing attachment of type 1 or 2 blocks another, so a post holds at most
				// one video or audio item; the same check guards the audio case.
				List<MediaItem> medias = mBreakHelper.getMedias();
				if(medias.size() > 0){
					boolean flag = false;
					for(MediaItem item : medias){
						if(item.mMediaType == 2 
								|| item.mMediaType == 1){
							flag = true;
							break;
						}
					}
					if(flag){
						Toast.makeText(this, "只能上传一个视频或者音频附件", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if(mBreakHelper.getMediaCount() == 9){
					Toast.makeText(this, "最多添加9个附件", Toast.LENGTH_SHORT).show();
				}
				else{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  //隐藏软键盘
					if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					mAttachType = 1;
					showPop(createMain, "选择视频", "立即录像", "从视频中选取");
				}
				break;
				
			case R.id.break_create_attach_audio:  //本地音频
				List<MediaItem> medias2 = mBreakHelper.getMedias();
				if(medias2.size() > 0){
					boolean flag = false;
					for(MediaItem item : medias2){
						if(item.mMediaType == 2 
								|| item.mMediaType == 1){
							flag = true;
							break;
						}
					}
					if(flag){
						Toast.makeText(this, "只能上传一个视频或者音频附件", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if(mBreakHelper.getMediaCount() == 9){
					Toast.makeText(this, "最多添加9个附件", Toast.LENGTH_SHORT).show();
				}
				else{
					InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  //隐藏软键盘
					if (getCurrentFocus() != null) imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					mAttachType = 2;
					showPop(createMain, "选择音频", "立即录音", "从乐库中选取");
				}
				break;
				
			case R.id.break_create_attachex_take:
				// Stored so onActivityResult can read the captured media's type and path when the
				// camera or recorder returns.
				item = mBreakHelper.take(mAttachType);
				if(popup != null){
					popup.dismiss();
				}
				break;
			case R.id.break_create_attachex_pick:
				if (mAttachType == 3) {
					// The picker may return only the remaining slots; for example, 4 attachments
					// leaves 9 - 4 = 5.
					int cur = 9 - mBreakHelper.getMediaCount();
					Intent intent = new Intent(this, MediaChoseActivity.class) ;
					intent.putExtra("chose_mode", 1);
					intent.putExtra("max_chose_count", cur);
					startActivityForResult(intent, REQUEST_IMAGE);
				} else {
					item = mBreakHelper.pick(mAttachType);
				}
				if(popup != null){
					popup.dismiss();
				}
				break;
			case R.id.break_create_attachex_cancel:
				if(popup != null){
					popup.dismiss();
				}
				break;
			case R.id.break_create_attach_topic:
				InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  //隐藏软键盘
				if (getCurrentFocus() != null) imm3.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The label changes only when a different topic id is picked; reselecting the
				// current one does nothing.
				BreakTopicPopupList.popup(findViewById(R.id.createMain), new BreakTopicPopupList.OnPopupCloseListener()
				{	
					@Override
					public void onPopupClose(int position, int id, String name)
					{
						if (id != mTopicID) {
							mTopicID = id;
							topic_br.setText("#" + name + "#");
						}
					}
				}, mTopicID, null);
				break;
				
			case R.id.show_location: //获取定位信息
				// The check-in task reports back through location_handler, which writes the text
				// into show_location.
				UserCheckinTask.checkin(this, location_handler);
				break;
			case R.id.remove_location:
				// Restoring the placeholder makes breakCreateUpload send an empty location.
				show_location.setText("显示位置");
				break;
			// Clicks on the background frame are consumed and do nothing.
			case R.id.createMain:
				break;
			}
		
	}
	
	/**
	 * Disables upload at once and schedules re-enabling after 1200 ms on the UI thread, so a
	 * second tap within that window is ignored; the timer cancels itself after firing.
	 */
	private void breakCreateUpload()
	{
		mBtnUpload.setEnabled(false);
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run()
			{
				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						mBtnUpload.setEnabled(true);
						timer.cancel();
					}
				});
				
			}},1200);
		
		
		// The else belongs to the inner if: with no cached topic a toast appears, but the upload
		// continues with mTopicID below 1.
		if (mTopicID < 1)
			if (mTopicCache != null && mTopicCache.size() > 0)
				mTopicID = mTopicCache.getByIndex(0).id;
			else
				Toast.makeText(this, "请选择爆料主题", Toast.LENGTH_SHORT).show();
		// With media, the upload runs in the background with mHandler attached and the screen
		// closes. Text alone needs confirmation and uses the overload with -1 and an empty string.
		// With neither, only a message appears.
		if (mBreakHelper.getMediaCount() > 0)
		{
			
			location = show_location.getText().toString();
			if(location.equals("显示位置"))
			{
				location = "";
			}
			
			GytvCenter.breaknews(this, mTopicID, mEditContent.getText().toString(),
					(ArrayList<MediaItem>)mBreakHelper.getMedias(), location, mHandler);
			Toast.makeText(this,"您的爆料将会在后台上传，通过审核的爆料会显示在爆料列表中", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}	
		else if (!KUtil.isEmptyString(mEditContent.getText().toString()))
		{
			
			KPopupDialog.build(this, R.id.teltezo_toolbar_right, new KPopupDialog.OnPopupDlgListener()
			{
				@Override
				public void onPopupDlgOK(int tagID, Object data, Object userObj)
				{
					String location = show_location.getText().toString();
					if(location.equals("显示位置"))
					{
						location = "";
					}
					
					GytvCenter.breaknews(BreakCreateActivity.this, mTopicID, mEditContent.getText().toString(), -1, "", location);
					onBackPressed();
				}
				@Override
				public void onPopupDlgCancel(int tagID, Object userObj)
				{
				}
			})
			.setConfirm("您的爆料没有附件，确定继续上传？").show();
			
		}	
		else
		{
			KPopupDialog.msgBox(this, "提示", "您必须添加一个附件或输入爆料描述内容");
		}
	}
	
	/**
	 * Fills the caption and the take and pick row labels of an inflated popup_add layout.
	 */
	private void setAttachText(String caption, String takestr, String pickstr, View layout)
	{
		TextView captionView = (TextView) layout.findViewById(R.id.break_create_attachex_caption);
		captionView.setText(caption);
		TextView take = (TextView) layout.findViewById(R.id.break_create_attachex_take);
		take.setText(takestr);
		TextView pick = (TextView) layout.findViewById(R.id.break_create_attachex_pick);
		pick.setText(pickstr);
	}
	
	@Override
	protected void onPause()
	{
		// Paired with the registration in onResume, so progress broadcasts are heard only while
		// the screen is in the foreground.
		KLocalBroadcast.unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		KLocalBroadcast.registerReceiver(mReceiver, new IntentFilter("jradio.action.brk.status"));
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Inflates a full-screen, focusable popup with a transparent background. Its take, pick and
	 * cancel rows route to this activity's onClick, and tapping the outer frame dismisses it.
	 */
	private void showPop(View v, String caption, String takestr, String pickstr){
		LayoutInflater infalter = LayoutInflater.from(BreakCreateActivity.this) ;
		View layout = infalter.inflate(R.layout.popup_add, null);
		setAttachText(caption, takestr, pickstr, layout);
		popupFrame = (FrameLayout) layout.findViewById(R.id.popup);
		popupFrame.setAnimation(AnimationUtils.loadAnimation(BreakCreateActivity.this, R.anim.kslide_in_down));

		View view = (View) layout.findViewById(R.id.break_create_attachex_take);
		view.setOnClickListener(BreakCreateActivity.this);
		view = (View) layout.findViewById(R.id.break_create_attachex_pick);
		view.setOnClickListener(BreakCreateActivity.this);
		view = (View) layout.findViewById(R.id.break_create_attachex_cancel);
		view.setOnClickListener(BreakCreateActivity.this);
		popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAtLocation(v, Gravity.BOTTOM, location[0], location[0]);
		popupFrame.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v){
					if (popup != null)
					{
						popup.dismiss();
					}
				}
			});
	}
	
	/**
	 * Caches one grid cell's views in the cell's tag, so recycled cells skip the findViewById
	 * calls.
	 */
	private class BreakItemViewHolder {
		public ImageView break_create_image;
		public ImageButton break_create_play;
		public ImageButton break_create_attach_del;
	}
	
	/**
	 * Draws each Images entry as an image, a video thumbnail with a play button, or an audio icon,
	 * chosen by media_type 3, 1 or 2.
	 */
	private class ImagesGridAdapter extends BaseAdapter implements OnItemClickListener
	{
		private List<Images> images = new ArrayList<Images>();
		
		public ImagesGridAdapter() {}

		public ImagesGridAdapter(List<Images> images)
		{
			super();
			this.images = images;
		}

		public int getCount()
		{
			return images.size();
		}

		public Object getItem(int arg0)
		{
			return images.get(arg0);
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final BreakItemViewHolder holder;
			if (convertView == null)
			{
				holder = new BreakItemViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.image_item_add_break, parent, false);
				holder.break_create_image = (ImageView) convertView.findViewById(R.id.break_create_image); //获取list的图片
				holder.break_create_play = (ImageButton) convertView.findViewById(R.id.break_create_play);
				holder.break_create_attach_del = (ImageButton) convertView.findViewById(R.id.break_create_attach_del);
				convertView.setTag(holder);
			}
			else
			{
				holder = (BreakItemViewHolder) convertView.getTag();
			}
			
			// The position is captured when the cell is bound; notifyDataSetChanged rebinds every
			// cell after a delete, so later cells pick up their new indices.
			final Images image = images.get(position);
			holder.break_create_attach_del.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The helper and the adapter list lose the same index together, keeping them
					// matched by position.
					mBreakHelper.removeMedia(position);
					images.remove(position);
					notifyDataSetChanged();
				}
			});

			holder.break_create_play.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only video cells show this button; the media_type branches below set its
					// visibility.
					ImagesGridHandle.viewGridInfo(KBaseActivity.getActive(),image.media_url, image.media_type,images);
				}
			});
			
			//显示图片
			if (image.media_type == 3)
			{
				holder.break_create_play.setVisibility(View.GONE);	
				// Local image files are decoded at 100 by 100 pixels to keep grid thumbnails
				// small.
				KPicassoUtils.get().addPlaceImage(KPicassoUtils.get().getPicasso().load(new File(image.media_url)))
						.resize(100, 100).into(holder.break_create_image);
			}
			// 显示视频缩略图
			else if (image.media_type == 1)
			{
				holder.break_create_play.setVisibility(View.VISIBLE);
				KPicassoUtils.get().setVideoThumbnail(image.media_url, holder.break_create_image);
			}
			//显示音频
			else if (image.media_type == 2)
			{
				holder.break_create_play.setVisibility(View.GONE);
				holder.break_create_image.setImageResource(R.drawable.break_mediatype_audio);
			}
			return convertView;
		}
		
		/**
		 * Stores the reference itself, so later changes to the activity's list appear here once
		 * notifyDataSetChanged is called.
		 */
		public void setImages(List<Images> images) {
			this.images = images;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Opens the viewer at the tapped index, passing the whole list so it can show the
			// other attachments.
			ImagesGridHandle.viewGridInfo(KBaseActivity.getActive(),
				images.get(position).media_url, images.get(position).media_type, position,images);
		}
	}
		
	/**
	 * Progress -100 shows a failure dialog and 100 runs cleanUp; every other value, including a
	 * missing extra that defaults to 0, is ignored.
	 */
	private class BreakUpProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent)
		{
			String action = intent.getAction();
			if ("jradio.action.brk.status".equals(action))
			{
				int progress = intent.getIntExtra("jr.s.param.notify.progress", 0);
				if (progress == -100)
				{
					KPopupDialog.msgBox(BreakCreateActivity.this, "上传爆料失败", "");
				}
				else if(progress == 100)
				{
					cleanUp();
				}
			}
		}
	}
}
