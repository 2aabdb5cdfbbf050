/*
 * Wires a banner carousel made of a ViewPager, a rounded-corner page indicator, an optional title
 * TextView and a progress bar, all located by fixed ids. One of the init overloads (inflate a
 * layout or take a given view) or attach (search an Activity) must run before setAdapter.
 * setAdapter binds the pager to the indicator, keeps the title in step with the current page and
 * makes the container visible. Clicks flow through the default EventBus: the static post methods
 * publish a KLanternSlidesClickEvent, and onEvent passes it to the callback only while the helper
 * is registered between onStart and onStop.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.pageindicator.indicator.RoundCornerIndicaor;
import com.teltezo.baselibs.R;
import com.teltezo.baselibs.adapter.KLanternSlidesPagerAdapter;
import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.model.event.KLanternSlidesClickEvent;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KUIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 用于实例化轮播控件(基于 ViewPager的RoundCornerIndicaor)
 */
public class KLanternSlidesHelper {
    private RoundCornerIndicaor mIndicator;
    private TextView mTitle;
    private ViewPager mViewPager;
    private View mContentView;
    private KCallback.EmptyKCallback<KLanternSlidesClickEvent> mCallback;
    /**
     * Created only by init(View), so after attach it stays null and getProgressHelper returns
     * null.
     */
    private KProgressHelper mProgressHelper;

    public static KLanternSlidesHelper with() {


        return new KLanternSlidesHelper();
    }

    public void init(@NonNull View view, KCallback.EmptyKCallback<KLanternSlidesClickEvent> callback) {
        mCallback = callback;
        mContentView = view;
        mViewPager = (ViewPager) view.findViewById(R.id.teltezo_lantern_slides_pager);
        mIndicator = (RoundCornerIndicaor) view.findViewById(R.id.teltezo_lantern_slides_indicator);
        mTitle = (TextView) view.findViewById(R.id.teltezo_lantern_slides_item_title);
        // KProgressHelper(View) throws IllegalStateException if the layout has no teltezo_progress
        // bar, so any custom layout passed to init must include one.
        mProgressHelper = new KProgressHelper(view);

    }

    public void init(Context context, int LayoutId, ViewGroup root, KCallback.EmptyKCallback<KLanternSlidesClickEvent> callback) {
        View view;
        // With a root, the inflated view gets layout params generated by root but is not added to
        // it; the caller must add the view itself.
        if (root == null) {
            view = LayoutInflater.from(context).inflate(LayoutId, null);
        } else {
            view = LayoutInflater.from(context).inflate(LayoutId, root, false);
        }
        init(view, callback);
    }

    /**
     * Looks up only the pager and indicator, leaving mTitle, mContentView and mProgressHelper as
     * they were.
     */
    public void attach(Activity activity, KCallback.EmptyKCallback<KLanternSlidesClickEvent> callback) {
        mCallback = callback;
        mViewPager = (ViewPager) activity.findViewById(R.id.teltezo_lantern_slides_pager);
        mIndicator = (RoundCornerIndicaor) activity.findViewById(R.id.teltezo_lantern_slides_indicator);
    }

    public void attach(Activity activity) {
        attach(activity, null);
    }

    public void init(Context context, ViewGroup root, KCallback.EmptyKCallback<KLanternSlidesClickEvent> callback) {
        init(context, R.layout.teltezo_module_view_lantern_slides, root, callback);

    }

    public void init(Context context, ViewGroup root) {
        init(context, R.layout.teltezo_module_view_lantern_slides, root, null);

    }

    public void init(Context context, KCallback.EmptyKCallback<KLanternSlidesClickEvent> callback) {
        init(context, R.layout.teltezo_module_view_lantern_slides, null, callback);
    }

    public void init(Context context) {
        init(context, R.layout.teltezo_module_view_lantern_slides, null, null);
    }

    public void setCallback(KCallback.EmptyKCallback<KLanternSlidesClickEvent> mCallback) {
        this.mCallback = mCallback;
    }

