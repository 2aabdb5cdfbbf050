/*
 * Shows a bottom share sheet with five platform buttons, fetches share text, image and link from
 * the portal for a business type and id set beforehand, then posts that content through the Umeng
 * social service and reports the share in the background. Callers must call setSharePragam before
 * ShareShow, and the host Activity must forward its onActivityResult here so single-sign-on
 * authorization can finish. A button click stores the chosen layout id in vid and starts
 * GetShareRequestTask, whose result callback reads vid to pick the platform-specific content type.
 * The constructor casts the context to Activity, so it must be given an Activity.
 */
package com.teltezo.gytv.view.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExSharePara;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.ExCustomProgressDialog;

import org.json.JSONObject;

/**
 * 分享共用类
 * 使用需要注意：必须把该类声明为全局变量，分享回调要用
 * 分享步骤：
 *       第一步 数据准备，进行分享时必须要设置业务类型及业务id，
 *       方法：setSharePragam(busi_type,busi_id)
 *       第二步 显示分享页面
 *       第三步 实现分享回调函数onActivityResult方法
 */
public class ExShareUtil implements View.OnClickListener{
	private Context context;
	private Dialog shareDialog;
	private View shareLayout;
	/**
	 * One service instance, keyed by this descriptor string, is configured in initSocialSDK, given
	 * content in onPostExecute and asked for SSO handlers in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.jcsj.share");
	/**
	 * Holds the business type and id and, once a platform is picked, its platform name; this same
	 * object is handed to sendShareReport, so the report carries all three.
	 */
	private ExSharePara  exSharePara  = new ExSharePara();
	/**
	 * Bound to the thread that constructs this object; result handling is posted onto it.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by onClick before each fetch; -1 matches no case in onPostExecute, so a fetch started
	 * without a click posts and reports nothing.
	 */
	private int vid = -1;
	private ExCustomProgressDialog progressDialog = null;
	
	public ExShareUtil(Context context) {
		this.context = context;
		initShareView();
		initSocialSDK();
	}

	/**
	 * 显示分享界面
	 */
	public void ShareShow() {
		// Only shows a dialog that is not already visible, so repeated calls do nothing.
		if (shareDialog != null && !shareDialog.isShowing()) {
			shareDialog.show();
		}
	}
	
