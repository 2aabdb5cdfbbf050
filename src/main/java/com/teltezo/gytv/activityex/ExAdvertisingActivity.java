/*
 * Shows start-up ad pages built from an "ads" extra of Ad objects, each copied into an
 * ExAdvertising bean with its list index as id. The pages sit in a ViewPager with a row of dot
 * indicators kept in step with the selected page. The activity moves on to MainActivity after
 * three seconds, or sooner if the user drags past the last page. Either way, a finishing check
 * lets only one of the two paths start MainActivity.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.okhttp.OkHttpClient;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KSystemRuntimeException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExAdvertisingPagerAdapter;
import com.teltezo.gytv.bean.ExAdvertising;
import com.teltezo.gytv.module.MainActivity;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExDisplayUtility;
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
 * 广告界面
 */

public class ExAdvertisingActivity extends AppCompatActivity {
    private final String TAG = ExAdvertisingActivity.class.getSimpleName();

    private ExAdvertisingPagerAdapter myPagerAdapter;
    private LinearLayout viewGroupLayout;
    /**
     * The page data shown by the pager, in display order. Its size decides both the dot count and
     * which page counts as last.
     */
    private List<ExAdvertising> exAdvertisings = new ArrayList<>();
    /**
     * One dot per page, in the same order as exAdvertisings, so a page index is also an index into
     * this list.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_advertising);
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        ViewPager photoPager = (ViewPager) findViewById(R.id.photoPager);
        viewGroupLayout = (LinearLayout) findViewById(R.id.viewGroupLayout);

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // curPage holds the position last reported by onPageScrolled. preState holds the
            // scroll state seen before the current one; both start at -1 so nothing matches before
            // the first scroll.
            private int curPage = -1;
            private int preState = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                curPage = position;

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the chosen dot and resets every other one. This relies on setCircle
                // having built one dot per page in page order.
                imageViews.get(position).setBackgroundResource(R.drawable.ex_guide_page_indicator_selected);
                for (int i = 0; i < imageViews.size(); i++) {
                    if (position != i)
                        imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE, so this
                // matches a drag that settles without a page change. For example, with 3 ads on
                // page 2, dragging left snaps back and gives 1 then 0 with curPage 2 = 3 - 1, so
                // MainActivity opens. A real swipe from page 1 to 2 passes through settling (2),
                // so preState is 2 when idle arrives and nothing happens.
                if (preState == 1 && state == 0 && curPage == exAdvertisings.size() - 1) {
                    Intent intent = new Intent(ExAdvertisingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                preState = state;
            }
        });

        // The ads come from the intent that started this screen. An empty list gives no pages and
        // no dots, and the delayed jump below still leaves after three seconds.
        ArrayList<Ad> ads = (ArrayList<Ad>) getIntent().getSerializableExtra("ads");

        for (int i = 0; i < ads.size(); i++) {
            ExAdvertising ad = new ExAdvertising();
            // The id is just the position as a string, for example "0", "1", "2".
            ad.setAdvertising_id(i + "");
            ad.setContent(ads.get(i).getContent());
            ad.setAd_url(ads.get(i).getAd_url());
            exAdvertisings.add(ad);
        }

        myPagerAdapter = new ExAdvertisingPagerAdapter(exAdvertisings, this, photoPager);

        photoPager.setAdapter(myPagerAdapter);
        // Dots are built only after the list is filled, since setCircle makes one per entry.
        setCircle(exAdvertisings);

        // The delayed jump does nothing if a swipe has already left this screen, so only one
        // MainActivity is started.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ExAdvertisingActivity.this.isFinishing())
                    return;
                Intent intent = new Intent(ExAdvertisingActivity.this, MainActivity.class);
                startActivity(intent);
                // This must follow startActivity so the fade applies to that transition.
                overridePendingTransition(R.anim.abc_fade_in, R.anim.fab_out);
                ExAdvertisingActivity.this.finish();
            }
        };
        // Schedules the automatic exit 3000 ms, or three seconds, after the pages are set up.
        handler.postDelayed(runnable, 3000);
    }

    /**
     * 获取启动广告
     */
    private void getExAdvertisings() {
        KCallback<List<Ad>> callback = new KCallback.EmptyKCallback<List<Ad>>() {

            @Override
            public void onSuccess(List<Ad> all) {
                if (all == null || all.isEmpty()) {
                    KUIUtils.showAcivity(ExAdvertisingActivity.this, MainActivity.class, null);
                    ExAdvertisingActivity.this.finish();
                    return;
                }
                List<ExAdvertising> ads = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    ExAdvertising ad = new ExAdvertising();
                    ad.setAdvertising_id(i + "");
                    ad.setContent(all.get(i).getContent());
                    ad.setAd_url(all.get(i).getAd_url());
                    ads.add(ad);
                }
                exAdvertisings.addAll(ads);
                myPagerAdapter.notifyDataSetChanged();
                setCircle(exAdvertisings);
            }

            @Override
            public void onError(KSystemException e) {
                Log.w(TAG, e);
                KUIUtils.showAcivity(ExAdvertisingActivity.this, MainActivity.class, null);
                ExAdvertisingActivity.this.finish();
            }
        };

        Observable<AdRequestParameters> o = Observable.just(new AdRequestParameters().setLabel("app_start_splash"));

        Observable<List<Ad>> ob = KOkHttpUtils.get().addLongTimeOperation(KOkHttpUtils.get().addPre(AppObservable.bindActivity(this, o), callback))
                .map(new Func1<AdRequestParameters, List<Ad>>() {
                    @Override
                    public List<Ad> call(AdRequestParameters adRequestParameters) {
                        String resp = null;
                        try {
                            OkHttpClient client = new OkHttpClient();
                            client.setRetryOnConnectionFailure(false);
                            client.setConnectTimeout(10, TimeUnit.SECONDS);
                            resp = KOkHttpUtils.get().postSync(client, ExConstant.MURL, ResponseUtils.toJson(adRequestParameters));
                            ResponseUtils.errorJson(resp);
                            return ResponseUtils.parseList(resp, "ad", Ad.class);
                        } catch (KSystemException e) {
                            throw new KSystemRuntimeException(e);
                        }
                    }
                });
        subscription = KOkHttpUtils.get().addPost(ob, callback);
    }

    @Override
    protected void onDestroy() {
        // Cancels the ad request subscription, if one was made, before the activity is torn down.
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * 设置下面小圆圈图标,用imageview去显示
     */
    private void setCircle(List<ExAdvertising> exAdvertisings) {

        // Each call adds new dots to both imageViews and viewGroupLayout without clearing earlier
        // ones. The first dot starts selected to match the pager's initial page 0.
        for (int i = 0; i < exAdvertisings.size(); i++) {
            ImageView imgView = new ImageView(this);
            // Refreshing the display metrics first makes dip2px convert with this screen's
            // density. Each dot is 6 dp square with 8 dp of space on both sides.
            ExDisplayUtility.instance().updateDisplayMetrics(this);
            LinearLayout.LayoutParams marLayoutParams = new LinearLayout.LayoutParams(
                    ExDisplayUtility.instance().dip2px(6),
                    ExDisplayUtility.instance().dip2px(6));

            marLayoutParams.setMargins(ExDisplayUtility.instance().dip2px(8), 0,
                    ExDisplayUtility.instance().dip2px(8), 0);
            imgView.setLayoutParams(marLayoutParams);
            imageViews.add(imgView);
            if (i == 0) {
                imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator_selected);
            } else {
                imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator);
            }
            viewGroupLayout.addView(imageViews.get(i));
        }
    }
}
