/*
 * Turns click events from shared library views into navigation for every screen that extends it.
 * Three main-thread EventBus handlers cover banner slides, post list items and columns; each hands
 * the item to ExURLJump, which picks the target screen. Subclasses must call onBaseStart from
 * onStart and onBaseStop from onStop, in pairs, or the handlers never receive events.
 */
package com.teltezo.gytv.module;

import android.content.Intent;
import android.util.Log;

import com.teltezo.baselibs.model.event.KLanternSlidesClickEvent;
import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.event.ColumnEvent;
import com.teltezo.newmediabaselibs.module.model.event.MediaItemEvent;

import de.greenrobot.event.EventBus;

/**
 * Base Activity
 *
 */
public class BaseActivity extends KBaseActivity {

    /**
     * KLanternSlides OnClick事件
     *
     * @param kLanternSlidesClickEvent
     */
    public void onEventMainThread(KLanternSlidesClickEvent kLanternSlidesClickEvent) {
        // Skips clicks with no banner or no tag. The tag is assumed to hold a BaseMediaItem.
        if (kLanternSlidesClickEvent.getBanner() != null && kLanternSlidesClickEvent.getBanner().getTag() != null) {
            BaseMediaItem mediaItem = (BaseMediaItem) kLanternSlidesClickEvent.getBanner().getTag();
            //URL跳转
            ExURLJump.getInstance().detachedPostType(getActivity(), mediaItem);
        }
    }

    /**
     * 帖子列表事件处理
     *
     * @param mediaItemEvent
     */
    public void onEventMainThread(MediaItemEvent mediaItemEvent) {
        if (mediaItemEvent.getMediaItem() != null) {
            ExURLJump.getInstance().detachedPostType(getActivity(), mediaItemEvent.getMediaItem());
        }
    }

    /**
     * 列表实体点击事件
     * @param columnEvent
     */
    public void onEventMainThread(ColumnEvent columnEvent) {
        if (columnEvent.getColumn() != null) {
            try {
                // columnModelType builds the intent and may throw KSystemException. When it does,
                // a "parameter error" toast is shown and nothing is opened.
                Intent intent = ExURLJump.getInstance().columnModelType(getActivity(), columnEvent.getColumn());
                getActivity().startActivity(intent);
            } catch (KSystemException e) {
                Log.w(TAG, e.getMessage(), e);
                KUIUtils.showToast(getActivity(), "参数错误！");
            }
        }
    }

    /**
     * 在xxxModuleActivity 的onStart中调用
     */
    protected void onBaseStart() {
        // Called without an isRegistered check, so it must not run twice without onBaseStop in
        // between.
        EventBus.getDefault().register(this);
    }


    /**
     * 在xxxModuleActivity 的onStop中调用
     */
    protected void onBaseStop() {
        EventBus.getDefault().unregister(this);
    }

}
