/*
 * A singleton that sends the app's HTTP requests and returns their parsed results. Most
 * asynchronous methods follow one RxJava shape: a request object goes into Observable.just, is
 * optionally bound to an Activity or Fragment lifecycle, and moves onto a background scheduler.
 * There a map step makes a blocking call, and each checked failure is rethrown as
 * KSystemRuntimeException so it can leave Func1.call. KOkHttpUtils then subscribes the chain and
 * reports to a KCallback. The synchronous half builds name/value lists and funnels them through
 * doPost, which appends them to the URL, or uses raw HttpURLConnection helpers. State shared
 * across calls is the singleton itself, the mutable static endpoint strings, the like dialog and
 * subscription fields, and the caller-owned query objects whose page index some methods advance.
 */
package com.teltezo.gytv.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KNetException;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KSystemRuntimeException;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.bean.ExCollectionPara;
import com.teltezo.gytv.bean.ExComment;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.bean.ExSharePara;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.model.AppRequestParameters;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.model.Login;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.service.JRBaiduLocation;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExStreamUtils;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.BaseRequestParameters;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.DiscloseRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.UserBehaviorRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every synchronized method below locks this one instance, so at most one of them runs at a time.
 */
public class ExWebUtil {
	protected static final String TAG=ExWebUtil.class.getSimpleName();
	/**
	 * Public and non-final, so any code can repoint these endpoints at runtime; MURL receives the
	 * JSON bodies of the Rx methods, URL receives the name/value requests built by doPost.
	 */
	public static String IP= ExConstant.IP;
	public static String MURL= ExConstant.MURL;
	public static String URL= ExConstant.URL;
	/**
	 * Sent as the app_key parameter by getUpdate and getHomeContent.
	 */
	public static String APPKEY="gynewmedia";
	private static ExWebUtil util;
	/**
	 * Creates the instance on the first call and hands back the same object afterwards.
	 */
	public static ExWebUtil getInstance(){
		if(util==null){
			util=new ExWebUtil();
		}
		return util;
	}
	private ExWebUtil(){}


	/**
	 * Convenience overload that uses the shared client held by KOkHttpUtils.
	 */
	public Subscription getArea(Activity activity, KCallback<List<Area>> listener){

		return getArea(KOkHttpUtils.get().getClient(),activity,listener);
	}

