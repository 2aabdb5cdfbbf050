/*
 * Shows a swipeable splash carousel of ads before the main screen. The Ad list from the "ads"
 * intent extra is copied into ExAdvertising items, which feed the ViewPager adapter, and one dot
 * indicator is built per page. The screen is left in one of three ways: the 3-second timer fires,
 * the user drags past the last page, or a tap on an ad arrives over EventBus. A tap opens
 * AdWebActivity instead of MainActivity. The second and third paths cancel the pending timer so
 * the next screen is not started twice. The event subscription is only live between onStart and
 * onStop.
 */
package com.teltezo.gytv.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.AdvertisingPagerAdapter;
import com.teltezo.gytv.bean.ExAdvertising;
import com.teltezo.gytv.util.ExDisplayUtility;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingActivity extends AppCompatActivity {
    private final String TAG = AdvertisingActivity.class.getSimpleName();
    private AdvertisingPagerAdapter myPagerAdapter;
    private List<ExAdvertising> exAdvertisings = new ArrayList<>();
    /**
     * Kept in the same order as exAdvertisings, so onPageSelected can index it by page position.
     */
    private List<ImageView> imageViews = new ArrayList<>();                                     //小圆点容器
    private LinearLayout viewGroupLayout;
    /**
     * The handler and runnable are kept in fields so every exit path can cancel the pending timer
     * with removeCallbacks.
     */
    private Handler handler;
    private Runnable runnable;
    private boolean isAdShowed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_advertising);

        initView();

    }


    private void initView() {
        ViewPager photoPager = (ViewPager) findViewById(R.id.photoPager);
        viewGroupLayout = (LinearLayout) findViewById(R.id.viewGroupLayout);

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // curPage holds the last position given by onPageScrolled. preState holds the previous
            // scroll state and is -1 until the first state change.
            private int curPage = -1;
            private int preState = -1;

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot for the new page and resets every other dot to the plain
                // drawable.
                imageViews.get(position).setBackgroundResource(R.drawable.ex_guide_page_indicator_selected);
                for (int i = 0; i < imageViews.size(); i++) {
                    if (position != i)
                        imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                curPage = position;
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // States 1 and 0 are ViewPager's dragging and idle. Going straight from dragging
                // to idle, with no settling in between, while on the last page means the user
                // pulled past the end. For example, with 3 ads this fires when curPage is 2.
                if (preState == 1 && state == 0 && curPage == exAdvertisings.size() - 1) {
                    // Cancels the timer first so it cannot open MainActivity a second time.
                    handler.removeCallbacks(runnable);
                    Intent intent = new Intent();
                    intent.setClass(AdvertisingActivity.this, MainActivity.class);
                    startActivity(intent);
                    AdvertisingActivity.this.finish();
                }
                preState = state;
            }
        });

        // Expects a serializable ArrayList of Ad under the "ads" extra.
        ArrayList<Ad> ads = (ArrayList<Ad>) getIntent().getSerializableExtra("ads");
        for (int i = 0; i < ads.size(); i++) {
            ExAdvertising exAdvertising = new ExAdvertising();
            // The id is just the list index as text, such as "0", "1" and so on.
            exAdvertising.setAdvertising_id(i + "");
            exAdvertising.setContent(ads.get(i).getContent());
            exAdvertising.setAd_url(ads.get(i).getAd_url());
            this.exAdvertisings.add(exAdvertising);
        }


        myPagerAdapter = new AdvertisingPagerAdapter(exAdvertisings, this, photoPager);
        photoPager.setAdapter(myPagerAdapter);

        // Builds the dots only after exAdvertisings is filled, so there is exactly one dot per
        // page.
        setCircle(exAdvertisings);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(AdvertisingActivity.this, MainActivity.class);
                startActivity(intent);
                AdvertisingActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.fab_out);
                AdvertisingActivity.this.finish();
            }
        };
        // Moves on automatically after 3000 ms unless an ad tap or an overscroll cancels it first.
        handler.postDelayed(runnable, 3000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void setCircle(List<ExAdvertising> exAdvertisings) {

        for (int i = 0; i < exAdvertisings.size(); i++) {
            ImageView imageView = new ImageView(this);

            // Refreshes display metrics before the dip2px calls. Each dot is a 6dp square with 8dp
            // margins on the left and right.
            ExDisplayUtility.instance().updateDisplayMetrics(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ExDisplayUtility.instance().dip2px(6),
                    ExDisplayUtility.instance().dip2px(6));
            lp.setMargins(ExDisplayUtility.instance().dip2px(8), 0, ExDisplayUtility.instance().dip2px(8), 0);
            imageView.setLayoutParams(lp);
            imageViews.add(imageView);
            // The first dot starts out selected because the pager opens on page 0.
            if (i == 0)
                imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator_selected);
            else
                imageViews.get(i).setBackgroundResource(R.drawable.ex_guide_page_indicator);
            viewGroupLayout.addView(imageViews.get(i));
        }

    }


    /**
     * Delivered on the main thread by EventBus while this activity is registered. It cancels the
     * timer, opens the tapped ad's URL in AdWebActivity and finishes. AdWebActivity reaches
     * MainActivity only when the user backs out of it.
     */
    public void onEventMainThread(AdvertisingPagerAdapter.AdOnClickedEvent event) {
        ExAdvertising data = event.getAdvertising();
        handler.removeCallbacks(runnable);
        AdMediaItem adMediaItem = new AdMediaItem(data.getAd_url());
        AdWebActivity.start(AdvertisingActivity.this, adMediaItem);
        AdvertisingActivity.this.finish();
    }


    @Override
    protected void onStart() {
        // The isRegistered check keeps the activity from registering twice if onStart runs again
        // without a matching onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
