/*
 * Holds app-wide state and starts the background pieces: initialize starts GytvService and resets
 * the per-key media caches, login fills the shared UserInfo that isTokenValidated inspects, and
 * breaknews hands a report to GytvIntentService. Progress for a report flows back as local
 * broadcasts. notify sends an SVC_REQ intent, and the SvcReqReceiver registered by breaknews
 * passes it to the GytvNotify that breaknews created, so notify shows nothing until breaknews has
 * run. stopstop unregisters that receiver. Most state is static, while the per-report objects hang
 * off the lazily built instance().
 */
package com.teltezo.gytv.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.teltezo.UDroidLib;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.control.MediaItem;
import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.comm.util.KLocalBroadcast;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaListCache;
import com.teltezo.gytv.entry.MediaTopicCache;
import com.teltezo.gytv.entry.UserInfo;
import com.teltezo.gytv.service.JRLocation;
import com.teltezo.newmediabaselibs.module.Init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GytvCenter {
	public static final int ERR_NOERROR = 0;
	public static final int ERR_UNKNOWN = -1;

	/**
	 * Action and command strings for the local broadcast channel between notify/clearNotify and
	 * SvcReqReceiver. SVC_REQ and BREAK_STATUS hold the same strings as their BroadcastAction
	 * twins.
	 */
	public static final String SVC_REQ      = "jradio.action.svc.req";
	public static final String BREAK_STATUS = "jradio.action.brk.status";
	public static final String REQ_NOTIFY   = "jr.s.req.notify";
	public static final String REQ_NOTIFY_CLEAR   = "jr.s.req.notify.clear";


	/**
	 * Single shared user record, overwritten field by field on each login and read by me() and
	 * isTokenValidated.
	 */
	private static UserInfo mMe = new UserInfo();
	private static GytvCenter _instance = null;
	/**
	 * Set only by the media-list breaknews overload, so it stays null until that overload runs.
	 */
	public static Handler mHandler = null;

	/**
	 * Intent extra keys; the NOTIFY_* ones are written by notify and read back by
	 * GytvNotify.notify.
	 */
	public final static class Param {
		public static final String PLAY_CMD     = "jr.s.p.cmd";
		public static final String PLAY_DETAIL  = "jr.s.p.detail";

		public static final String REQ_CMD   = "jr.s.param.req.cmd";
		public static final String TIMER_MS  = "jr.s.param.timer.ms";
		public static final String TIMER_HMS = "jr.s.param.timer.hms";
		public static final String TIMER_YMD = "jr.s.param.timer.ymd";

		public static final String NOTIFY_ID = "jr.s.param.notify.id";
		public static final String NOTIFY_TITLE = "jr.s.param.notify.title";
		public static final String NOTIFY_MSG = "jr.s.param.notify.msg";
		public static final String NOTIFY_PROGRESS = "jr.s.param.notify.progress";
		public static final String NOTIFY_EXTRA = "jr.s.param.notify.extra";

		public static final String RSP_CMD   = "jr.s.param.rsp.cmd";
	}

	/**
	 * Notification ids passed to notify; GytvNotify picks icon, tap target and ongoing state from
	 * them, and reusing an id replaces that notification.
	 */
	public static final class NotifyID {
		public static final int MISC = 100;
		public static final int PLAY = 101;
		public static final int DOWNLOAD = 121;
		public static final int UPLOAD = 122;
		public static final int BREAKNEWS = 123;
		public static final int SVRMSG = 130;
	}

	public static final class BroadcastAction {
		public static final String TIMER_EVENT   = "jradio.action.evt.timer";
		public static final String PLAY_STATUS  = "jradio.action.play.status";
		public static final String SVC_REQ      = "jradio.action.svc.req";
		public static final String USR_MSG      = "jradio.action.user.msg";
		public static final String BREAK_STATUS = "jradio.action.brk.status";
	}

	public static final class BreakNews {
		public static final String CMD_QUERY      = "query";
		public static final String CMD_SET        = "set";
		public static final String CMD_TOPIC_LIST = "topic_list";
		public static final String CMD_UPFILE     = "upfile";
		public static final String CMD_GETDETAIL  = "item_query";
		public static final String CMD_RECOMMEND  = "recommend";
	}

	/**
	 * Same value as NotifyID.BREAKNEWS.
	 */
	public static final int BREAKNEWS = 123;

	/**
	 * Both breaknews overloads check this and return without doing anything while it is true.
	 */
	public AtomicBoolean mIsBreaking = new AtomicBoolean(false);
	public MediaTopicCache mBreakTopicCache     = new MediaTopicCache();
	public MediaTopicCache mBreakTopicUserCache = new MediaTopicCache();

	private JRLocation mLocation;
	private BreakItem mReportingItem;

	// === singlton ===
	public GytvCenter(){
		mIsBreaking = new AtomicBoolean(false);
		mReportingItem = new BreakItem();
		mLocation = new JRLocation();
	}

	/**
	 * Creates the shared object on the first call; later calls return that same object.
	 */
	public static GytvCenter instance() {
		if (_instance == null)
			_instance = new GytvCenter();
		return _instance;
	}


	public JRLocation getLocation() {
		return mLocation;
	}

	public BreakItem getBreakingItem() {
		return mReportingItem;
	}

	/**
	 * Returns one cache per key, creating and registering an empty one on first use, so two
	 * callers with the same key share items. The objects survive clearMediaCache, which only
	 * empties them, but initialize drops them all so later calls build fresh ones.
	 */
	public static MediaListCache getMediaCache(String key) {
		MediaListCache ret = mCaches.get(key);
		if (ret == null) {
			ret = new MediaListCache();
			ret.key = key;
			mCaches.put(key, ret);
		}
		ULogger.d("getMediaCache: key=" + key + ", cache=" + ret.hashCode());

		return ret;
	}

	public static void clearMediaCache() {
		for (MediaListCache cache : mCaches.values())
			cache.clear();
	}

	// static members ===================================================================
	private static Map<String, MediaListCache> mCaches = Collections.synchronizedMap(new HashMap<String, MediaListCache>());

	/**
	 * Created anew by each breaknews call and read by SvcReqReceiver, so it is null until the
	 * first breaknews.
	 */
	private static GytvNotify     mNotify;

	private static SvcReqReceiver mReqReceiver;

	// static methods ===================================================================
	public static void initialize(Context ctx, Handler handler, Runnable callback) {

		// The application context is used so the started service and the ping are not tied to the
		// calling component.
		ctx = ctx.getApplicationContext();

		ctx.startService(new Intent(ctx, GytvService.class));	// 启动后台服务
		// Drops the cache objects themselves, unlike clearMediaCache; getMediaCache rebuilds them
		// on demand.
		mCaches.clear();                                        // 清空缓存

		GytvPortal.ping(ctx);

		// Removing first means a callback still queued from an earlier initialize is not run
		// twice; it runs once, later, on the handler's thread.
		handler.removeCallbacks(callback);
		handler.post(callback);
	}

	public static void release(Context ctx) {
		ctx = ctx.getApplicationContext();
		// The library is released before the service is stopped.
		UDroidLib.release(ctx);
		ctx.stopService(new Intent(ctx, GytvService.class));
	}

	public static void login(int uid, String account, String nickname, String access_token,
							 String mobile, String email, String sn_qq, String addr) {
		mMe.uid = uid;
		mMe.account = account;
		mMe.nickname = nickname;
		mMe.access_token = access_token;

		mMe.mobile = mobile ;
		mMe.email = email;
		mMe.sn_qq = sn_qq;
		mMe.addr = addr ;

	}

	public static UserInfo me() {
		return mMe;
	}

	/**
	 * Login state comes from Init, not from mMe, so calling login() alone does not make this true.
	 */
	public static boolean isLogon() {
		return Init.get().isLogin();
	}

	/*
	 * check if user's token is still valid
	 */
	public static boolean isTokenValidated() {
		// The token is split on ':' and needs at least four fields. Field index 2 is taken as
		// expiry in seconds and scaled to ms, and the token is valid only if that is more than 10
		// ms ahead. Example: "a:b:100:c" gives an expiry of 100,000 ms, so at now_ms 99,995 the
		// gap is 5 and the result is false. "a:b:100" has only three fields and is false at once.
		boolean ret = false;
		String token_str = KUtil.tweakString(mMe.access_token);
		String[] token_items = token_str.split(":");
		if (token_items.length > 3) {
			long expires_in = KUtil.parseInt(token_items[2]);
			long now_ms = System.currentTimeMillis();
			// expires_in is a long, so the multiplication by 1000 is done in 64-bit arithmetic.
			long gap = expires_in*1000 - now_ms;
			if (gap > 10)
				ret = true;
		}

		return ret;
	}

	// 消息通知
	public static Intent notify(Context ctx, int id, String title, String msg, int progress, Bundle extra){
		Log.d("notifydiaoyong","notifydiaoyong"+progress);
		// Reaches GytvNotify only while a SvcReqReceiver is registered. GytvNotify reads these
		// extras back, defaulting to MISC as id and -1 as no progress.
		Intent intent = new Intent();
		intent.setAction(SVC_REQ);
		intent.putExtra(Param.REQ_CMD, REQ_NOTIFY);
		intent.putExtra(Param.NOTIFY_ID, id);
		intent.putExtra(Param.NOTIFY_TITLE, title);
		intent.putExtra(Param.NOTIFY_MSG, msg);
		intent.putExtra(Param.NOTIFY_PROGRESS, progress);
		intent.putExtra(Param.NOTIFY_EXTRA, extra);

		KLocalBroadcast.sendBroadcast(intent);
		try {
			// The calling thread pauses 200 ms after every send before the intent is returned.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return intent;
	}

	public static void clearNotify(Context ctx, int id) {
		// Sent on the same action as notify, with REQ_NOTIFY_CLEAR as the command and the id to
		// clear.
		Intent intent = new Intent();
		intent.setAction(SVC_REQ);
		intent.putExtra(Param.REQ_CMD, REQ_NOTIFY_CLEAR);
		intent.putExtra(Param.NOTIFY_ID, id);
		KLocalBroadcast.sendBroadcast(intent);
	}

	public static void breaknews(Context ctx, int topicid, String content, int mediatype, String mediapath, String location){
		if (instance().mIsBreaking.get())
			return;
		// Each call replaces the receiver and the notifier. Both are set up before the service
		// starts, so the first progress broadcast finds them.
		mReqReceiver = new SvcReqReceiver();
		KLocalBroadcast.registerReceiver(mReqReceiver, new IntentFilter(SVC_REQ));

		mNotify = new GytvNotify();
		mNotify.create(ctx);

		// The media is sent as a single type and path here; the overload below sends a list
		// instead.
		Intent intent = new Intent(ctx, GytvIntentService.class);
		intent.setAction(GytvIntentService.CMD_BREAKNEWS);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_TOPIC, topicid);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_CONTENT, content);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_MEDIATYPE, mediatype);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_MEDIAPTH, mediapath);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_LOCATION, location);

		ctx.getApplicationContext().startService(intent);
	}

	public static void breaknews(Context ctx, int topicid,
								 String content, ArrayList<MediaItem> mediapath, String location, Handler handler) {

		if (instance().mIsBreaking.get())
			return;
		mHandler = handler;

		// Each MediaItem becomes an Images entry with its type and path. The list is sent as
		// parcelables under "images", the key GytvIntentService reads back.
		ArrayList<Images> images = new ArrayList<Images>()  ;
		for (int i = 0 ; i < mediapath.size() ; i++){
			Images image = new Images() ;
			image.media_type = mediapath.get(i).mMediaType ;
			image.media_url = mediapath.get(i).mMediaPath;
			images.add(image) ;
		}
		mReqReceiver = new SvcReqReceiver();
		KLocalBroadcast.registerReceiver(mReqReceiver, new IntentFilter(SVC_REQ));

		mNotify = new GytvNotify();
		mNotify.create(ctx);

		Intent intent = new Intent(ctx, GytvIntentService.class);
		intent.setAction(GytvIntentService.CMD_BREAKNEWS);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_TOPIC, topicid);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_CONTENT, content);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images",images);
		intent.putExtras(bundle);
		intent.putExtra(GytvIntentService.BroadcastExtraKey.REPORT_LOCATION, location);

		ctx.getApplicationContext().startService(intent);
	}


	public static void stopstop(){
		try{

			// Unregisters only the receiver from the most recent breaknews. Any exception here,
			// including one from terminating the image loader, is logged and swallowed.
			KLocalBroadcast.unregisterReceiver(mReqReceiver);
			KLazyImageLoader.terminate();
		} catch (Exception ex){
			ULogger.e(ex);
		}
	}


	// === handle broadcast requests ================================================
	private static class SvcReqReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// Only REQ_NOTIFY is handled. The whole intent is passed on so GytvNotify reads its
			// own extras.
			if(SVC_REQ.equals(action)){
				String req_cmd = intent.getStringExtra(Param.REQ_CMD);
				if (REQ_NOTIFY.equals(req_cmd)) {
					mNotify.notify(intent);

					Log.d("intentss","intentss"+intent.getIntExtra(Param.NOTIFY_PROGRESS, -1));
				}
			}

		}

	}

}
