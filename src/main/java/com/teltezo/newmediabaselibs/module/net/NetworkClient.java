/*
 * Builds request pipelines for a media app's backend and delivers parsed results to KCallback
 * listeners. Most public methods are overload chains that wrap one parameters object in
 * Observable.just, optionally bind it to an Activity or Fragment with AppObservable, and funnel
 * into one Observable-taking method per endpoint. That method may stamp mod/act values onto the
 * parameters, then posts them as JSON through a blocking KOkHttpUtils.postSync call. It checks and
 * parses the response with ResponseUtils and hands the stream to KOkHttpUtils.addSubscribe or
 * addPre/addPost. Several methods change the caller's parameter or Query objects, such as page
 * indexes and flags, before sending.
 */
package com.teltezo.newmediabaselibs.module.net;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KSystemRuntimeException;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.AdRequestParameters;
import com.teltezo.newmediabaselibs.module.model.AppCommonRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Audit;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseRequestParameters;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.ChannelInfo;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.model.HomeItem;
import com.teltezo.newmediabaselibs.module.model.NettvRequestParameters;
import com.teltezo.newmediabaselibs.module.model.PostInfoRequestParameters;
import com.teltezo.newmediabaselibs.module.model.PostInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.ProgramPlayInfo;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.teltezo.newmediabaselibs.module.model.TopicRequestParameters;
import com.teltezo.newmediabaselibs.module.model.UserBehaviorRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Version;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state, so one shared instance serves every request; each call builds its
 * own Observable chain and returns its Subscription, except the scanCommitReport family, which
 * returns nothing.
 */
public class NetworkClient {
    /**
     * Created on the first get() call and reused afterwards; the class has no other instance
     * fields.
     */
    private static NetworkClient INSTANCE;
    /**
     * Used as the log tag when validateColumn logs a column it could not fetch.
     */
    private static final String TAG = NetworkClient.class.getSimpleName();

    private NetworkClient(){
    }

    /**
     * Returns the shared instance, creating it when INSTANCE is still null.
     */
    public static NetworkClient get() {
        if(INSTANCE == null) {
            INSTANCE = new NetworkClient();
        }
        return INSTANCE;
    }

    /**
     * When Init reports a logged-in user, appends an access_token query parameter holding that
     * user's token via KUtils.appendUrlParameter; otherwise the url comes back unchanged. No
     * method in this class calls it.
     */
    public String addAccessToken(String url) {
        if(Init.get().isLogin()) {
            return KUtils.appendUrlParameter(url, "access_token", Init.get().getUser().getAccessToken());
        }
        return url;
    }

    /**
     * Overwrites mod and act on the given object. The doOnNext steps of the comment, like,
     * topic-list and home-item pipelines call it, so whatever the caller put in those two fields
     * is replaced before the request is serialized.
     */
    public void setBaseRequestParameters(BaseRequestParameters parameters, String mod, String act) {
        parameters.setMod(mod);
        parameters.setAct(act);
    }

