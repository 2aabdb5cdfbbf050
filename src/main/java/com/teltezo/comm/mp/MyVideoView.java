/*
 * Measures the view to exactly the size its layout offers, ignoring the media's own dimensions. It
 * therefore keeps that area, and keeps receiving touches in it, even for audio that has no picture
 * size.
 */
package com.teltezo.comm.mp;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * 填满布局区域的VideoView：不按视频尺寸测量，
 * 播放音频（没有画面尺寸）时仍占据布局给出的区域，可以接收触摸事件
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the default, getDefaultSize takes the spec's size for EXACTLY and AT_MOST, and
        // gives 0 only for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