	/**
	 * 隐藏分享页面
	 */
	public void ShareColse() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.cancel();
		}
	}
	
	public UMSocialService getmController() {
		return mController;
	}
	/**
	 * 分享回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mController != null) {
			// The handler is looked up by requestCode; a code with no registered handler is
			// ignored.
			UMSsoHandler ssoHandler = getmController().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	/**
	 * 初始化底部菜单
	 */
	private void initShareView() {
		shareLayout = LayoutInflater.from(context).inflate(
				R.layout.ex_layout_share, null);
		// Alpha 180 out of 255 leaves the sheet background partly transparent.
		shareLayout.findViewById(R.id.sharelayout).getBackground().setAlpha(180);
		LinearLayout xinlangLayout = (LinearLayout) shareLayout
				.findViewById(R.id.weibolayout);
		LinearLayout weixinLayout = (LinearLayout) shareLayout
				.findViewById(R.id.weixinLayout);
		LinearLayout qqQzLayout = (LinearLayout) shareLayout
				.findViewById(R.id.qqQzLayout);
		LinearLayout qqLayout = (LinearLayout) shareLayout
				.findViewById(R.id.qqLayout);
		LinearLayout wxPYQLayout = (LinearLayout) shareLayout
				.findViewById(R.id.wxPYQLayout);
		Button cancelBtn = (Button) shareLayout.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.cancel();
				}
			}
		});
		shareDialog = new Dialog(context, R.style.Dialog);
		shareDialog.setContentView(shareLayout);
		// Touching outside the sheet cancels it, like the cancel button.
		shareDialog.setCanceledOnTouchOutside(true);

		/**
		 * 按菜单键关闭分享框
		 */
		shareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Dismisses on this key code but returns false, so the key event still reaches
				// default handling.
				if (keyCode == 82) {
					dialog.dismiss();
				}
				return false;
			}
		});
		Window window = shareDialog.getWindow();
		// Docks the dialog at the screen bottom at full width and only as tall as its content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		xinlangLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qqQzLayout.setOnClickListener(this);
		wxPYQLayout.setOnClickListener(this);
	}

	/**
	 * 初始化各分享平台配置
	 */
	private void initSocialSDK() {

		String wxAppID = "YOUR_WX_APP_ID";
		String wxAppSecret = "YOUR_WX_APP_SECRET";
		// The cast to Activity throws ClassCastException if the constructor got a non-Activity
		// context.
		UMWXHandler wxHandler = new UMWXHandler((Activity) context, wxAppID,wxAppSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler((Activity) context,wxAppID, wxAppSecret);
		// A second handler with the same credentials is flagged for the circle, so circle sharing
		// is registered separately from plain chat sharing.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加qq
		String qqappid = "YOUR_QQ_APP_ID";
		String qqappKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
				qqappid, qqappKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context,
				qqappid, qqappKey);
		qZoneSsoHandler.addToSocialSDK();
		// 添加新浪微博
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		sinaSsoHandler.mExtraData.put("appKey", "YOUR_SINA_APP_KEY");
		// Unlike the other platforms, the Sina handler is put straight into the service config
		// instead of via addToSocialSDK.
		mController.getConfig().setSsoHandler(sinaSsoHandler);
	}

	/**
	 * 分享内容到平台
	 */
	private void postSharePlatform(SHARE_MEDIA share_media) {
		mController.postShare(context, share_media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,	SocializeEntity entity) {
				// Only code 200 counts as success; any other code is just logged, with no retry or
				// message to the user.
				if (eCode != 200) {
					System.out.println("分享失败[" + eCode + "] ");
				}
			}
		});
	}

	/**
	 * 授权
	 */
	private void doOauthVerifyPlatform(SHARE_MEDIA share_media) {

		// Verification starts only when the platform is not yet authenticated for this context.
		if (!OauthHelper.isAuthenticated(context, share_media)) {
			mController.doOauthVerify(context, share_media,new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
				}
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					value.getString("uid");
				}
				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			});
		} 
	}
	/**
	 * 设置分享参数
	 */
	public void setSharePragam(String busi_type, String busi_id) {
		exSharePara.setBusi_type(busi_type);
		exSharePara.setBusi_id(busi_id);
	}

	// 分享参数
	public void setSharePragam(String busi_type, int busi_id) {
		exSharePara.setBusi_type(busi_type);
		// Stores the numeric id as text, e.g. 42 becomes "42", so both overloads feed the same
		// string field.
		exSharePara.setBusi_id(String.valueOf(busi_id));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixinLayout:
			// Each case closes the sheet, records vid and then fetches; vid must be set first
			// because the async callback reads it later.
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.cancel();
			}
			vid = R.id.weixinLayout;
			execute_share(exSharePara.getBusi_type(), exSharePara.getBusi_id());
			break;
		case R.id.qqQzLayout:
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.cancel();
			}
			vid = R.id.qqQzLayout;
			execute_share(exSharePara.getBusi_type(), exSharePara.getBusi_id());
			break;
		case R.id.wxPYQLayout:
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.cancel();
			}
			vid = R.id.wxPYQLayout;
			execute_share(exSharePara.getBusi_type(), exSharePara.getBusi_id());
			break;
		case R.id.weibolayout:
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.cancel();
			}
			vid = R.id.weibolayout;
			execute_share(exSharePara.getBusi_type(), exSharePara.getBusi_id());
			
			break;
		case R.id.qqLayout:
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.cancel();
			}
			vid = R.id.qqLayout;
			execute_share(exSharePara.getBusi_type(), exSharePara.getBusi_id());

			break;
		}
	}
	/**
	 * 发送分享报告
	 */
	private void sendShareReport(final ExSharePara exSharePara) {
		// 使用异步线程提交
		ExAsyncPool.getAsyncPool().addTask(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread, so the network call never blocks the UI.
				String ret = ExWebUtil.getInstance().sendShareReport(exSharePara);

				try {
					JSONObject jsonObject = new JSONObject(ret);
					String err_code = jsonObject.getString("err_code");
					// Success is the string "0"; a missing key or unparsable reply throws and is
					// only printed below.
					if ("0".equals(err_code)) {
						System.out.println("分享报告上传成功 ");
					} else {
						String err_msg = jsonObject.getString("err_msg");
						System.out.println("分享报告错误信息 ==" + err_msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取分享数据
	 */
	public void execute_share(String busi_type, String busi_id) {
		GetShareRequestTask getShareRequestTask = new GetShareRequestTask();
		// A new task is built on each call because an AsyncTask instance can run only once.
		getShareRequestTask.execute(new String[] { busi_type, busi_id });
	}
	
	/**
	 * 获取分享数据回调
	 */
	private class GetShareRequestTask extends AsyncTask<String, GytvPortalRsp,GytvPortalRsp> {
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		@Override
		protected GytvPortalRsp doInBackground(String... params) {
			// An empty or null business id is sent as "0", e.g. ("video", null) queries ("video",
			// "0").
			if (params[1] == null || params[1].equals("")) {
				params[1] = "0";
			}
			GytvPortalRsp rsp = GyPortalUser.cmd_get_share_request(params[0], params[1]);
			// Stamps the requested business type onto the response.
			rsp.busi_type = params[0];
			return rsp;
		}

		@Override
		protected void onPostExecute(final GytvPortalRsp result) {
			System.out.println("result.error=" + result.error);
			// Although onPostExecute already runs on the UI thread, the work is posted to the
			// handler and so runs on a later message-loop pass.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result.error_code == 0) {
						// 开启分享，并设置分享参数
						String img = result.share_image_url;
						System.out.println("img=" + img);
						// 分享参数
						String content = result.share_text
								+ result.share_url;
						String title = result.share_text;
						String url = result.share_url;

						// Picks the content class and SHARE_MEDIA value from the button recorded
						// in vid; setShareMedia replaces the content on the shared controller
						// before each post.
						switch (vid) {
						// 区别不同的分享平台
						case R.id.weixinLayout:
							WeiXinShareContent weixinContent = new WeiXinShareContent();
							weixinContent.setShareContent(content);
							weixinContent.setTitle(title);
							weixinContent.setTargetUrl(url);
							weixinContent.setShareImage(new UMImage(context, img));
							mController.setShareMedia(weixinContent);
							postSharePlatform(SHARE_MEDIA.WEIXIN);
							// The report is queued right after postShare is called, without
							// waiting for its completion code, so it is sent whether or not the
							// post succeeds.
							exSharePara.setShare_platform("weixin");
							sendShareReport(exSharePara);
							break;
						case R.id.qqQzLayout:
							QZoneShareContent qzone = new QZoneShareContent();
							qzone.setShareContent(content); // 设置分享内容
							qzone.setTargetUrl(url);
							qzone.setTitle(title);
							qzone.setShareImage(new UMImage(context, img));
							mController.setShareMedia(qzone);
							postSharePlatform(SHARE_MEDIA.QZONE);
							exSharePara.setShare_platform("qzone");
							sendShareReport(exSharePara);
							break;
						case R.id.wxPYQLayout:
							CircleShareContent circleMedia = new CircleShareContent();
							circleMedia.setShareContent(content);// 设置朋友圈分享内容
							circleMedia.setTitle(title);// 设置朋友圈title
							circleMedia.setShareImage(new UMImage(context, img));
							circleMedia.setTargetUrl(url);// 设置朋友圈title的targetUrl
							mController.setShareMedia(circleMedia);
							postSharePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
							exSharePara.setShare_platform("weixin_friends");
							sendShareReport(exSharePara);
							break;
						case R.id.weibolayout:
							SinaShareContent sinaShareContent = new SinaShareContent();
							sinaShareContent.setShareContent(content);
							sinaShareContent.setTitle(title);
							sinaShareContent.setTargetUrl(url);
							sinaShareContent.setShareImage(new UMImage(context, img));
							mController.setShareMedia(sinaShareContent);
							postSharePlatform(SHARE_MEDIA.SINA);
							exSharePara.setShare_platform("weibo");
							sendShareReport(exSharePara);
							break;
						case R.id.qqLayout:
							QQShareContent qqShareContent = new QQShareContent();
							// 设置分享文字
							qqShareContent.setShareContent(content);
							// 设置分享title
							qqShareContent.setTitle(title);
							// 设置分享图片
							qqShareContent.setShareImage(new UMImage(context, img));
							// 设置点击分享内容的跳转链接
							qqShareContent.setTargetUrl(url);
							mController.setShareMedia(qqShareContent);
							postSharePlatform(SHARE_MEDIA.QQ);
							exSharePara.setShare_platform("qq");
							sendShareReport(exSharePara);
							break;
						}
					} else {
						// With no server message, the toast shows the numeric code instead, e.g.
						// error_code 3 shows "3".
						if (TextUtils.isEmpty(result.err_msg)) {
							result.err_msg = String.valueOf(result.error_code);
						}
						ExTools.showToast(context, result.err_msg);
					}
					// Runs after both branches and after an unmatched vid, so the loading dialog
					// opened in onPreExecute is always closed.
					stopProgressDialog();
				}
			});
		}
	}
	/** 进度框开始 */
	public void startProgressDialog() {
		// Created lazily with a loading message; an existing dialog is just shown again.
		if (progressDialog == null) {
			progressDialog = ExCustomProgressDialog.createDialog(context);
			progressDialog.setMessage("加载中..");
		}
		progressDialog.show();
	}
	/** 进度框结束 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next start builds a fresh dialog; calling stop twice is harmless.
			progressDialog = null;
		}
	}
}
