/*
 * Shows a splash image that fades in for two seconds, then decides where to go when the animation
 * ends. With no connection it opens MainActivity at once. Otherwise it requests startup ads
 * labelled "app_start_splash". A non-empty result opens AdvertisingActivity with the ads, while an
 * empty result or an error opens MainActivity. Every path finishes this activity. The request
 * subscription is kept in a field so onDestroy can release it.
 */
package com.teltezo.gytv.activityex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.squareup.okhttp.OkHttpClient;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KSubscriptionUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KSystemRuntimeException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.module.AdvertisingActivity;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExPreferencesUtils;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.AdRequestParameters;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Func1;

/**
 * 启动页面
 *
 */
public class ExStartActivity extends AppCompatActivity implements Animation.AnimationListener {

    private final String TAG = ExStartActivity.class.getSimpleName();

    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // Releases the pending ad request if the activity goes away before it completes.
        KSubscriptionUtils.unsubscribe(subscription);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made immersive before super.onCreate and before the layout is set.
        KUIUtils.immersive(getWindow());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_start);
        ImageView welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
        // Fades the image from 10% to full opacity over 2000 ms. onAnimationEnd starts the routing
        // when the fade is done.
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(this);
        welcomeImage.startAnimation(alphaAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        /**
         * 有网络时请求启动广告，有广告则进入广告页面，否则直接进入主页
         */
        ExPreferencesUtils.getBoolean(this, ExPreferencesUtils.IS_FIRST,
                true);
        // Without a connection the ad request is skipped entirely.
        if (!ExTools.Connectivity(this)) {
            KUIUtils.showAcivity(getActivity(), MainActivity.class);
            finish();
            return;
        }
        // The same callback object is passed to both addPre and addPost, so success and error both
        // end in one of its two methods.
        KCallback<List<Ad>> listener = new KCallback.EmptyKCallback<List<Ad>>() {
            @Override
            public void onError(KSystemException e) {
                if (e != null) {
                    Log.w(TAG, e);
                }
                KUIUtils.showAcivity(getActivity(), MainActivity.class ,null);
                finish();
            }

            @Override
            public void onSuccess(List<Ad> result) {
                // Routing an empty or null list through onError(null) is why onError checks for
                // null before logging.
                if (result == null || result.isEmpty()) {
                    onError(null);
                } else {
                    Bundle bundle = new Bundle();
                    // The ads are copied into an ArrayList, which is Serializable, so they can go
                    // into the Bundle.
                    bundle.putSerializable("ads", new ArrayList<Ad>(result));
                    KUIUtils.showAcivity(getActivity(), AdvertisingActivity.class, bundle);
                    finish();
                }
            }
        };

        Observable<List<Ad>> observable = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(
                AppObservable.bindActivity(getActivity(), Observable.just(new AdRequestParameters().setLabel("app_start_splash"))), listener)).map(new Func1<AdRequestParameters, List<Ad>>() {
            @Override
            public List<Ad> call(AdRequestParameters t) {
                try {
                    // A dedicated client is used with retry on connection failure turned off and a
                    // 10 second connect timeout, so the splash cannot wait long on connecting.
                    OkHttpClient httpClient = new OkHttpClient();
                    httpClient.setRetryOnConnectionFailure(false);
                    httpClient.setConnectTimeout(10, TimeUnit.SECONDS);

                    // The reply is passed to errorJson before its "ad" list is parsed into Ad
                    // objects.
                    String r = KOkHttpUtils.get().postSync(httpClient, ExConstant.MURL, ResponseUtils.toJson(t));
                    ResponseUtils.errorJson(r);
                    return ResponseUtils.parseList(r, "ad", Ad.class);
                } catch (KSystemException e) {
                    // Func1.call cannot throw checked exceptions, so the KSystemException is
                    // wrapped in an unchecked one.
                    throw new KSystemRuntimeException(e);
                }
            }
        });

        // Kept so onDestroy can unsubscribe it.
        subscription = KOkHttpUtils.get().addPost(observable,listener );
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    /**
     * Gives the anonymous callbacks above a way to reach this activity, because inside them "this"
     * is the anonymous object.
     */
    public  Activity getActivity(){
        return this;
    }
}