	/**
	 * Posts a cms/query_area_list request as JSON to MURL and maps the "area_list" array of the
	 * reply to Area objects; the chain is bound to the activity's lifecycle.
	 */
	public Subscription getArea(final OkHttpClient client, Activity activity, KCallback<List<Area>> listener){
		BaseRequestParameters requestParameters=new BaseRequestParameters("cms","query_area_list");
		Observable<List<Area>> observable= AppObservable.bindActivity(activity, Observable.just(requestParameters))
				.observeOn(Schedulers.io())
				.map(new Func1<BaseRequestParameters, List<Area>>() {
					@Override
					public List<Area> call(BaseRequestParameters p) {
						try {
							String rsp=KOkHttpUtils.get().postSync(client,ExConstant.MURL, ResponseUtils.toJson(p));
							// Runs before parsing so an error reply surfaces as a KSystemException
							// instead of being parsed as a list.
							ResponseUtils.errorJson(rsp);
							return  ResponseUtils.parseList(rsp,"area_list",Area.class);
						} catch (KSystemException e) {
							// Func1.call cannot throw checked exceptions, so the failure is
							// wrapped to travel down the Rx error path to the listener.
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addSubscribe(observable,listener);
	}
	/**
	 * The emitted empty string is only a trigger and is ignored; the real request is
	 * GytvPortal.query_emergency, bound to the fragment's lifecycle.
	 */
	public Subscription getEmergency(Fragment fragment, KCallback<List<MediaItem>> listener){
		Observable<List<MediaItem>> observable= AppObservable.bindFragment(fragment, Observable.just(""))
				.observeOn(Schedulers.io())
				.map(new Func1<String, List<MediaItem>>() {
					@Override
					public List<MediaItem> call(String s) {
						try {
							PortalMediaListRsp rspex=GytvPortal.query_emergency();
							// The result of isError is discarded; the call is kept for the
							// KNetException it may throw, which the catch converts.
							rspex.isError();
							return rspex.items;
						} catch (KNetException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addSubscribe(observable,listener);
	}
	/**
	 * Sends the "launch" report only after the location service answers, so the request goes out
	 * asynchronously and the method returns nothing to cancel.
	 */
	public void appInit(final OkHttpClient client, Context context, String pushToken, final KCallback<String> listener) {
		final Context c=context;
		final JRBaiduLocation location=JRBaiduLocation.makeInstance(context);
		location.start(new JRBaiduLocation.OnLocListener() {
			@Override
			public void onLocationRecv(int code) {
				// A positive code proceeds; for zero or a negative code nothing is sent, the
				// location service keeps running and the listener gets no callback.
				if(code>0) {
					AppRequestParameters p = new AppRequestParameters("launch", ExTools.getDeviceId(c), pushToken);
					if(GytvCenter.instance().getLocation()!=null){
						p.setStreet(GytvCenter.instance().getLocation().addr);
						double lat=GytvCenter.instance().getLocation().latitude;
						double lng=GytvCenter.instance().getLocation().longitude;
						// Joins coordinates with a colon, for example latitude 26.5 and longitude
						// 106.7 give "26.5:106.7".
						p.setGps(lat+":"+lng);
					}
					// Stops location updates before posting so this callback does not start the
					// report again.
					location.stop();
					Observable<String> observable = KOkHttpUtils.get().addPre(Observable.just(p), listener)
							.observeOn(Schedulers.io())
							.map(new Func1<AppRequestParameters, String>() {
								@Override
								public String call(AppRequestParameters p) {
									String json = ResponseUtils.toJson(p);
									try {
										String rspStr = KOkHttpUtils.get().postSync(client, MURL, json);
										ResponseUtils.errorJson(rspStr);
										return rspStr;
									} catch (KSystemException e) {
										throw new KSystemRuntimeException(e);
									}
								}
							});
					// The subscription returned by addPost is dropped, so callers cannot
					// unsubscribe from this request.
					KOkHttpUtils.get().addPost(observable,listener);
				}
			}
		});
	}
	public void appInit(Context context, String pushToken, final KCallback<String> listener) {
		appInit(KOkHttpUtils.get().getClient(), context,pushToken,listener);
	}
	/**
	 * Logs in, then fetches the user profile in a second step, and hands the profile to the caller
	 * only after it has been stored locally; unlike most methods here it is not bound to a
	 * lifecycle.
	 */
	public Subscription login(final Context context, String acct, final String pwd, String deviceId, final KCallback<YoyoUserRsp> listener) {
		final String code=acct;
		// Wraps the caller's listener so that the session is recorded before onSuccess is
		// forwarded; the other callbacks pass straight through.
		KCallback<YoyoUserRsp> listener2=new KCallback.EmptyKCallback<YoyoUserRsp>(){
			@Override
			public void onSuccess(YoyoUserRsp o) {
				// The account name is passed as the user identifier, along with the profile
				// nickname and the token, and the remaining fields are blank.
				GytvCenter.login(0, code,
						o.nickname, o.access_token,
						"",
						"","","");
				GytvCenter.me().avatar=o.avatar;
				Init.get().getUser().setLoginUserInfo(context,o.nickname,o.avatar);
				// Stores account, password and token and turns on auto login for later launches.
				Init.get().getUser().setLoginUserInfo(context,code,pwd,o.access_token).setAutoLogin(context,true);
				listener.onSuccess(o);
			}

			@Override
			public void onError(KSystemException e) {
				// Lets ResponseUtils report the failure for this context before the caller sees
				// it.
				ResponseUtils.onError(context, TAG, e, e.getMessage());
				listener.onError(e);
			}

			@Override
			public void onPreExecute() {
				listener.onPreExecute();
			}

			@Override
			public void onPostExecute() {
				listener.onPostExecute();
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		};
		Observable<YoyoUserRsp> observable=Observable.just(new Login(acct,pwd,deviceId))
				.observeOn(Schedulers.io())
				.map(new Func1<Login, YoyoUserRsp>() {
					@Override
					public YoyoUserRsp call(Login p) {
						YoyoUserRsp rsp=YoyoPortal.user_login(false,p.getDevid(),p.getAcct(),p.getPwd());
						// Any nonzero error_code aborts the chain here, so the profile request
						// never runs after a failed login.
						if(rsp.error_code!=0){
							throw new KSystemRuntimeException(new KNetException(rsp.err_msg,rsp.error_code));
						}
						return rsp;
					}
				}).map(new Func1<YoyoUserRsp, YoyoUserRsp>() {
					@Override
					public YoyoUserRsp call(YoyoUserRsp yoyoUserRsp) {
						YoyoUserRsp r=YoyoPortal.get_userinfo();
						if(r.error_code!=0){
							throw new KSystemRuntimeException(new KNetException(r.err_msg,r.error_code));
						}
						// The profile reply is what reaches onSuccess, so the token from the login
						// reply is copied onto it first; onSuccess then stores that token.
						r.access_token=yoyoUserRsp.access_token;
						return r;
					}
				});
		return KOkHttpUtils.get().addSubscribe(observable,listener2);
	}
	/**
	 * Asks the bn/my_news_count action with type 3; scheduling goes through addLongTimeOperation
	 * rather than an explicit observeOn, and the post uses the default client.
	 */
	public Subscription getMyEmergencyCount(Activity activity, KCallback<BaseResponseParameters> listener) {
		DiscloseRequestParameters requestParameters=new DiscloseRequestParameters("bn","my_news_count");
		requestParameters.setType(3);
		Observable<BaseResponseParameters> observable=KOkHttpUtils.get()
				.addLongTimeOperation(KOkHttpUtils.get()
				.addPre(AppObservable.bindActivity(activity,Observable.just(requestParameters)),listener))
				.map(new Func1<DiscloseRequestParameters, BaseResponseParameters>() {
					@Override
					public BaseResponseParameters call(DiscloseRequestParameters p) {
						try {
							String str=KOkHttpUtils.get().postSync(MURL,ResponseUtils.toJson(p));
							// ResponseUtils.error is applied first to the raw reply to obtain the
							// parsed response and then to that response.
							BaseResponseParameters ret=ResponseUtils.error(str);
							ResponseUtils.error(ret);
							return ret;
						} catch (KSystemException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addPost(observable,listener);
	}
	/**
	 * Fetches the next page; the index is advanced inside the chain, so the caller's MediaQuery
	 * shows the page last requested.
	 */
	public Subscription getPostListPage(Observable<MediaQuery> observable, KCallback<PortalMediaListRsp> listener){
		Observable<PortalMediaListRsp> observable2=KOkHttpUtils.get().addPre(observable,listener)
				.observeOn(Schedulers.io())
				.map(new Func1<MediaQuery, PortalMediaListRsp>() {
					@Override
					public PortalMediaListRsp call(MediaQuery query) {
						try {
							// The increment happens before the request, so a query starting at 0
							// asks for page 1, and the index stays advanced even when the request
							// fails.
							query.page_index++;
							Log.i(TAG,"cur   :"+query.page_index);
							PortalMediaListRsp rspex=GytvPortal.queryPostList(query);
							rspex.isError();
							return rspex;
						} catch (KNetException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addPost(observable2,listener);
	}
	/**
	 * Ties the paging request to the activity's lifecycle.
	 */
	public Subscription getPostListPage(Activity activity, MediaQuery query, KCallback<PortalMediaListRsp> listener){
		Observable<MediaQuery> observable=AppObservable.bindActivity(activity,Observable.just(query));
		return getPostListPage(observable,listener);
	}
	/**
	 * Ties the paging request to the fragment's lifecycle.
	 */
	public Subscription getPostListPage(Fragment fragment, MediaQuery query, KCallback<PortalMediaListRsp> listener){
		Observable<MediaQuery> observable=AppObservable.bindFragment(fragment,Observable.just(query));
		return getPostListPage(observable,listener);
	}
	/**
	 * Runs the query with the page index unchanged and returns only the item list, not the paging
	 * data in the reply.
	 */
	public Subscription getPostList(Observable<MediaQuery> observable, KCallback<List<MediaItem>> listener){
		Observable<List<MediaItem>> observable2=KOkHttpUtils.get()
				.addLongTimeOperation(KOkHttpUtils.get().addPre(observable,listener))
				.map(new Func1<MediaQuery, List<MediaItem>>() {
					@Override
					public List<MediaItem> call(MediaQuery query) {
						try {
							PortalMediaListRsp rspex=GytvPortal.queryPostList(query);
							rspex.isError();
							return rspex.items;
						} catch (KNetException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addPost(observable2,listener);
	}
	/**
	 * Only the query's mid is sent, to GytvPortal.query_images; the other fields are ignored.
	 */
	public Subscription queryBannerInfo(Fragment fragment, MediaQuery query, KCallback<List<MediaItem>> listener) {
		Observable<MediaQuery> observable= AppObservable.bindFragment(fragment,Observable.just(query));
		Observable<List<MediaItem>> observable1=KOkHttpUtils.get().addPre(observable,listener)
				.observeOn(Schedulers.io())
				.map(new Func1<MediaQuery, List<MediaItem>>() {
					@Override
					public List<MediaItem> call(MediaQuery mediaQuery) {
						try{
							PortalMediaListRsp rspex=GytvPortal.query_images(mediaQuery.mid);
							rspex.isError();
							return rspex.items;
						}catch (KNetException e){
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addPost(observable1,listener);
	}

	/**
	 * Runs cmd_query_ex with the query fields as given, without advancing the page, and returns
	 * only the data list.
	 */
	public Subscription getBreakList(Activity activity, MediaQuery query, KCallback<List<BreakItem>> listener){
		Observable<MediaQuery> observable= AppObservable.bindActivity(activity,Observable.just(query));
		Observable<List<BreakItem>> observable1=KOkHttpUtils.get()
				.addPre(observable,listener)
				.observeOn(Schedulers.io())
				.map(new Func1<MediaQuery, List<BreakItem>>() {
					@Override
					public List<BreakItem> call(MediaQuery query) {
						try {
							GytvPortalRsp rspex=GyPortalUser.cmd_query_ex(query.mid,query.keyword,query.type,query.topline,query.label,query.page_index,query.page_size);
							rspex.isError();
							// The reply data is cast unchecked to a list of BreakItem.
							RspQueryList<BreakItem> rpts=(RspQueryList<BreakItem>)rspex.getData();
							return rpts.dataList;
						} catch (KNetException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		return KOkHttpUtils.get().addPost(observable1,listener);
	}
	/**
	 * Paged form of getBreakList: increments page_index before each call (0 becomes 1) and returns
	 * the whole response so the caller can read paging data.
	 */
	public Subscription getBreakListPage(Activity activity, MediaQuery query, KCallback<GytvPortalRsp> listener) {
		Observable<MediaQuery> observable= AppObservable.bindActivity(activity,Observable.just(query));
		Observable<GytvPortalRsp> observable1=KOkHttpUtils.get()
				.addPre(observable,listener)
				.observeOn(Schedulers.io())
				.map(new Func1<MediaQuery, GytvPortalRsp>() {
					@Override
					public GytvPortalRsp call(MediaQuery query) {
						try {
							query.page_index++;
							Log.i(TAG,"cur   :"+query.page_index);
							GytvPortalRsp rspex = GyPortalUser.cmd_query_ex(query.mid, query.keyword, query.type, query.topline, query.label, query.page_index, query.page_size);
							rspex.isError();
							return rspex;
						} catch (KNetException e) {
							throw new KSystemRuntimeException(e);
						}

					}
				});
		return KOkHttpUtils.get().addPost(observable1,listener);
	}

	/**
	 * Hold the most recent like request and its dialog; each like call overwrites both, so
	 * cancelling a dialog unsubscribes whatever request is current.
	 */
	private Subscription likeSubscription;
	private KCustomProgressDialog likeProgressDialog;
	/**
	 *	点赞或取消点赞，未登录时转到登录页
	 */
	public void like(final Context context, int busi_id, String busi_type, final boolean isLike, final KCallback<String> callback){
		// Without a login no request is made: the callback gets onError with a null exception, so
		// handlers must accept null, and the login screen opens.
		if(!Init.get().isLogin()){
			callback.onError(null);
			UserLoginActivity.login(context);
		}else {
			// A fresh dialog per call, kept in the field so the cancel listener and onPostExecute
			// can reach it.
			likeProgressDialog = KCustomProgressDialog.createDialog(context);
			likeProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog by the user stops the pending request.
					if (likeSubscription != null)
						likeSubscription.unsubscribe();
				}
			});
			// The same like_commit action serves both directions; isLike selects "add" or
			// "cancel".
			likeSubscription = NetworkClient.get().like(MURL,
					new UserBehaviorRequestParameters("like_commit", busi_id, busi_type)
							.setAction(isLike ? "add" : "cancel"), new KCallback.EmptyKCallback<String>() {
				@Override
				public void onPreExecute() {
					// The dialog is shown from onPreExecute, so it appears only once the request
					// actually starts.
					likeProgressDialog.setMessage(isLike ? "点赞中..." : "清除点赞中...");
					likeProgressDialog.show();
					callback.onPreExecute();
				}

				@Override
				public void onSuccess(String o) {
					callback.onSuccess(o);
				}

				@Override
				public void onError(KSystemException e) {
					callback.onError(e);
				}

				@Override
				public void onPostExecute() {
					// Dismisses only a dialog still showing, since it may already have been
					// cancelled.
					if (likeProgressDialog != null && likeProgressDialog.isShowing())
						likeProgressDialog.dismiss();
					callback.onPostExecute();
				}
			});
		}
	}

	/**
	 * 获取评论
	 */
	public void queryCommentListPage(Activity activity,Query query,KCallback<BaseResponseParameters<ExComment>> listener){
		// Maps the generic Query to the comment parameters and advances the caller's page index
		// first, so a query at page 2 requests page 3 and keeps 3 afterwards.
		ExCommentPara exCommentPara=new ExCommentPara();
		exCommentPara.setBusi_id(query.getId());
		exCommentPara.setBusi_type(query.getType());
		query.setPage_index(query.getPage_index()+1);
		exCommentPara.setPage_index(query.getPage_index());
		exCommentPara.setPage_size(query.getPage_size());
		// Two stages: the request runs on the io scheduler, then JSON parsing runs on the
		// computation scheduler.
		Observable<BaseResponseParameters<ExComment>> observable=  KOkHttpUtils.get()
				.addPre(AppObservable.bindActivity(activity,Observable.just(exCommentPara)), listener)
				.observeOn(Schedulers.io())
				.map(new Func1<ExCommentPara, String>() {
					@Override
					public String call(ExCommentPara exCommentPara) {
						// Calls the synchronous queryCommentList below, which takes the
						// singleton's lock and blocks this worker until the reply arrives.
						String tmp=ExWebUtil.getInstance().queryCommentList(exCommentPara);
						try {
							ResponseUtils.errorJson(tmp);
							return tmp;
						} catch (KSystemException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				})
				.observeOn(Schedulers.computation())
				.map(new Func1<String, BaseResponseParameters<ExComment>>() {
					@Override
					public BaseResponseParameters<ExComment> call(String s) {
						BaseResponseParameters<ExComment> responseParameters=new BaseResponseParameters<ExComment>();
						List<ExComment> comments=new ArrayList<ExComment>();
						try {
							// The raw reply string is handed to the response object before the
							// comment array is parsed.
							responseParameters.setPage(s);
							JSONObject jsonObject=new JSONObject(s);
							// The "comment" value is read as text and then parsed into an array.
							String comment=jsonObject.getString("comment");
							JSONArray jsonArray=new JSONArray(comment);
							for (int i=0;i<jsonArray.length();i++){
								ExComment exComment=new ExComment();
								JSONObject object=jsonArray.getJSONObject(i);
								exComment.setId(object.getString("id"));
								exComment.setHeadUrl(object.getString("avatar"));
								exComment.setName(object.getString("nickname"));
								exComment.setTime(object.getString("time"));
								exComment.setContent(object.getString("comment"));
								exComment.setZanConunt(object.getString("like_count"));
								exComment.setCommentCount(object.getString("comment_count"));
								// Only a liked value of 1 marks the comment as liked; any other
								// integer counts as not liked.
								exComment.setZan(object.getInt("liked")==1?true:false);
								comments.add(exComment);
							}
						} catch (JSONException e) {
							// A missing or mistyped field in any entry fails the whole page rather
							// than skipping that entry.
							throw new KSystemRuntimeException(e);
						}

						responseParameters.setItems(comments);

						return responseParameters;
					}
				});
		 // The subscription is discarded, so this request cannot be cancelled by the caller.
		 KOkHttpUtils.get().addPost(observable,listener);

	}
	/**
	 * Uses the given parameters as they are, with no paging change, and does the request and
	 * parsing together on the io scheduler, returning just the comments.
	 */
	public void queryCommentList(Activity activity,ExCommentPara exCommentPara,KCallback<List<ExComment>> listener){
		Observable<List<ExComment>> observable=KOkHttpUtils.get()
				.addPre(AppObservable.bindActivity(activity,Observable.just(exCommentPara)), listener)
				.observeOn(Schedulers.io())
				.map(new Func1<ExCommentPara, List<ExComment>>() {
					@Override
					public List<ExComment> call(ExCommentPara exCommentPara) {
						List<ExComment> comments=new ArrayList<ExComment>();
						String tmp=ExWebUtil.getInstance().queryCommentList(exCommentPara);
						try {
							ResponseUtils.errorJson(tmp);
							JSONObject jsonObject=new JSONObject(tmp);
							String comment=jsonObject.getString("comment");
							JSONArray jsonArray=new JSONArray(comment);
							for (int i=0;i<jsonArray.length();i++){
								ExComment exComment=new ExComment();
								JSONObject object=jsonArray.getJSONObject(i);
								exComment.setId(object.getString("id"));
								exComment.setHeadUrl(object.getString("avatar"));
								exComment.setName(object.getString("nickname"));
								exComment.setTime(object.getString("time"));
								exComment.setContent(object.getString("comment"));
								exComment.setZanConunt(object.getString("like_count"));
								exComment.setCommentCount(object.getString("comment_count"));
								exComment.setZan(object.getInt("liked")==1?true:false);
								comments.add(exComment);
							}
							return comments;
						} catch (KSystemException|JSONException e) {
							throw new KSystemRuntimeException(e);
						}
					}
				});
		KOkHttpUtils.get().addPost(observable,listener);
	}


	/**
	 * 断点下载
	 * @param urlpath
	 * @param desFile
	 * @return   true --下载完成   false --下载未完成
	 */
	public synchronized boolean httpBreakpointResume(String urlpath, File desFile)
	{
		// Starts as true and is cleared by any caught exception; the early return for a complete
		// file keeps it true.
		boolean success=true;
		InputStream is=null;
		FileInputStream fis=null;
		RandomAccessFile oSavedFile=null;
		try {
			//已下载字节数
			if(desFile.exists())
				fis=new FileInputStream(desFile);
			// The bytes available on the existing file are used as the count already downloaded,
			// for example a 5000-byte partial file sends "bytes=5000-", and a missing file sends
			// "bytes=0-".
			int mCurSize=fis!=null?fis.available():0;
			//使用HttpURLConnection
			URL url = new URL(urlpath);
			HttpURLConnection con=(HttpURLConnection) url.openConnection();
			//设置本次http请求所请求的数据的开始位置
			String sProperty="bytes="+mCurSize+"-";
			con.setRequestProperty("Range", sProperty);
			int nCode=con.getResponseCode();
			// Returning here still runs the finally block, which closes fis; the other two streams
			// are still null at this point.
			if(nCode==416){
				// The requested range starts at or past the end, so the file is already complete.
				return success;
			}
			is=con.getInputStream();
			//使用RandomAccessFile对文件进行随机读写
			oSavedFile=new RandomAccessFile(desFile, "rw");
			if(nCode==HttpURLConnection.HTTP_OK){
				// The server sent the whole body, so writing starts over from the beginning.
				mCurSize=0;
				// Truncating matters because a new full body shorter than the old partial file
				// would otherwise leave stale bytes at the end.
				oSavedFile.setLength(0);
			}

			//把文件记录指针移动mCurSize,即移动到指定位置开始写入数据
			//必须把指针移动到开始位置，否则默认从0开始，进度条会一直往回走
			oSavedFile.seek(mCurSize);

			byte buf[]=new byte[1024];
			int numread;
			// Reads 1024-byte chunks until read signals end of stream, writing each chunk right
			// after the previous one.
			while ((numread = is.read(buf))>0){
				mCurSize +=numread;
				oSavedFile.write(buf,0,numread);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			success = false;
		} catch (FileNotFoundException e){
			e.printStackTrace();
			success = false;
		}catch (IOException e) {
			e.printStackTrace();
			success = false;
		}finally{
			// Each resource is closed separately so a failure closing one does not skip the
			// others.
			if(oSavedFile!=null)
			try {
				oSavedFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(is!=null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return success;
	}
	/**
	 * Issues a GET with a 60-second connect timeout and returns the body decoded as UTF-8, or null
	 * on any failure.
	 */
	public String doGet(String wu){
		String sRet=null;
		HttpURLConnection conn=null;
		InputStream is=null;
		boolean success=false;
		try {
			URL u=new URL(wu);
			conn=(HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("GET");
			int nRet=conn.getResponseCode();
			// Only exactly 200 counts as success; 202, 206 and every other code return null.
			if( nRet==200){
				/*
				 * HTTP_OK 200
				 * HTTP_ACCEPTED 202
				 * HTTP_PARTIAL 206
				 * */
				is=conn.getInputStream();
				String StrReturn=ExStreamUtils.getContent(is, "utf-8");
				sRet=new String(StrReturn);
				success=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(is!=null){
					is.close();
				}
				if(conn!=null){
					conn.disconnect();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return success?sRet:null;
	}
	/**
	 * Sends data as a UTF-8 request body and returns the reply body only for a 200 response,
	 * otherwise null.
	 */
	public String doPost(String wu,String data){
		String sRet=null;
		HttpURLConnection conn=null;
		InputStream is=null;
		boolean success=false;
		try {
			URL u=new URL(wu);
			conn=(HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			OutputStream out=conn.getOutputStream();
			out.write(data.getBytes("utf-8"));

			int nRet=conn.getResponseCode();
			if( nRet==200){
				/*
				 * HTTP_OK 200
				 * HTTP_ACCEPTED 202
				 * HTTP_PARTIAL 206
				 * */
				is=conn.getInputStream();
				String strReturn=ExStreamUtils.getContent(is, "utf-8");
				sRet=new String(strReturn);
				success=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(is!=null){
					is.close();
				}
				if(conn!=null){
					conn.disconnect();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return success?sRet:null;
	}
	/**
	 * Unlike the other helpers, parameters go into the URL, not the body: each value is
	 * URL-encoded, pairs are joined with "&", and the string is appended directly to wu.
	 */
	public String doPost(String wu,List<NameValuePair> data) {
		String sRet="";
		try {
			StringBuilder sb = new StringBuilder();
			if (data != null && data.size() != 0)
			{
				for (int i = 0; i < data.size(); i++)
				{
					// Only values are encoded, so a value "a b" becomes "a+b" while the names are
					// used as given.
					sb = sb.append(data.get(i).getName() + "=" + URLEncoder.encode(data.get(i).getValue(), "UTF-8") + "&");
				}
				// Removes the trailing "&" left by the loop, so [mod=ad, act=query] yields
				// "mod=ad&act=query".
				sb.deleteCharAt(sb.length() - 1);
			}
			KHttpReq.HttpRspEx rsp=new KHttpReq().postBinEx(wu + sb.toString(), "");
			// A body is decoded only for code 200 with at least 10 bytes; shorter bodies, other
			// codes and exceptions all leave the empty string, never null.
			if(rsp.code==200&&rsp.bin!=null&&rsp.bin.length>=10){
				sRet=new String(rsp.bin,"UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	}
	/**
	 * Requests the app-start splash ads and returns the raw reply text.
	 */
	public synchronized String getAdList(){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "ad"));
			list.add(new BasicNameValuePair("act", "query"));
			list.add(new BasicNameValuePair("label", "app_start_splash"));
			list.add(new BasicNameValuePair("client", "android"));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * num equal to 1 asks for the pre-play video ad and any other value for the pause ad; at most
	 * one ad is requested.
	 */
	public synchronized String getVideoAd(int num){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "ad"));
			list.add(new BasicNameValuePair("act", "query"));
			list.add(new BasicNameValuePair("limit", "1"));
			list.add(new BasicNameValuePair("label", (num == 1) ? "app_video_play_before_ad" : "app_video_pause_ad"));
			list.add(new BasicNameValuePair("client", "android"));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Asks for update information for the app key and returns the raw reply text.
	 */
	public synchronized String getUpdate(){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "app"));
			list.add(new BasicNameValuePair("act", "check_update"));
			list.add(new BasicNameValuePair("app_key", APPKEY));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Lists the home banner column; unlike its neighbours it sends no format parameter.
	 */
	public synchronized String getHomeBanner(){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("act", "content_list"));
			list.add(new BasicNameValuePair("mod", "cms"));
			list.add(new BasicNameValuePair("column_code", "app_home_banner"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Requests the home module list for the app key.
	 */
	public synchronized String getHomeContent(){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "app"));
			list.add(new BasicNameValuePair("act", "module_list"));
			list.add(new BasicNameValuePair("app_key", APPKEY));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Not synchronized, so it can run while one of the synchronized requests holds the lock.
	 */
	public String getChannelList( String type){
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "chnlist"));
			list.add(new BasicNameValuePair("type", type));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Sends only the channel id; chnName is not part of the request.
	 */
	public synchronized String getProgramList(String chnId,String chnName) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "pgmlist"));
			list.add(new BasicNameValuePair("chnid", chnId));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Requests the playlist of one channel for the given date, passed through unchanged.
	 */
	public synchronized String getPlayList(String chnId,String date) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "playlist"));
			list.add(new BasicNameValuePair("chnid", chnId));
			list.add(new BasicNameValuePair("date", date));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Requests the nettv djlist with no other parameters.
	 */
	public synchronized  String getDjList() {
		String StrReturn = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "djlist"));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Posts a comment for the given business type and id.
	 */
	public synchronized String sendCommentCommit(String busi_type,String busi_id,String comment) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "comment_commit"));
			list.add(new BasicNameValuePair("busi_type", busi_type));
			list.add(new BasicNameValuePair("busi_id", busi_id));
			list.add(new BasicNameValuePair("comment", comment));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Synchronous request behind both Rx comment methods; page index and size are sent as decimal
	 * strings along with the order_by value from the parameters.
	 */
	public synchronized String queryCommentList(ExCommentPara exCommentPara) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "query_comment_list"));
			list.add(new BasicNameValuePair("busi_type", exCommentPara.getBusi_type()));
			list.add(new BasicNameValuePair("busi_id", exCommentPara.getBusi_id()));
			list.add(new BasicNameValuePair("page_index", String.valueOf(exCommentPara.getPage_index())));
			list.add(new BasicNameValuePair("page_size", String.valueOf(exCommentPara.getPage_size())));
			list.add(new BasicNameValuePair("order_by", exCommentPara.getOrder_by()));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Sends the nettv/chnlist action to URL with "appIndex" appended.
	 */
	public synchronized String getMyCommentList() {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "chnlist"));
			StrReturn = doPost(URL+"appIndex",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Sends the nettv/chnlist action to URL with "appIndex" appended and takes no arguments.
	 */
	public synchronized  String setLikeCommit() {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "chnlist"));
			StrReturn = doPost(URL+"appIndex",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Sends the nettv/chnlist action to URL with "appIndex" appended and takes no arguments.
	 */
	public synchronized String setRecommandCommit() {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "chnlist"));
			StrReturn = doPost(URL+"appIndex",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Commits a favourite; the action string comes straight from the parameter object.
	 */
	public synchronized String setCollect(ExCollectionPara exCollectionPara) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "favor_commit"));
			list.add(new BasicNameValuePair("busi_type", exCollectionPara.getBusi_type()));
			list.add(new BasicNameValuePair("busi_id", exCollectionPara.getBusi_id()));
			list.add(new BasicNameValuePair("action", exCollectionPara.getAction()));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * page_count is sent as page_size, and results are always ordered by time.
	 */
	public synchronized  String getMyCollectList(int page_index,int page_count) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "query_my_favor_list"));
			list.add(new BasicNameValuePair("page_index", ""+page_index));
			list.add(new BasicNameValuePair("page_size", ""+page_count));
			list.add(new BasicNameValuePair("order_by", "time"));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Sends the nettv/chnlist action to URL with "appIndex" appended.
	 */
	public synchronized  String getUserReserve() {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "nettv"));
			list.add(new BasicNameValuePair("act", "chnlist"));
			StrReturn = doPost(URL+"appIndex",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Reports a share with its platform, text, image and link; the client is always "android".
	 */
	public synchronized String sendShareReport(ExSharePara exSharePara) {
		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "share_commit"));
			list.add(new BasicNameValuePair("busi_type", exSharePara.getBusi_type()));
			list.add(new BasicNameValuePair("busi_id",exSharePara.getBusi_id()));
			list.add(new BasicNameValuePair("client", "android"));
			list.add(new BasicNameValuePair("share_platform", exSharePara.getShare_platform()));
			list.add(new BasicNameValuePair("share_text", exSharePara.getShare_text()));
			list.add(new BasicNameValuePair("share_image_url", exSharePara.getShare_image_url()));
			list.add(new BasicNameValuePair("share_url", exSharePara.getShare_url()));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}
	/**
	 * Queries the user's stats for one business item; URL plus an empty string is the same
	 * endpoint as URL.
	 */
	public synchronized  String queryUserAc(String busi_type, String busi_id) {

		String StrReturn=null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "query_useri_stat"));
			list.add(new BasicNameValuePair("busi_type", busi_type));
			list.add(new BasicNameValuePair("busi_id", busi_id));
			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL+"",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}


	/**
	 * A reserve of 1 sends action "add" and 0 sends "cancel"; any other value sends the request
	 * with no action parameter.
	 */
	public synchronized  String programReserve(String busi_type, String busi_id, int reserve) {
		String StrReturn = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mod", "useri"));
			list.add(new BasicNameValuePair("act", "reserve_commit"));
			list.add(new BasicNameValuePair("busi_type",busi_type));
			list.add(new BasicNameValuePair("busi_id", busi_id));
			if(1==reserve){
				list.add(new BasicNameValuePair("action", "add"));
			}else if(reserve==0){
				list.add(new BasicNameValuePair("action","cancel"));
			}

			list.add(new BasicNameValuePair("format", "json"));
			StrReturn = doPost(URL+"",list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StrReturn;
	}

}
