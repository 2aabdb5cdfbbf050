/*
 * Base class for banner slides. Fluent setters store the image address, description and listener;
 * subclasses build the view in getView; and bindEventAndShow wires the click and starts the image
 * load. Each slide owns its own Bundle, created in the constructor, for callers' extra data.
 */
package com.teltezo.gytv.view.banner.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltezo.gytv.ExAPPlication;

/**
 * 轮播页基类：一张图片加可选描述，点击时回调 OnSliderClickListener，附加数据放在 getBundle() 中
 */
public abstract class ExBaseSliderView {

    protected Context mContext;

    private Bundle mBundle;

    private String mUrl;

    private String mDescription;

    protected OnSliderClickListener mOnSliderClickListener;

    protected ExBaseSliderView(Context context) {
        mContext = context;
        mBundle = new Bundle();
    }

    public ExBaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public ExBaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public ExBaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    /**
     * 绑定点击事件并加载图片
     */
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        // Inside the anonymous listener, this would refer to the listener, so the slide is
        // captured as me.
        final ExBaseSliderView me = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the view is built is still
                // used.
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(me);
                }
            }
        });
        // No load starts unless there is both a target view and an address; the loader from
        // ExAPPlication fills the view later.
        if (targetImageView != null && mUrl != null) {
            ExAPPlication.getImageLoader().displayImage(mUrl, targetImageView);
        }
    }

    /**
     * 生成轮播页的 View
     */
    public abstract View getView();

    public interface OnSliderClickListener {
        void onSliderClick(ExBaseSliderView slider);
    }
}