    /**
     * Binds the single-item source to the Activity through AppObservable.bindActivity, which ties
     * delivery of the result to that Activity's lifecycle, then defers to the Observable overload.
     */
    public Subscription getChannelList(final String url, Activity activity, NettvRequestParameters parameters, KCallback<List<ChannelInfo>> listener) {
        return getChannelList(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Same as the Activity overload, but binds to a support-library Fragment with
     * AppObservable.bindFragment.
     */
    public Subscription getChannelList(final String url, Fragment fragment, NettvRequestParameters parameters, KCallback<List<ChannelInfo>> listener) {
        return getChannelList(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Sets mod/act on the computation scheduler, switches to io for the blocking post, then parses
     * the "channel" array into ChannelInfo objects. Unlike most endpoints here, the source is not
     * passed through addPre, and the finished stream goes to addSubscribe rather than addPost.
     */
    public Subscription getChannelList(final String url, Observable<NettvRequestParameters> observable, KCallback<List<ChannelInfo>> listener) {
        Observable<List<ChannelInfo>> programPlayInfoObservable = observable
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<NettvRequestParameters>() {
                    @Override
                    public void call(NettvRequestParameters parameters) {
                        // Sets the values directly on the caller's parameters object, so that
                        // object keeps "nettv"/"chnlist" after the call.
                        parameters.setMod("nettv");
                        parameters.setAct("chnlist");
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<NettvRequestParameters, List<ChannelInfo>>() {
                    @Override
                    public List<ChannelInfo> call(NettvRequestParameters parameters) {
                        try {
                            // Uses the postSync overload without a client argument, unlike
                            // getProgramPlayList, which passes an explicit OkHttpClient.
                            String s = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(parameters));
                            // The return value is discarded; the call serves only as a check on
                            // the response before it is parsed.
                            ResponseUtils.errorJson(s);
                            // Parses the list found under the "channel" key.
                            return ResponseUtils.parseList(s, "channel", ChannelInfo.class);
                        } catch (KSystemException e) {
                            // Func1.call cannot throw checked exceptions, so the KSystemException
                            // is wrapped; RxJava then delivers it as an onError notification on
                            // the stream.
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        // The returned Subscription lets the caller unsubscribe and drop the pending result.
        return KOkHttpUtils.get().addSubscribe(programPlayInfoObservable, listener);
    }

    /**
     * Activity-bound entry point; the chain ends at the OkHttpClient-taking core method below.
     */
    public Subscription getProgramPlayList(final String url, Activity activity, NettvRequestParameters parameters, KCallback<List<ProgramPlayInfo>> listener) {
        return getProgramPlayList(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound entry point for the play-list request.
     */
    public Subscription getProgramPlayList(final String url, Fragment fragment, NettvRequestParameters parameters, KCallback<List<ProgramPlayInfo>> listener) {
        return getProgramPlayList(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Unbound variant for callers that supply their own OkHttpClient; the source is not tied to
     * any lifecycle.
     */
    public Subscription getProgramPlayList(final OkHttpClient client, final String url, NettvRequestParameters parameters, KCallback<List<ProgramPlayInfo>> listener) {
        return getProgramPlayList(client, url, Observable.just(parameters), listener);
    }

    /**
     * Unbound variant using the default client.
     */
    public Subscription getProgramPlayList(final String url, NettvRequestParameters parameters, KCallback<List<ProgramPlayInfo>> listener) {
        return getProgramPlayList(url, Observable.just(parameters), listener);
    }

    /**
     * Fills in KOkHttpUtils' shared client so every overload ends in the same core method.
     */
    public Subscription getProgramPlayList(final String url, Observable<NettvRequestParameters> observable, KCallback<List<ProgramPlayInfo>> listener) {
        return getProgramPlayList(KOkHttpUtils.get().getClient(), url, observable, listener);
    }

    /**
     * Same pipeline shape as getChannelList: the act is "playlist" instead of "chnlist", the list
     * is read from the "play" key, and the post goes through the supplied client.
     */
    public Subscription getProgramPlayList(final OkHttpClient client, final String url, Observable<NettvRequestParameters> observable, KCallback<List<ProgramPlayInfo>> listener) {
        Observable<List<ProgramPlayInfo>> programPlayInfoObservable = observable
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<NettvRequestParameters>() {
                    @Override
                    public void call(NettvRequestParameters parameters) {
                        // Overwrites the caller's mod/act before the request is serialized.
                        parameters.setMod("nettv");
                        parameters.setAct("playlist");
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<NettvRequestParameters, List<ProgramPlayInfo>>() {
                    @Override
                    public List<ProgramPlayInfo> call(NettvRequestParameters parameters) {
                        try {
                            // Sends through the client passed in rather than the shared default.
                            String s = KOkHttpUtils.get().postSync(client, url, ResponseUtils.toJson(parameters));
                            ResponseUtils.errorJson(s);
                            // Parses the list found under the "play" key.
                            return ResponseUtils.parseList(s, "play", ProgramPlayInfo.class);
                        } catch (KSystemException e) {
                            // Wrapped so the checked exception can leave the Func1 and reach the
                            // listener as an error.
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addSubscribe(programPlayInfoObservable, listener);
    }

    /**
     * Sends a user-behaviour report without any result listener: errors and results go to a
     * LogEmptyKCallback. The method returns void, so the request cannot be cancelled by the
     * caller. No mod/act stamping happens here; the parameters go out exactly as they were built.
     */
    public void scanCommitReport(final String url, Observable<UserBehaviorRequestParameters> source) {
        // The same callback instance is handed to both addPre and addPost, matching the pattern of
        // the other listener-based endpoints.
        KCallback<String> listener = new KCallback.LogEmptyKCallback<>();
        // addPre wraps the source before the io switch; the post-and-check map follows it.
        Observable<String> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<UserBehaviorRequestParameters, String>() {
                    @Override
                    public String call(UserBehaviorRequestParameters parameters) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(parameters));
                            ResponseUtils.errorJson(r);
                            // Returns the raw response body; no model parsing is done for reports.
                            return r;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });

        // The Subscription returned by addPost is dropped, which is why this method returns
        // nothing.
        KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Builds a "scan_commit" report for busi_id with type "post" and sends it without lifecycle
     * binding.
     */
    public void scanCommitReportPost(final String url, int busi_id) {
        UserBehaviorRequestParameters parameters = new UserBehaviorRequestParameters("scan_commit", busi_id, "post");
        scanCommitReport(url, Observable.just(parameters));
    }

    /**
     * Same report, with the source bound to the Activity.
     */
    public void scanCommitReportPost(final String url, Activity activity, int busi_id) {
        UserBehaviorRequestParameters parameters = new UserBehaviorRequestParameters("scan_commit", busi_id, "post");
        scanCommitReport(url, AppObservable.bindActivity(activity, Observable.just(parameters)));
    }

    /**
     * Sends prebuilt parameters unbound.
     */
    public void scanCommitReport(final String url, UserBehaviorRequestParameters parameters) {
        scanCommitReport(url, Observable.just(parameters));
    }

    /**
     * Sends prebuilt parameters bound to the Activity.
     */
    public void scanCommitReport(final String url, Activity activity, UserBehaviorRequestParameters parameters) {
        scanCommitReport(url, AppObservable.bindActivity(activity, Observable.just(parameters)));
    }

    /**
     * Posts a comment. The doOnNext sits before observeOn(io), so mod/act are stamped on whichever
     * thread emits the bound source, and only the post itself runs on io. The listener receives
     * the raw response string.
     */
    public Subscription sendCommentCommit(final String url, Activity activity, UserBehaviorRequestParameters parameters, KCallback<String> listener) {
        Observable<String> observable = KOkHttpUtils.get().addPre(AppObservable.bindActivity(activity, Observable.just(parameters)), listener)
                .doOnNext(new Action1<UserBehaviorRequestParameters>() {
                    @Override
                    public void call(UserBehaviorRequestParameters userBehaviorRequestParameters) {
                        // Forces "useri"/"comment_commit" onto the caller's object regardless of
                        // what it held.
                        setBaseRequestParameters(userBehaviorRequestParameters, "useri", "comment_commit");
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<UserBehaviorRequestParameters, String>() {
                    @Override
                    public String call(UserBehaviorRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            // Raw body is returned after the check, leaving interpretation to the
                            // listener.
                            return r;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Core like request, structured like sendCommentCommit but stamping "useri"/"like_commit".
     */
    public Subscription like(final String url, Observable<UserBehaviorRequestParameters> source, KCallback<String> listener) {
        Observable<String> observable = KOkHttpUtils.get().addPre(source, listener)
                .doOnNext(new Action1<UserBehaviorRequestParameters>() {
                    @Override
                    public void call(UserBehaviorRequestParameters userBehaviorRequestParameters) {
                        // Overwrites mod/act on the shared parameters object before serialization.
                        setBaseRequestParameters(userBehaviorRequestParameters, "useri", "like_commit");
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<UserBehaviorRequestParameters, String>() {
                    @Override
                    public String call(UserBehaviorRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            // Raw response body goes to the listener unchanged.
                            return r;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Unbound like request.
     */
    public Subscription like(final String url, UserBehaviorRequestParameters parameters, KCallback<String> listener) {
        return like(url, Observable.just(parameters), listener);
    }

    /**
     * Activity-bound like request.
     */
    public Subscription like(final String url, Activity activity, UserBehaviorRequestParameters parameters, KCallback<String> listener) {
        return like(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Sets flag "f" on the caller's PostListRequestParameters, which stays set afterwards, then
     * runs the normal post-list request.
     */
    public Subscription getLanternSlides(final String url, Fragment fragment, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        parameters.setFlag("f");
        return getPostList(url, fragment, parameters, listener);
    }

    /**
     * Activity-bound variant; it also changes the caller's flag.
     */
    public Subscription getLanternSlides(final String url, Activity activity, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        parameters.setFlag("f");
        return getPostList(url, activity, parameters, listener);
    }

    /**
     * Unbound variant; it also changes the caller's flag.
     */
    public Subscription getLanternSlides(final String url, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        parameters.setFlag("f");
        return getPostList(url, parameters, listener);
    }

    /**
     * Advances the caller's Query to the next page before building the request: a Query at page
     * index 2 sends page 3 and is left at 3. The increment happens before sending and is not
     * rolled back here if the request fails.
     */
    public Subscription getPostListPage(final String url, Fragment fragment, Query query, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        query.setPageIndex(query.getPageIndex() + 1);
        return getPostList(url, fragment, query, listener);
    }

    /**
     * Activity-bound paging variant with the same pre-increment on the caller's Query.
     */
    public Subscription getPostListPage(final String url, Activity activity, Query query, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        query.setPageIndex(query.getPageIndex() + 1);
        return getPostList(url, activity, query, listener);
    }

    /**
     * Converts the Query into PostListRequestParameters, then binds to the Activity.
     */
    public Subscription getPostList(final String url, Activity activity, Query query, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        PostListRequestParameters parameters = new PostListRequestParameters(query);
        return getPostList(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Converts the Query, then binds to the Fragment.
     */
    public Subscription getPostList(final String url, Fragment fragment, Query query, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        PostListRequestParameters parameters = new PostListRequestParameters(query);
        return getPostList(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Converts the Query and sends it unbound.
     */
    public Subscription getPostList(final String url, Query query, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        PostListRequestParameters parameters = new PostListRequestParameters(query);
        return getPostList(url, Observable.just(parameters), listener);
    }

    /**
     * Activity-bound variant taking prebuilt parameters.
     */
    public Subscription getPostList(final String url, Activity activity, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        return getPostList(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound variant taking prebuilt parameters.
     */
    public Subscription getPostList(final String url, Fragment fragment, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        return getPostList(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Unbound variant taking prebuilt parameters.
     */
    public Subscription getPostList(final String url, PostListRequestParameters parameters, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        return getPostList(url, Observable.just(parameters), listener);
    }

    /**
     * Supplies the shared default client.
     */
    public Subscription getPostList(final String url, Observable<PostListRequestParameters> source, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        return getPostList(KOkHttpUtils.get().getClient(), url, source, listener);
    }

    /**
     * Wraps the source in addPre and then addLongTimeOperation instead of an explicit observeOn,
     * so the thread that runs the blocking postSync is whatever that wrapper provides. The
     * response is turned into a PostListInfoResponseParameters holding page data and one
     * BaseMediaItem per post.
     */
    public Subscription getPostList(final OkHttpClient client, final String url, Observable<PostListRequestParameters> source, KCallback<PostListInfoResponseParameters<BaseMediaItem>> listener) {
        Observable<PostListInfoResponseParameters<BaseMediaItem>> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(source, listener))
                .map(new Func1<PostListRequestParameters, PostListInfoResponseParameters<BaseMediaItem>>() {
                    @Override
                    public PostListInfoResponseParameters<BaseMediaItem> call(PostListRequestParameters parameters) {
                        try {
                            String r = KOkHttpUtils.get().postSync(client, url, ResponseUtils.toJson(parameters));
                            ResponseUtils.errorJson(r);
                            // A fresh response object per request; the page data is set from the
                            // raw body first.
                            PostListInfoResponseParameters<BaseMediaItem> listRequestParameters = new PostListInfoResponseParameters<>();
                            listRequestParameters.setPage(r);
                            // getPost extracts the JSON array of posts from the same body.
                            JSONArray posts = listRequestParameters.getPost(r);
                            // initItem runs before the loop; the loop appends through getItems(),
                            // so keep this order when editing.
                            listRequestParameters.initItem();
                            // One BaseMediaItem per array element, in server order; an empty array
                            // yields an empty item list.
                            for(int i = 0; i < posts.length(); i ++) {
                                JSONObject postJsonObject = posts.getJSONObject(i);
                                // getPostInfo builds the media item from one post's JSON object.
                                BaseMediaItem mediaItem = listRequestParameters.getPostInfo(postJsonObject);
                                listRequestParameters.getItems().add(mediaItem);
                            }
                            return listRequestParameters;
                        } catch (KSystemException | JSONException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Activity-bound detail request; the Query itself is the stream element.
     */
    public Subscription getPostInfo(final String url, Activity activity, Query query, KCallback<PostInfoResponseParameters> listener) {
        return getPostInfo(url, AppObservable.bindActivity(activity, Observable.just(query)), listener);
    }

    /**
     * Unbound detail request.
     */
    public Subscription getPostInfo(final String url, Query query, KCallback<PostInfoResponseParameters> listener) {
        return getPostInfo(url, Observable.just(query), listener);
    }

    /**
     * Fetches one post's detail on io and parses the whole body into PostInfoResponseParameters.
     */
    public Subscription getPostInfo(final String url, Observable<Query> source, KCallback<PostInfoResponseParameters> listener) {
        Observable<PostInfoResponseParameters> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<Query, PostInfoResponseParameters>() {
                    @Override
                    public PostInfoResponseParameters call(Query query) {
                        try {
                            // Only the Query's integer id and its type reach the request; other
                            // Query fields are ignored.
                            String jsonBody = ResponseUtils.toJson(new PostInfoRequestParameters(query.getIntId(), query.getType()));
                            String r = KOkHttpUtils.get().postSync(url, jsonBody);
                            ResponseUtils.errorJson(r);
                            // Parses the whole response object, not a keyed sub-array.
                            return ResponseUtils.parse(r, PostInfoResponseParameters.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Activity-bound variant of the second detail form, which yields a single BaseMediaItem.
     */
    public Subscription getPostInfo2(final String url, Activity activity, Query query, KCallback<BaseMediaItem> listener) {
        return getPostInfo2(url, AppObservable.bindActivity(activity, Observable.just(query)), listener);
    }

    /**
     * Unbound variant of the second detail form.
     */
    public Subscription getPostInfo2(final String url, Query query, KCallback<BaseMediaItem> listener) {
        return getPostInfo2(url, Observable.just(query), listener);
    }

    /**
     * Sends the same request as getPostInfo but parses the body with
     * PostListInfoResponseParameters.getPostInfo(String), so the listener receives the media item
     * itself.
     */
    public Subscription getPostInfo2(final String url, Observable<Query> source, KCallback<BaseMediaItem> listener) {
        Observable<BaseMediaItem> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<Query, BaseMediaItem>() {
                    @Override
                    public BaseMediaItem call(Query query) {
                        try {
                            String jsonBody = ResponseUtils.toJson(new PostInfoRequestParameters(query.getIntId(), query.getType()));
                            String r = KOkHttpUtils.get().postSync(url, jsonBody);
                            ResponseUtils.errorJson(r);
                            // Created only to reach its parsing method; the object is discarded
                            // after the call.
                            PostListInfoResponseParameters<BaseMediaItem> listResponseParameters = new PostListInfoResponseParameters<>();
                            return listResponseParameters.getPostInfo(r);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Unbound single-column request.
     */
    public Subscription getColumn(final String url, final ColumnRequestParameters parameters, KCallback<Column> listener) {
        return getColumn(url, Observable.just(parameters), listener);
    }

    /**
     * Activity-bound single-column request.
     */
    public Subscription getColumn(final String url, Activity activity, final ColumnRequestParameters parameters, KCallback<Column> listener) {
        return getColumn(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound single-column request.
     */
    public Subscription getColumn(final String url, Fragment fragment, final ColumnRequestParameters parameters, KCallback<Column> listener) {
        return getColumn(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Posts the parameters as built, with no mod/act stamping, and parses the whole body into one
     * Column.
     */
    public Subscription getColumn(final String url, Observable<ColumnRequestParameters> source, KCallback<Column> listener) {
        Observable<Column> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<ColumnRequestParameters, Column>() {
                    @Override
                    public Column call(ColumnRequestParameters parameters) {
                        try {
                            String jsonBody = ResponseUtils.toJson(parameters);
                            String r = KOkHttpUtils.get().postSync(url, jsonBody);
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parse(r, Column.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Requests child columns with id 0 and an empty code, unbound, so the result is not tied to
     * any lifecycle.
     */
    public Subscription getColumnAll(final String url, KCallback<List<Column>> listener) {
        return getChildColumn(url, new ColumnRequestParameters(0, ""), listener);
    }

    /**
     * Advances the caller's Query page index first, but only the id and code are passed to the
     * ColumnRequestParameters constructor.
     */
    public Subscription getChildColumnPage(final String url, Activity activity, Query query, KCallback<BaseResponseParameters<Column>> listener) {
        query.setPageIndex(query.getPageIndex() + 1);
        ColumnRequestParameters parameters = new ColumnRequestParameters(query.getIntId(), query.getCode());
        return getChildColumnPage(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound version with the same pre-increment and the same id/code conversion.
     */
    public Subscription getChildColumnPage(final String url, Fragment fragment, Query query, KCallback<BaseResponseParameters<Column>> listener) {
        query.setPageIndex(query.getPageIndex() + 1);
        ColumnRequestParameters parameters = new ColumnRequestParameters(query.getIntId(), query.getCode());
        return getChildColumnPage(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Returns page data plus the "column" list wrapped in a BaseResponseParameters.
     */
    public Subscription getChildColumnPage(final String url, Observable<ColumnRequestParameters> source, KCallback<BaseResponseParameters<Column>> listener) {
        Observable<BaseResponseParameters<Column>> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<ColumnRequestParameters, BaseResponseParameters<Column>>() {
                    @Override
                    public BaseResponseParameters<Column> call(ColumnRequestParameters parameters) {
                        try {
                            String jsonBody = ResponseUtils.toJson(parameters);
                            String r = KOkHttpUtils.get().postSync(url, jsonBody);
                            ResponseUtils.errorJson(r);
                            BaseResponseParameters<Column> responseParameters = new BaseResponseParameters<>();
                            // Page data is read from the raw body before the items are attached.
                            responseParameters.setPage(r);
                            responseParameters.setItems(ResponseUtils.parseList(r, "column", Column.class));
                            return responseParameters;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Unbound child-column list.
     */
    public Subscription getChildColumn(final String url, final ColumnRequestParameters parameters, KCallback<List<Column>> listener) {
        return getChildColumn(url, Observable.just(parameters), listener);
    }

    /**
     * Activity-bound child-column list.
     */
    public Subscription getChildColumn(final String url, Activity activity, final ColumnRequestParameters parameters, KCallback<List<Column>> listener) {
        return getChildColumn(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound child-column list.
     */
    public Subscription getChildColumn(final String url, Fragment fragment, final ColumnRequestParameters parameters, KCallback<List<Column>> listener) {
        return getChildColumn(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Returns just the "column" list, without page data.
     */
    public Subscription getChildColumn(final String url, Observable<ColumnRequestParameters> source, KCallback<List<Column>> listener) {
        Observable<List<Column>> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<ColumnRequestParameters, List<Column>>() {
                    @Override
                    public List<Column> call(ColumnRequestParameters parameters) {
                        try {
                            String jsonBody = ResponseUtils.toJson(parameters);
                            String r = KOkHttpUtils.get().postSync(url, jsonBody);
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parseList(r, "column", Column.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Unbound column validation; columnsTplMap is the caller's map and is updated in place.
     */
    public Subscription validateColumn(final String url, List<Column> columns, final Map<String, Column> columnsTplMap, KCallback<List<Column>> listener) {
        return validateColumn(url, Observable.just(columns), columnsTplMap, listener);
    }

    /**
     * Fragment-bound column validation.
     */
    public Subscription validateColumn(final String url, Fragment fragment, List<Column> columns, final Map<String, Column> columnsTplMap, KCallback<List<Column>> listener) {
        return validateColumn(url, AppObservable.bindFragment(fragment, Observable.just(columns)), columnsTplMap, listener);
    }

    /**
     * Activity-bound column validation.
     */
    public Subscription validateColumn(final String url, Activity activity, List<Column> columns, final Map<String, Column> columnsTplMap, KCallback<List<Column>> listener) {
        return validateColumn(url, AppObservable.bindActivity(activity, Observable.just(columns)), columnsTplMap, listener);
    }

    /**
     * Resolves each input column to a template-bearing Column. A cached entry whose tpl_key is
     * non-empty is used as is; otherwise the column is fetched by id and code, cached and used.
     * Example: for inputs with codes "a" and "b", where the map holds "a" with tpl_key "x" but has
     * no "b", the output is the cached "a" plus the freshly fetched "b", and the map gains the
     * fetched entry. Output order follows the input order.
     */
    public Subscription validateColumn(final String url, Observable<List<Column>> source, final Map<String, Column> columnsTplMap, KCallback<List<Column>> listener) {
        Observable<List<Column>> observable = KOkHttpUtils.get().addPre(source, listener)
                .observeOn(Schedulers.io())
                .map(new Func1<List<Column>, List<Column>>() {
                    @Override
                    public List<Column> call(List<Column> mColumns) {
                        // Holds cached or fetched Column objects, never the input objects
                        // themselves.
                        List<Column> columns = new ArrayList<>();
                        for(Column mColumn : mColumns) {
                            Column column = columnsTplMap.get(mColumn.getCode());
                            // A map hit with an empty or null tpl_key counts as a miss and
                            // triggers a network fetch.
                            if (column == null || TextUtils.isEmpty(column.getTpl_key())) {
                                try {
                                    ColumnRequestParameters parameters = new ColumnRequestParameters(mColumn.getId(), mColumn.getCode());
                                    String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(parameters));
                                    ResponseUtils.errorJson(r);
                                    column = ResponseUtils.parse(r, Column.class);
                                    // The entry is stored under the fetched column's own code, not
                                    // the input's code, and the caller's map is changed from the
                                    // io thread.
                                    columnsTplMap.put(column.getCode(), column);
                                    columns.add(column);
                                } catch (KSystemException e) {
                                    // Only KSystemException is caught; the column is logged and
                                    // left out, so the output can be shorter than the input while
                                    // the other columns still succeed.
                                    Log.w(TAG, "", e);
                                }
                            } else {
                                // Cache hit: no request is made for this column.
                                columns.add(column);
                            }
                        }
                        return columns;
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Supplies the shared default client.
     */
    public Subscription getTopicList(final String url, Observable<TopicRequestParameters> observable, KCallback<BaseResponseParameters<Topic>> listener) {
        return getTopicList(KOkHttpUtils.get().getClient(), url, observable, listener);
    }

    /**
     * Here observeOn(io) comes before doOnNext, so the "bn"/"topic_list" stamping and the post
     * both run on io. The response is handled with parseBaseJson rather than errorJson, then the
     * "topic" list is attached, and the stream goes to addSubscribe.
     */
    public Subscription getTopicList(final OkHttpClient client, final String url, Observable<TopicRequestParameters> observable, KCallback<BaseResponseParameters<Topic>> listener) {
        Observable<BaseResponseParameters<Topic>> topic = observable
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<TopicRequestParameters>() {
                    @Override
                    public void call(TopicRequestParameters parameters) {
                        // Overwrites mod/act on the caller's parameters.
                        setBaseRequestParameters(parameters, "bn", "topic_list");
                    }
                })
                .map(new Func1<TopicRequestParameters, BaseResponseParameters<Topic>>() {
                    @Override
                    public BaseResponseParameters<Topic> call(TopicRequestParameters query) {
                        try {
                            String r = KOkHttpUtils.get().postSync(client, url, ResponseUtils.toJson(query));
                            BaseResponseParameters<Topic> rsp = new BaseResponseParameters<>();
                            // Passes the body to parseBaseJson together with rsp before the topic
                            // list is set on it.
                            ResponseUtils.parseBaseJson(r, rsp);
                            // Parses the list found under the "topic" key.
                            List<Topic> topic = ResponseUtils.parseList(r, "topic", Topic.class);
                            rsp.setItems(topic);
                            return rsp;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addSubscribe(topic, listener);
    }

    /**
     * Activity-bound topic list.
     */
    public Subscription getTopicList(final String url, Activity activity, TopicRequestParameters parameters, KCallback<BaseResponseParameters<Topic>> listener) {
        return getTopicList(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound topic list using the default client.
     */
    public Subscription getTopicList(final String url, Fragment fragment, TopicRequestParameters parameters, KCallback<BaseResponseParameters<Topic>> listener) {
        return getTopicList(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound topic list with a caller-supplied client.
     */
    public Subscription getTopicList(final OkHttpClient client, final String url, Fragment fragment, TopicRequestParameters parameters, KCallback<BaseResponseParameters<Topic>> listener) {
        return getTopicList(client, url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Builds topic-list parameters from a Query and advances the Query's page index first: a Query
     * at index 0 sends page_index 1 and keeps 1.
     */
    public Subscription getTopicListPage(final String url, Activity activity, Query query, KCallback<BaseResponseParameters<Topic>> listener) {
        TopicRequestParameters parameters = new TopicRequestParameters("topic_list");
        parameters.setQuery_all(0);
        // Integer.parseInt throws NumberFormatException when the Query's type is null or not a
        // decimal integer; this happens on the caller's thread, before any request is built.
        parameters.setType(Integer.parseInt(query.getType()));
        parameters.setPage_size(query.getPageSize());
        query.setPageIndex(query.getPageIndex() + 1);
        // Reads the index after the increment, so the request carries the new page number.
        parameters.setPage_index(query.getPageIndex());
        // arg2 of the Query becomes the only_publish value.
        parameters.setOnly_publish(query.getArg2());
        return getTopicList(url, activity, parameters, listener);
    }

    /**
     * Fetches a count-style base response for "bn"/"my_news_count", bound to the Activity and
     * wrapped in addPre and addLongTimeOperation like getPostList.
     */
    public Subscription getMyDiscloseCount(final String url, Activity activity, KCallback<BaseResponseParameters> listener) {
        BaseRequestParameters parameters = new BaseRequestParameters("bn", "my_news_count");
        Observable<BaseResponseParameters> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(AppObservable.bindActivity(activity, Observable.just(parameters)), listener))
                .map(new Func1<BaseRequestParameters, BaseResponseParameters>() {
                    @Override
                    public BaseResponseParameters call(BaseRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            // This overload of error returns a BaseResponseParameters built from
                            // the body; that object is what the listener receives.
                            BaseResponseParameters baseResponseParameters = ResponseUtils.error(r);
                            // The second error overload is applied to the parsed object; its
                            // return value is not used.
                            ResponseUtils.error(baseResponseParameters);
                            return baseResponseParameters;
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Asks the "audit"/"check_audit_comment" endpoint and parses the whole body into an Audit.
     */
    public Subscription checkAuditComment(final String url, Activity activity, KCallback<Audit> listener) {
        AppCommonRequestParameters parameters = new AppCommonRequestParameters("audit", "check_audit_comment");
        Observable<Audit> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(AppObservable.bindActivity(activity, Observable.just(parameters)), listener))
                .map(new Func1<AppCommonRequestParameters, Audit>() {
                    @Override
                    public Audit call(AppCommonRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parse(r, Audit.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Same flow as checkAuditComment, against "doc"/"check_doc".
     */
    public Subscription checkAuditDoc(final String url, Activity activity, KCallback<Audit> listener) {
        AppCommonRequestParameters parameters = new AppCommonRequestParameters("doc", "check_doc");
        Observable<Audit> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(AppObservable.bindActivity(activity, Observable.just(parameters)), listener))
                .map(new Func1<AppCommonRequestParameters, Audit>() {
                    @Override
                    public Audit call(AppCommonRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parse(r, Audit.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }

    /**
     * Stamps "app"/"module_list" on io, posts, checks and parses the "module" list into HomeItems;
     * the result goes through addSubscribe.
     */
    public Subscription getHomeItem(final String url, Observable<AppCommonRequestParameters> observable, KCallback<List<HomeItem>> listener) {
        Observable<List<HomeItem>> listObservable = observable
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<AppCommonRequestParameters>() {
                    @Override
                    public void call(AppCommonRequestParameters parameters) {
                        // Overwrites mod/act on the parameters, here a fresh object created by the
                        // bound overloads.
                        setBaseRequestParameters(parameters, "app", "module_list");
                    }
                })
                .map(new Func1<AppCommonRequestParameters, List<HomeItem>>() {
                    @Override
                    public List<HomeItem> call(AppCommonRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parseList(r, "module", HomeItem.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addSubscribe(listObservable, listener);
    }

    /**
     * Each call sends a fresh, default-constructed AppCommonRequestParameters bound to the
     * Fragment.
     */
    public Subscription getHomeItem(final String url, Fragment fragment, KCallback<List<HomeItem>> listener) {
        return getHomeItem(url, AppObservable.bindFragment(fragment, Observable.just(new AppCommonRequestParameters())), listener);
    }

    /**
     * Activity-bound home module request, also using a fresh default parameters object.
     */
    public Subscription getHomeItem(final String url, Activity activity, KCallback<List<HomeItem>> listener) {
        return getHomeItem(url, AppObservable.bindActivity(activity, Observable.just(new AppCommonRequestParameters())), listener);
    }

    /**
     * Ad lookup by label only; the channel id defaults to the empty string.
     */
    public Subscription getAd(final String url, Activity activity, final String label, final KCallback<Ad> listener) {
        return getAd(url, activity, label, "", listener);
    }

    /**
     * Requests at most one ad and adapts the list callback to a single-ad callback.
     */
    public Subscription getAd(final String url, Activity activity, final String label, final String cid, final KCallback<Ad> listener) {
        return getAd(url, activity, new AdRequestParameters().setLabel(label).setLimit(1).setCid(cid), new KCallback.EmptyKCallback<List<Ad>>() {
            @Override
            public void onSuccess(List<Ad> o) {
                // A null or empty list is reported as success with a null Ad, so listeners must
                // handle null.
                if(o == null || o.isEmpty()) {
                    listener.onSuccess(null);
                } else {
                    // Only the first ad is passed on, which matches the limit of 1 set above.
                    listener.onSuccess(o.get(0));
                }
            }

            // Errors are forwarded unchanged to the caller's listener.
            @Override
            public void onError(KSystemException e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Activity-bound list form of the ad request.
     */
    public Subscription getAd(final String url, Activity activity, AdRequestParameters parameters, KCallback<List<Ad>> listener) {
        return getAd(url, AppObservable.bindActivity(activity, Observable.just(parameters)), listener);
    }

    /**
     * Fragment-bound list form of the ad request.
     */
    public Subscription getAd(final String url, Fragment fragment, AdRequestParameters parameters, KCallback<List<Ad>> listener) {
        return getAd(url, AppObservable.bindFragment(fragment, Observable.just(parameters)), listener);
    }

    /**
     * Posts the ad parameters as built, with no mod/act stamping, and parses the "ad" list; like
     * the other addSubscribe users, it skips addPre.
     */
    public Subscription getAd(final String url, Observable<AdRequestParameters> observable, KCallback<List<Ad>> listener) {
        Observable<List<Ad>> listObservable = observable
                .observeOn(Schedulers.io())
                .map(new Func1<AdRequestParameters, List<Ad>>() {
                    @Override
                    public List<Ad> call(AdRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parseList(r, "ad", Ad.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addSubscribe(listObservable, listener);
    }

    /**
     * Pre-roll ad with an empty channel id.
     */
    public Subscription getPlayBeforeAd(String url, Activity activity, final KCallback<Ad> listener) {
        return getPlayBeforeAd(url, activity, "", listener);
    }

    /**
     * Pause ad with an empty channel id.
     */
    public Subscription getPlayPauseAd(String url, Activity activity, final KCallback<Ad> listener) {
        return getPlayPauseAd(url, activity, "", listener);
    }

    /**
     * Post-roll ad with an empty channel id.
     */
    public Subscription getPlayAfterAd(String url, Activity activity, final KCallback<Ad> listener) {
        return getPlayAfterAd(url, activity, "", listener);
    }

    /**
     * Fixed label "app_video_play_before_ad" selects the pre-roll slot.
     */
    public Subscription getPlayBeforeAd(String url, Activity activity, String cid, final KCallback<Ad> listener) {
        return getAd(url, activity, "app_video_play_before_ad", cid, listener);
    }

    /**
     * Fixed label "app_video_pause_ad" selects the pause slot.
     */
    public Subscription getPlayPauseAd(String url, Activity activity, String cid, final KCallback<Ad> listener) {
        return getAd(url, activity, "app_video_pause_ad", cid, listener);
    }

    /**
     * Fixed label "app_video_play_after_ad" selects the post-roll slot.
     */
    public Subscription getPlayAfterAd(String url, Activity activity, String cid, final KCallback<Ad> listener) {
        return getAd(url, activity, "app_video_play_after_ad", cid, listener);
    }

    /**
     * Supplies the shared default client.
     */
    public Subscription getUpdate(String url, Activity activity, KCallback<Version> listener) {
        return getUpdate(KOkHttpUtils.get().getClient(), url, activity, listener);
    }

    /**
     * Sends an "app"/"check_update" request carrying this build's version code and parses the
     * reply into a Version.
     */
    public Subscription getUpdate(final OkHttpClient client, final String url, Activity activity, KCallback<Version> listener) {
        AppCommonRequestParameters parameters = new AppCommonRequestParameters("app", "check_update");
        // The Activity is used as the context for KUtils.getAppVersionCode; the code is sent as a
        // decimal string.
        parameters.setApp_build_number(String.valueOf(KUtils.getAppVersionCode(activity)));
        Observable<Version> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(AppObservable.bindActivity(activity, Observable.just(parameters)), listener))
                .map(new Func1<AppCommonRequestParameters, Version>() {
                    @Override
                    public Version call(AppCommonRequestParameters t) {
                        try {
                            String r = KOkHttpUtils.get().postSync(client, url, ResponseUtils.toJson(t));
                            ResponseUtils.errorJson(r);
                            return ResponseUtils.parse(r, Version.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        return KOkHttpUtils.get().addPost(observable, listener);
    }
}