    public void setAdapter(KLanternSlidesPagerAdapter adapter) {

        // Requires init or attach to have run first, since mViewPager and mIndicator come from
        // those calls.
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        setTitleView();
        show();
    }

    public void setAdapter(Context context, FragmentManager fm, List<KLanternSlides> banners) {
        KLanternSlidesPagerAdapter lanternSlidesPagerAdapter = new KLanternSlidesPagerAdapter(fm, context, banners);
        setAdapter(lanternSlidesPagerAdapter);
    }

    /**
     * Sets the title for the current page at once and again on each page selection; it does
     * nothing when the layout has no title view.
     */
    public void setTitleView() {
        if (mTitle != null) {
            setTitle();
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setTitle();
                }
            });

        }


    }

    private void setTitle() {
        if (mTitle != null) {
            // Reads the adapter's title for the current item; a null or empty title leaves the
            // previous text on screen.
            CharSequence pageTitle = mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem());
            if (!TextUtils.isEmpty(pageTitle)) {

                mTitle.setText(pageTitle);
            }

        }
    }

    public void setHeight(Context context,int height) {
        // The height argument is in dp and is converted to pixels before it is applied.
        int h = KDensityUtils.dp2px(context, height);

        setHeight(h);
    }

    public void setHeight(Context context){
        int screenHeight = KScreenUtils.getScreenHeight(context);
        // Uses a third of the screen height, for example 1920px becomes 640px.
        int h = screenHeight / 3;
        setHeight(h);
    }
    public void setHeight(int h) {

        // Resizes the pager's parent rather than the pager itself, and assumes the parent already
        // has layout params.
        if (mViewPager != null) {
            View parent = (View) mViewPager.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = h;
            parent.setLayoutParams(layoutParams);
        }
    }

    public void onStop() {
        // Must be paired with onStart; after this, posted click events no longer reach this
        // helper's callback.
        EventBus.getDefault().unregister(this);
    }

    public void onStart() {
        // Register in onStart and unregister in onStop, so clicks are delivered only while the
        // host is visible.
        EventBus.getDefault().register(this);

    }


    /**
     * EventBus in this package finds subscriber methods by the name onEvent, so renaming this
     * method would stop click delivery.
     */
    public void onEvent(KLanternSlidesClickEvent event) {
        if (mCallback != null) {
            mCallback.onSuccess(event);
        }

    }

    public static void post(KLanternSlidesClickEvent event) {

        // Posts to the default bus, so every helper that is currently registered receives the
        // event, not only the one that owns the clicked page.
        EventBus.getDefault().post(event);
    }

    public static void post(KLanternSlides banner) {
        post(new KLanternSlidesClickEvent(banner));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public RoundCornerIndicaor getIndicator() {
        return mIndicator;
    }

    public View getContentView() {
        return mContentView;
    }

    public KProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    /**
     * The value is applied directly as a pixel height; when no layout params exist yet, new
     * MATCH_PARENT-width params are created.
     */
    public void setContentViewHeight(int dp) {
        if (mContentView != null) {
            if (mContentView.getLayoutParams()==null){
                mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp));
            }else{
                mContentView.getLayoutParams().height = dp;
            }

        }
    }

    public void setContentViewHeightPx(Context context, int px) {

        // Passes the pixel value straight through; the context argument is not used.
        setContentViewHeight(px);

    }


    /**
     * 显示此轮播图
     */
    public void show() {
        // Visibility is toggled on the indicator's parent, which the standard layout treats as the
        // carousel container.
        if (getIndicator().getParent() != null) {
            View parent = (View) getIndicator().getParent();
            KUIUtils.viewVisible(parent);
        }

    }

    /**
     * 隐藏此轮播 图
     */
    public void hide() {
        if (getIndicator().getParent() != null) {
            View parent = (View) getIndicator().getParent();
            KUIUtils.viewGone(parent);
        }

    }


}
