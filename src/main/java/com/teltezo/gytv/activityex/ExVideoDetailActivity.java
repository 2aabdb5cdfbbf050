/*
 * Runs a TV program detail screen: a video player with pre-roll, pause and post-roll ads, and a
 * lower panel that switches between the schedule, comments, favorites, share, download and phone
 * actions. The choice of what to play arrives as in-app broadcasts for live, playback, downloaded
 * and schedule-change items, which initData itself sends from the launching intent. A single
 * receiver turns each broadcast into busi_type/busi_id, picks the source and queries the user's
 * comment count and favorite state. Network work runs on a shared async pool and reports back
 * through handler messages. Two timers poll the local schedule: one until today's menu exists, one
 * every minute to follow the current live program.
 */
package com.teltezo.gytv.activityex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.sso.UMSsoHandler;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.comm.mp.KMPViewHolder;
import com.teltezo.comm.mp.KVideoView;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExBeanUtil;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExCollectionPara;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.db.ExFavoritesDao;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.db.ExProgramDao;
import com.teltezo.gytv.down.ExDownUtil;
import com.teltezo.gytv.module.WebModuleActivity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExDisplayUtility;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.callPhone.ExCallPhoneUtil;
import com.teltezo.gytv.view.comment.commentUtil;
import com.teltezo.gytv.view.program.ExProgramUtil;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.AdViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ExVideoDetailActivity extends ExBaseActivity implements
        View.OnClickListener, commentUtil.ExCommentInterce {

	/**
	 * Player wrapper. initPlayer releases any previous holder before building a new one, and
	 * onDestroy releases it.
	 */
	private KMPViewHolder mMPHolder = null;
	private TextView titile;

	private RelativeLayout backLayout;

	private RelativeLayout shareLayout;

	private Button collectionBtn_halfScreen;
	private RelativeLayout middleLayout;
	private Button commnetBtn;
	private Button phoneBtn;

	private LinearLayout contentLayout;
	private ExShareUtil exShareUtil;
	private ExProgramUtil exProgramUtil;

	private Timer liveTimer;
	private Timer menuTimer;// 等待今天节目单的查询
	/**
	 * True while the live stream is chosen. It blocks favoriting, makes sharing use the channel
	 * id, and decides whether a schedule change reloads the player.
	 */
	private boolean isLive = false;
	private View toplayout;
	private Button downBtn;
	// 视频的高度
	private int height;
	private commentUtil commentUtil;
	/**
	 * Either "playback" or "live_video" once an item is chosen. Together with busi_id it keys the
	 * user-action query, favorites and sharing.
	 */
	private String busi_type;
	private String busi_id;
	/**
	 * Current non-live item. The download button and favorites read it, and the receiver and
	 * initData reassign it.
	 */
	private ExPlayMenu exPlayMenu;

	private ExDownUtil downUtil;
	private ExChannel channel;
	private LayoutInflater inflater;

	private ExCallPhoneUtil callPhoneUtil;
	private ExAPPlication apPlication;
	private ExProgramDao programDao;
	/**
	 * Last live schedule entry. Its time is compared with each new live broadcast to detect a
	 * program change.
	 */
	private ExPlayMenu exPlayMenuLive;
	private ExPlayMenuDao exPlayMenuDao;
	private ExFavoritesDao favoritesDao;

	/**
	 * Comment total from the last successful user-action query. It is passed to the comment panel
	 * so the panel can show the count.
	 */
	private int comment_count;

	private AdViewHelper mAdViewHelper;

	/**
	 * Created during construction on the main thread, so callbacks run there. Every message first
	 * stops the progress dialog, so errors close the dialog opened by queryUserAc as well as
	 * results do.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case 1459:// 收藏联网错误
				String err = (String) msg.obj;
				ExTools.showToast(ExVideoDetailActivity.this, err);
				break;
			case 729:// 收藏状态改变
				boolean b = (Boolean) msg.obj;
				if (b) {
					ExTools.showToast(ExVideoDetailActivity.this, "收藏成功");
					collectionBtn_halfScreen.setSelected(true);
				} else {
					ExTools.showToast(ExVideoDetailActivity.this, "取消收藏成功");
					collectionBtn_halfScreen.setSelected(false);
				}

				break;
			case 2918:// 用户行为查询联网错误
				String err_msg = (String) msg.obj;
				ExTools.showToast(ExVideoDetailActivity.this, err_msg);

				break;
			case 5837:// 用户行为查询结果
				// arg1 and arg2 carry the two integers parsed in queryUserAc.
				int comment_count = msg.arg1;
				int favored = msg.arg2;
				commnetBtn.setText("评论 " + comment_count);
				ExVideoDetailActivity.this.comment_count = comment_count;
				// Only the value 1 marks the item as favorited; any other value clears the
				// selection.
				if (favored == 1) {// 已收藏过
					collectionBtn_halfScreen.setSelected(true);
				} else {
					collectionBtn_halfScreen.setSelected(false);
				}
				// Buttons stay disabled until a query succeeds. LiveInfoTimer treats an enabled
				// comment button as proof of connectivity.
				setButtonEnable(true);
				break;
			case 345://暂停广告
				// Arrives 2000 ms after sendPauseAd, carrying no data; the cached pauseAd is used.
				loadPauseAdImage(pauseAd);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Handles the five actions registered in registerProgramItemClickBoradcastReceiver. Every
	 * branch also mirrors the chosen item into the shared ExAPPlication.exPlayMenu and refreshes
	 * the schedule list.
	 */
	private BroadcastReceiver programItemClickBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//可看
			if (action.equals("tvProgramHistory")) {
				// Playback from the schedule. busi_id is set from pgmid, and clickPlayMenuList
				// then plays the pre-roll ad followed by the item's url.
				exPlayMenu = (ExPlayMenu) intent.getSerializableExtra("date");
				if (exPlayMenu != null) {
					ExAPPlication.exPlayMenu = exPlayMenu;
					exProgramUtil.notifyDataSetChanged();
					busi_type = "playback";
					exPlayMenu.setBusi_type(busi_type);
					exPlayMenu.setBusi_id(exPlayMenu.getPgmid());
					clickPlayMenuList(exPlayMenu);
					isLive = false;
				}
			} else if (action.equals("tvProgramDownModel")) {
				// Downloaded item: the local file plays directly with no pre-roll ad, and the
				// download button is hidden because the file is already stored.
				ExDownModel downModel = (ExDownModel) intent
						.getSerializableExtra("downModel");
				if (downModel != null) {
					exPlayMenu = downModel.getExPlayMenu();
					ExAPPlication.exPlayMenu = exPlayMenu;
					exProgramUtil.notifyDataSetChanged();
					exPlayMenu.setBusi_type("playback");
					exPlayMenu.setBusi_id(downModel.getExPlayMenu()
							.getPgmid());
					// 代表点击了下载里面的视频源
					busi_type = exPlayMenu.getBusi_type();
					busi_id = exPlayMenu.getBusi_id();
					mMPHolder.isLive(false);
					mMPHolder.setVideoPath(downModel.getLocalPath());
					downBtn.setVisibility(View.GONE);
					queryUserAc(busi_type, busi_id);
					isLive = false;
				}

			} else if (action.equals("tvProgramAppionMent")) {
				// The channel is resolved by chnid first, because setPlayMenuLiveData reads
				// channel.getLive_hls().
				exPlayMenuLive = (ExPlayMenu) intent.getExtras().getSerializable(
						"date");
				if (exPlayMenuLive != null) {
					ExAPPlication.exPlayMenu = exPlayMenuLive;
					exProgramUtil.notifyDataSetChanged();
					queryChannl(exPlayMenuLive);
					setPlayMenuLiveData(exPlayMenuLive);
					isLive = true;

				}
			} else if (action.equals("tvProgramLiveChange")) {

				// "onClick" is true for a user tap. Timer-driven broadcasts from
				// getCurrentProgramSendBroadcast leave it false.
				boolean isOnclick = intent.getExtras().getBoolean("onClick",
						false);

				if (isOnclick) {// 点击直播
					exPlayMenuLive = (ExPlayMenu) intent.getExtras()
							.getSerializable("date");
					ExAPPlication.exPlayMenu = exPlayMenuLive;
					exProgramUtil.notifyDataSetChanged();
					setPlayMenuLiveData(exPlayMenuLive);
					isLive = true;
				} else {
					if (exPlayMenuLive != null) {
						ExPlayMenu menu = (ExPlayMenu) intent.getExtras()
								.getSerializable("date");
						// Minute ticks that report the same time string are ignored. A different
						// time replaces the stored entry, and the player reloads only if the user
						// is still on live.
						if (menu != null && !exPlayMenuLive.getTime().equals(menu.getTime())) {// 与上一条直播节目不同
							exPlayMenuLive = menu;
							ExAPPlication.exPlayMenu = menu;
							exProgramUtil.notifyDataSetChanged();
							if (isLive) {// 还在播放直播节目

								setPlayMenuLiveData(exPlayMenuLive);
							}
						}
					} else {// 第一次转播广播消息
						// The first live broadcast starts the one-minute poll. LiveInfoTimer only
						// creates liveTimer once, so repeats do not add timers.
						exPlayMenuLive = (ExPlayMenu) intent.getExtras()
								.getSerializable("date");
						ExAPPlication.exPlayMenu = exPlayMenuLive;
						exProgramUtil.notifyDataSetChanged();
						setPlayMenuLiveData(exPlayMenuLive);
						isLive = true;
						// 启动定时器定期检查当前直播节目
						LiveInfoTimer();

					}
				}

			} else if (action.equals("tvProgramCurrentHistory")) {
				// Handled exactly like "tvProgramHistory".
				exPlayMenu = (ExPlayMenu) intent.getExtras().getSerializable(
						"date");
				if (exPlayMenu != null) {
					ExAPPlication.exPlayMenu = exPlayMenu;
					exProgramUtil.notifyDataSetChanged();
					busi_type = "playback";
					exPlayMenu.setBusi_type(busi_type);
					exPlayMenu.setBusi_id(exPlayMenu.getPgmid());
					clickPlayMenuList(exPlayMenu);
					isLive = false;
				}

			}

		}

		// Always plays the channel's live stream, not the menu item's url, and re-queries the user
		// actions for the new pgmid.
		private void setPlayMenuLiveData(ExPlayMenu exPlayMenu) {
			if (exPlayMenu != null) {
				busi_type = "live_video";
				exPlayMenu.setBusi_type(busi_type);
				exPlayMenu.setBusi_id(exPlayMenu.getPgmid());
				busi_id = exPlayMenu.getBusi_id();
				mMPHolder.isLive(true);
				getStartAd(channel.getLive_hls());
				downBtn.setVisibility(View.GONE);
				queryUserAc(busi_type, busi_id);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_layout_video_detail);
		int width = ExTools.getWindowsWidth(this);
		// The video area is width-based at 3:4; for example, a width of 1080 gives a height of
		// 810. halfScreen applies this height to toplayout.
		height = width * 3 / 4;
		// Static reference to this activity, cleared in onDestroy.
		ExAPPlication.tvActivity = this;
		apPlication = (ExAPPlication) getApplication();
		programDao = new ExProgramDao(this, "tv");
		exPlayMenuDao = new ExPlayMenuDao(this, "tv");
		favoritesDao = new ExFavoritesDao(this);
		// Registered before initData, which broadcasts the starting item that this receiver must
		// catch.
		registerProgramItemClickBoradcastReceiver();
		// Views must exist first, because initPlayer calls halfScreen and initAdView reads
		// toplayout's height.
		initView();

		initPlayer();

		// When a channel extra is present, initData already creates exProgramUtil; the null check
		// below keeps that instance.
		initData();

		ExDisplayUtility.instance().updateDisplayMetrics(this);

		exShareUtil = new ExShareUtil(this);
		commentUtil = new commentUtil(this, contentLayout);
		downUtil = new ExDownUtil(this, "tv");
		callPhoneUtil = new ExCallPhoneUtil(this);
		if (exProgramUtil == null) {
			exProgramUtil = new ExProgramUtil(this, channel, "tv");
		}
		inflater = LayoutInflater.from(this);
		// Favorite and comment stay disabled until a user-action query succeeds.
		setButtonEnable(false);
		addView(contentLayout, exProgramUtil.getView());
		ExAPPlication.getApplication().getMiniPlayer().pause();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initData reads the new extras.
		setIntent(intent);
		initData();
	}

	/**
	 * With a channel extra, starts that channel live and polls for today's schedule. Without one,
	 * it resolves the channel from a program, a playback item or a download, in that order, and
	 * broadcasts the matching action so the receiver starts playback.
	 */
	private void initData() {
		Intent intent = getIntent();
		channel = (ExChannel) intent.getSerializableExtra("channel");
		ExProgram exProgram = (ExProgram) intent.getSerializableExtra("exProgram");
		ExPlayMenu exPlayMenu = (ExPlayMenu) intent.getSerializableExtra("exPlayMenu");

		ExDownModel downModel = (ExDownModel) intent
				.getSerializableExtra("downModel");
		if (channel == null) {
			if (null != exProgram) {
				ExPlayMenu playMenu = ExBeanUtil.ProgramToPlayMenu(exProgram);
				queryChannl(playMenu);
				titile.setText(channel.getName());
				isLive = true;
				Intent it = new Intent("tvProgramAppionMent");
				it.putExtra("date", playMenu);
				sendBroadcast(it);

			} else if (null != exPlayMenu) {
				queryChannl(exPlayMenu);
				titile.setText(channel.getName());
				isLive = false;
				Intent it = new Intent("tvProgramHistory");
				it.putExtra("date", exPlayMenu);
				sendBroadcast(it);

			} else if (null != downModel) {
				queryChannl(downModel.getExPlayMenu());
				if (channel!=null) {
					titile.setText(channel.getName());
				}else {

					titile.setText(downModel.getExPlayMenu().getName());
				}
				isLive = false;
				Intent it = new Intent("tvProgramDownModel");
				it.putExtra("downModel", downModel);
				sendBroadcast(it);
			}
		} else {
			exProgramUtil = new ExProgramUtil(this, channel, "tv");
			titile.setText(channel.getName());
			isLive = true;
			// An empty live_hls leaves the player idle; no ad or stream is requested.
			if (!KUtil.isEmptyString(channel.getLive_hls())) {
				mMPHolder.isLive(isLive);
				getStartAd(channel.getLive_hls());
			}
			// Polls the local DB every second on the timer thread. Once today's entries for this
			// channel exist, it broadcasts the current program with isFindLive true and cancels
			// itself, so it fires at most one broadcast.
			final Timer timer = new Timer();
			menuTimer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Builds an eight-digit day key from the current date, matching what
					// getExPlayMenusByDates is queried with.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String time = sdf.format(new Date());

					List<ExPlayMenu> exPlayMenus = exPlayMenuDao
							.getExPlayMenusByDates(time, channel.getId());
					if (exPlayMenus != null && !exPlayMenus.isEmpty()) {
						getCurrentProgramSendBroadcast(true);
						System.out.println("今天数据库查询到");
						timer.cancel();
					}

				}
			}, 0, 1000);
		}
	}

	/**
	 * Hides any leftover pause-ad image when returning to the screen.
	 */
	protected void onResume() {
		if (mAdViewHelper != null) {
			mAdViewHelper.goneImageView();
		}
		super.onResume();
		ExAPPlication.boolShowingAudioWidget = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		ExAPPlication.boolShowingAudioWidget = true;
	}

	//播放影片界面
	private void initPlayer() {
		// Releasing first keeps a second player from running if this is called again.
		if (mMPHolder != null){
			mMPHolder.release();
		}
		mMPHolder = null;
		mMPHolder = new KMPViewHolder();
		mMPHolder.attach(findViewById(R.id.mp_container), this, true);
		mMPHolder.mVideoView.setVideoLayout(3, 0F);
		halfScreen();
		mMPHolder.setOnFullScreenListener(new KMPViewHolder.OnFullScreenListener() {
			public void onExit() { //退出全屏后
				halfScreen();
			}
			public void onEnter() { //切换到全屏后
				allScreen();
			}
		});
		initAdView();
		//添加播放状态监听器
		((KVideoView)mMPHolder.mVideoView).setPlayStateListener(new KVideoView.EmptyOnPlayStateListener() {
			// Resuming playback hides the pause-ad image.
			public void onStart() {
				mAdViewHelper.goneImageView();
			}
			// The first pause fetches an ad. Later pauses reuse the cached ad, and if the fetch
			// found none, nothing is shown.
			public void onPause() {
				if (isPauseAd && pauseAd != null){
					sendPauseAd();
				}else if (!isPauseAd) {
					getPauseAd();//首次暂停才需要联网获取广告
				}
			}
			public void onEnd() {
				// Completion triggers the post-roll ad request.
				getStopAd(); //播放完成时调
			}
		});
	}

	//初始化ImageView和FrameLayout，并设置高、宽、点击事件
	private void initAdView(){
		mAdViewHelper = new AdViewHelper();
		mAdViewHelper.attachVideo(this); //将布局中的FrameLayout传入
		mAdViewHelper.attachImage(this); //将布局中的ImageView传入
		int width = KScreenUtils.getScreenWidth(this);
		// Uses the height halfScreen set moments earlier, so the ad image matches the half-screen
		// video area.
		int height = toplayout.getLayoutParams().height;
		mAdViewHelper.setImageViewSize(width, height);    //设置图片的大小
		mAdViewHelper.getImageView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { //点击ImageView的操作
				if (pauseAd != null) {
					WebModuleActivity.start(ExVideoDetailActivity.this, pauseAd.getAd_url());
				}
			}
		});
	}

	//加载暂停广告图片
	private void loadPauseAdImage(Ad ad){
		// The second argument is true when there is no video view or it is playing again.
		mAdViewHelper.loadPauseAdImage(ad, (mMPHolder.mVideoView == null || mMPHolder.mVideoView.isPlaying()) );
	}

	//联网获取暂停广告，一次获取，下一次直接使用
	private Ad pauseAd; //本地静态广告
	/**
	 * Set on success and on error, so once any response arrives the network is not asked again.
	 */
	private boolean isPauseAd; //是否获取过网络请求广告
	private void getPauseAd() {
		// Fetches only while actually paused; otherwise it just hides the image.
		if (mMPHolder.mVideoView != null && !mMPHolder.mVideoView.isPlaying()){
			NetworkClient.get().getPlayPauseAd(ExConstant.MURL, this, new KCallback.EmptyKCallback<Ad>() {
				public void onSuccess(Ad o) {
					isPauseAd = true;
					if (o != null){
						pauseAd = o;
						sendPauseAd();
					}
				}
				public void onError(KSystemException e) {
					Log.w(ExBaseActivity.TAG, "", e);
					isPauseAd = true;
				}
			});
		}
		else {
			mAdViewHelper.goneImageView();
		}
	}

	//向消息队列发送广告图片Message
	private void sendPauseAd() {
		// Delays the image by 2000 ms through the handler's 345 case.
		handler.sendEmptyMessageDelayed(345, 2000);
	}

	//获取播放前视频，如果有则播放该视频，否则播放直播源
	private void getStartAd(final String url) {
		// On error or when no ad exists, the url plays at once. Otherwise the main view is hidden,
		// the ad video plays, and its end restores the main view and starts the url.
		NetworkClient.get().getPlayBeforeAd(ExConstant.MURL, this, new KCallback.EmptyKCallback<Ad>() {
			public void onError(KSystemException e) {
				Log.w(ExBaseActivity.TAG, "", e);
				mAdViewHelper.stopGoneVideo();        //这样才能播放直播源
				mMPHolder.setVideoPath(url);
			}
			public void onSuccess(Ad o) {
				if (o == null){
					mAdViewHelper.stopGoneVideo();    //广告不存在也需要播放直播源
					mMPHolder.setVideoPath(url);
				}else {
					mAdViewHelper.stopVideo();
					if (mMPHolder.mVideoView.isPlaying()) {
						mMPHolder.mVideoView.pause(); //暂停而不停止：同一地址setVideoPath不会重新加载
					}
					KUIUtils.viewGone(mMPHolder.mVideoView);  //先设置不可见
					mAdViewHelper.setPlayStateListener(new com.teltezo.newmediabaselibs.module.view.KVideoView.EmptyOnPlayStateListener() {
						public void onEnd() { //一个广告视频的播放结束后
							mAdViewHelper.goneVideoView();
							KUIUtils.viewVisible(mMPHolder.mVideoView); //显示直播源，播放直播源
							mMPHolder.setVideoPath(url);
							mMPHolder.mVideoView.start(); //继续广告前暂停的同一直播源
						}
					});
					mAdViewHelper.setVideoPath(o.getContent());
				}
			}
		});
	}

	//获取停止播放广告
	private void getStopAd() {
		// Post-roll. When an ad exists, it plays over the hidden main view and, on finishing,
		// stops the main playback. An error is only logged.
		NetworkClient.get().getPlayAfterAd(ExConstant.MURL, this, new KCallback.EmptyKCallback<Ad>() {
			public void onError(KSystemException e) {
				Log.w(ExBaseActivity.TAG, "", e);
			}
			public void onSuccess(Ad o) {
				if (o != null){
					KUIUtils.viewGone(mMPHolder.mVideoView);//停止播放时隐藏直播源
					mAdViewHelper.setPlayStateListener(new com.teltezo.newmediabaselibs.module.view.KVideoView.EmptyOnPlayStateListener() {
						public void onEnd() {   //一个广告视频的播放结束后
							mAdViewHelper.goneVideoView();
							KUIUtils.viewVisible(mMPHolder.mVideoView);//显示直播源，停止播放直播源
							mMPHolder.mVideoView.stopPlayback();
						}
					});
					mAdViewHelper.setVideoPath(o.getContent());
				}
			}
		});
	}

	private void initView() {
		titile = (TextView) findViewById(R.id.titile);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);

		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		shareLayout.setOnClickListener(this);

		middleLayout = (RelativeLayout) findViewById(R.id.middleLayout);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

		commnetBtn = (Button) findViewById(R.id.commnetBtn);
		commnetBtn.setOnClickListener(this);
		collectionBtn_halfScreen = (Button) findViewById(R.id.collectionBtn_halfScreen);
		collectionBtn_halfScreen.setOnClickListener(this);
		phoneBtn = (Button) findViewById(R.id.phoneBtn);
		phoneBtn.setOnClickListener(this);

		downBtn = (Button) findViewById(R.id.downBtn);
		downBtn.setOnClickListener(this);
		// Hidden until clickPlayMenuList selects a non-live item.
		downBtn.setVisibility(View.GONE);
		toplayout = findViewById(R.id.toplayout);

	}

	/**
	 * Swaps the lower panel's single child, for example between the schedule and the comments.
	 */
	private void addView(ViewGroup content, View child) {
		content.removeAllViews();
		content.addView(child);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downBtn:
			// Only items whose downable flag equals "1" can be downloaded.
			if (exPlayMenu != null
					&& "1".equals(exPlayMenu.getDownable())) {
				ExDownModel downModel = new ExDownModel();
				downModel.setExPlayMenu(exPlayMenu);
				downUtil.down(downModel);
			} else {
				ExTools.showToast(ExVideoDetailActivity.this, "该视频不可以下载");
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		case R.id.shareLayout:
			exShareUtil.ShareShow();
			// For live, the share id is the channel id; otherwise it is the play id of the shared
			// current menu.
			if (isLive) {// 默认为直播
				if (channel == null) {// 说明数据有问题
					ExTools.showToast(this, "内部错误！");
					exShareUtil.ShareColse();
				} else {
					exShareUtil.setSharePragam(busi_type, channel.getId());
				}
			} else {
				// busi_ID 在队列中被改变所以这里取自 节目信息
				exShareUtil.setSharePragam(busi_type,
						ExAPPlication.exPlayMenu.getPlay_id());
			}
			break;
		case R.id.commnetBtn:
			ExCommentPara commentPara = new ExCommentPara();

			// Uses the shared current menu, which every receiver branch sets, rather than busi_id.
			commentPara.setBusi_id(ExAPPlication.exPlayMenu.getPlay_id());
			commentPara.setBusi_type(busi_type);
			commentPara.setCount_total(comment_count);
			commentUtil.setCommentPara(commentPara);
			addView(contentLayout, commentUtil.getView());
			// Restored by BackOnclikListener when the comment panel goes back.
			middleLayout.setVisibility(View.GONE);
			break;

		case R.id.collectionBtn_halfScreen:
			addOrCancel_collection();
			break;
		case R.id.phoneBtn:
			callPhoneUtil.callShow();
			break;

		case R.id.collectionBtn_allScreen:// 全屏时的收藏
			addOrCancel_collection();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mAdViewHelper.release();//退出该activity时一定要release，否则其所播放的视频会一直播放
		mMPHolder.release();
		super.onDestroy();
		if (programItemClickBroadcastReceiver != null) {
			unregisterReceiver(programItemClickBroadcastReceiver);
		}
		mMPHolder.release();
		if (liveTimer != null) {
			liveTimer.cancel();
		}
		if (menuTimer != null) {
			menuTimer.cancel();
		}
		if (ExAPPlication.tvActivity != null) {
			ExAPPlication.tvActivity = null;
		}
	}

	/**
	 * Blocked during live. For playback, the button flips before the server replies, and an item
	 * without a download url cannot be added. Adding writes the local DB at once; cancelling
	 * deletes the local copy after queuing the request.
	 */
	private void addOrCancel_collection() {
		if (isLive) {
			// 直播
			ExTools.showToast(this, "亲,直播时不可以收藏");

		} else {

			// 回看和点播
			if (collectionBtn_halfScreen.isSelected()) {
				if (ExTools.isNotNull(exPlayMenu.getDownurl())) {
					collectionBtn_halfScreen.setSelected(false);
					// 取消收藏
					ExCollectionPara collectionPara = new ExCollectionPara();
					collectionPara.setAction("cancel");
					collectionPara.setBusi_id(busi_id);
					collectionPara.setBusi_type(busi_type);
					setCollect(collectionPara);
					//将本地的收藏删除
					favoritesDao.deleteExPlayMenuById(busi_id,
							busi_type, exPlayMenu.getChnid());
				}
			} else {
				if (ExTools.isNotNull(exPlayMenu.getDownurl())) {
					collectionBtn_halfScreen.setSelected(true);
					// 收藏
					ExCollectionPara collectionPara = new ExCollectionPara();
					collectionPara.setAction("add");
				    collectionPara.setBusi_id(busi_id);
					collectionPara.setBusi_type(busi_type);
					exPlayMenu.setType("tv");

					favoritesDao.addExPlayMenu(exPlayMenu);
					setCollect(collectionPara);
				} else {

					ExTools.showToast(this, "该节目暂时不能收藏");
				}

			}
		}
	}

	/**
	 * Runs on the async pool. err_code "0" sends 729 with true for "add" and false for "cancel";
	 * any other code sends 1459 with err_msg. A parse failure is only printed and sends no
	 * message.
	 */
	private void setCollect(final ExCollectionPara collectionPara) {
		ExAsyncPool.getAsyncPool().addTask(new Runnable() {

			@Override
			public void run() {
				String ret = ExWebUtil.getInstance().setCollect(
						collectionPara);

				try {

					JSONObject jsonObject = new JSONObject(ret);
					String err_code = jsonObject.getString("err_code");
					if ("0".equals(err_code)) {

						Message msg = new Message();
						msg.what = 729;
						if ("add".equals(collectionPara.getAction())) {
							msg.obj = true;
						} else if ("cancel".equals(collectionPara.getAction())) {
							msg.obj = false;
						}
						handler.sendMessage(msg);
					} else {
						String err_msg = jsonObject.getString("err_msg");
						Message msg = new Message();
						msg.what = 1459;
						msg.obj = err_msg;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Runs immediately and then every 60000 ms. The work is posted to the handler so it runs on
	 * the main thread, and it is skipped while the comment button is disabled.
	 */
	public void LiveInfoTimer() {
		if (liveTimer == null) {
			// 每分钟检查一次当前直播节目
			liveTimer = new Timer();
			liveTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							System.out.println("监听");

							if (commnetBtn.isEnabled()) {//可以评论则代表有联网

								getCurrentProgramSendBroadcast(false);
							}
						}
					});
				}
			}, 0, 1000 * 60);
		}
	}

	/**
	 * Looks up the program airing now for this channel and broadcasts it as a live change. It then
	 * sleeps the calling thread 200 ms before posting findLive to the main thread. It is called
	 * from menuTimer's thread with true and from the main thread with false.
	 */
	private void getCurrentProgramSendBroadcast(final boolean isFindLive) {
		ExPlayMenu exPlayMenu = exPlayMenuDao.getCurrentExPlayMenu(new Date(),
				channel.getId());
		Intent intent = new Intent("tvProgramLiveChange");
		intent.putExtra("date", exPlayMenu);
		sendBroadcast(intent);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.post(new Runnable() {
			public void run() {
				if (isFindLive) {
					exProgramUtil.findLive();// 定位到直播那里
				}
			}
		});
	}

	// 查询当前节目的用户行为信息
	private void queryUserAc(final String busi_type, final String busi_id) {

		// Opened here and closed by the handler on every message, whether success or error.
		startProgressDialog();
		ExAsyncPool.getAsyncPool().addTask(new Runnable() {

			@Override
			public void run() {
				String ret = ExWebUtil.getInstance().queryUserAc(busi_type,
						busi_id);

				try {

					JSONObject jsonObject = new JSONObject(ret);
					String err_code = jsonObject.getString("err_code");

					if ("0".equals(err_code)) {
						String comment_count = jsonObject
								.getString("comment_count");
						String favored = jsonObject.getString("favored");
						Message msg = new Message();
						msg.what = 5837;
						// A non-numeric count or flag throws, which the catch below reports as a
						// network failure.
						msg.arg1 = Integer.valueOf(comment_count);
						msg.arg2 = Integer.valueOf(favored);
						handler.sendMessage(msg);

					} else {
						String err_msg = jsonObject.getString("err_msg");
						Message msg = new Message();
						msg.what = 2918;
						msg.obj = err_msg;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// 联网失败也关闭进度框
					Message msg = new Message();
					msg.what = 2918;
					msg.obj = "网络连接失败，请检查网络！";
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Hides the lower panels, lets the video fill the window, switches to fullscreen flags and
	 * forces landscape.
	 */
	private void allScreen() {

		middleLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		toplayout.setLayoutParams(linearLayoutParams);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Restores the panels and the 3:4 video height, switches the window to non-fullscreen and
	 * forces portrait.
	 */
	private void halfScreen() {
		middleLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		toplayout.setLayoutParams(linearLayoutParams);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Keeps the layout in step with rotations that the activity handles itself.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			allScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			halfScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享授权回调
		UMSsoHandler ssoHandler = exShareUtil.getmController().getConfig().getSsoHandler(requestCode);
		// Passes login results back to the sharing SDK when it owns the request code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void BackOnclikListener() {
		// Leaving the comment panel restores the middle bar and the schedule view.
		middleLayout.setVisibility(View.VISIBLE);
		addView(contentLayout, exProgramUtil.getView());
	}

	@Override
	public void sendCommentSucces() {
	}

	@Override
	public void sendCommentFall() {

	}

	/**
	 * Toggles favorite and comment together; both depend on a successful user-action query.
	 */
	private void setButtonEnable(boolean isEnable) {

		collectionBtn_halfScreen.setEnabled(isEnable);
		commnetBtn.setEnabled(isEnable);
	}

	public void registerProgramItemClickBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("tvProgramHistory");// 回看
		myIntentFilter.addAction("tvProgramAppionMent");// 来自预告点播放直播
		myIntentFilter.addAction("tvProgramDownModel");// 下载
		myIntentFilter.addAction("tvProgramLiveChange");// 正在直播的回看
		myIntentFilter.addAction("tvProgramCurrentHistory"); // 当前的回看
		// 注册广播：只收本应用发出的
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 the receiver is not exported. Older versions instead require senders to
			// hold the package-named permission.
			registerReceiver(programItemClickBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(programItemClickBroadcastReceiver, myIntentFilter, getPackageName() + ".permission.APP_BROADCAST", null);
		}
	}

	/**
	 * An empty url only shows a toast and changes nothing. Otherwise the ad and then the url play,
	 * and download is offered unless busi_type is "live_video".
	 */
	private void clickPlayMenuList(ExPlayMenu exPlayMenu) {
		if (ExTools.isNotNull(exPlayMenu.getUrl())) {// 是否为空
			mMPHolder.isLive(false);
			//从url获取广告
			getStartAd(exPlayMenu.getUrl());

			busi_type = exPlayMenu.getBusi_type();
			busi_id = exPlayMenu.getBusi_id();
			if (busi_type.equals("live_video")) {
				downBtn.setVisibility(View.GONE);
			} else {
				downBtn.setVisibility(View.VISIBLE);
			}
			queryUserAc(busi_type, busi_id);
		} else {// 此节目没有播放源
			ExTools.showToast(this, "该节目暂时不能播放");
		}
	}

	/**
	 * Linear scan that takes the first channel whose id equals chnid. If none matches, channel
	 * keeps its previous value.
	 */
	private void queryChannl(ExPlayMenu exPlayMenu) {
		List<ExChannel> channels = ExChannelDao.getInstance(this)
				.getChannels();
		for (ExChannel exChannel : channels) {
			if (exChannel.getId().equals(exPlayMenu.getChnid())) {
				channel = exChannel;
				break;
			}
		}
	}
}
