/*
 * Bridges calls from page JavaScript into the app. Each method, exposed through
 * @JavascriptInterface, wraps its arguments in an Html5InvokeParameters (login takes none) and
 * posts a matching event on the default EventBus, leaving all handling to subscribers. WebView
 * invokes these methods on its own bridge thread, not the UI thread.
 */
package com.teltezo.newmediabaselibs.module.utils;

import android.webkit.JavascriptInterface;

import com.teltezo.newmediabaselibs.module.model.Html5InvokeParameters;
import com.teltezo.newmediabaselibs.module.model.event.OpenPostEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowCommentEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowLoginEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowShareEvent;

import de.greenrobot.event.EventBus;

/**
 * 处理h5事件
 *
 */
public class UApp {

    /**
     * 打开登录
     */
    @JavascriptInterface
    public void show_login_plug(){
        EventBus.getDefault().post(new ShowLoginEvent());
    }

    /**
     * 打开评论
     */
    @JavascriptInterface
    public void show_comment_plug(String busi_type,String busi_id){
        // The constructor takes the id first, the reverse of this method's parameter order; the
        // share call below does the same.
        EventBus.getDefault().post(new ShowCommentEvent(new Html5InvokeParameters(busi_id,busi_type)));
    }

    /**
     * 打开分享
     */
    @JavascriptInterface
    public void show_share_plug(String busi_type,String busi_id){
        EventBus.getDefault().post(new ShowShareEvent(new Html5InvokeParameters(busi_id,busi_type)));
    }

    /**
     * 打开文章
     *
     * @param json json字符串
     */
    @JavascriptInterface
    public void open_post_detail(String json){
        EventBus.getDefault().post(new OpenPostEvent(new Html5InvokeParameters(json)));
    }
}
