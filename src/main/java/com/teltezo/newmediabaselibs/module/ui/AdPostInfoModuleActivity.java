/*
 * Shows an ad's web page through a KWebHelper. onCreate reads an AdMediaItem extra and loads its
 * ad URL straight away when it has one. Otherwise it asks NetworkClient for the post info by post
 * id and type, then loads the URL from that response. The two static start methods build the
 * launching intent. Lifecycle and back events are passed to the helper, which getWebDelegate
 * creates lazily on first use.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltezo.baselibs.core.KWebHelper;
import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KResponseUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.model.PostInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;

/**
 * 广告网页
 *
 */
public class AdPostInfoModuleActivity extends KBaseActivity {
    /**
     * 广告
     */
    public static final String AD = "ad";
    /**
     * Created on first call to getWebDelegate; every use goes through that getter, so it is never
     * read while null.
     */
    private KWebHelper mWebDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set through the web helper rather than by the activity itself, and
        // the toolbar is set up once that layout is in place.
        getWebDelegate().setContentView(this, R.layout.teltezo_mm_layout_ad);
        initToolBar();
        AdMediaItem ad = (AdMediaItem) getIntent().getSerializableExtra(AD);
        // A missing extra (for example, an intent built without AD) shows a toast and closes the
        // screen; the return keeps ad from being used.
        if (ad == null) {
            KUIUtils.showToast(getActivity(), "参数错误！");
            finish();
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so the network request is made only when the
        // item carries no usable URL.
        if (!TextUtils.isEmpty(ad.getAd_url())) {
            getWebDelegate().load(ad.getAd_url());
        } else {
            Query query = new Query(ad.getPost_id(), ad.getPost_type());
            NetworkClient.get().getPostInfo(Init.get().getUrl(), getActivity(), query,
                new KCallback.EmptyKCallback<PostInfoResponseParameters>() {
                    @Override
                    public void onSuccess(PostInfoResponseParameters info) {
                        // A post with no ad URL closes the activity after a toast instead of
                        // leaving an empty page.
                        if (TextUtils.isEmpty(info.getAd_url())) {
                            KUIUtils.showToast(getActivity(), "没有广告链接！");
                            getActivity().finish();
                            return;
                        }
                        getWebDelegate().load(info.getAd_url());
                    }

                    @Override
                    public void onError(KSystemException e) {
                        // Failures are reported through KResponseUtils and the activity is closed.
                        KResponseUtils.onError(getActivity(), TAG, e);
                        finish();
                    }
                });
        }

    }

    /**
     * An id of 0 is treated as "no post", and nothing is started. The new item gets only a post id
     * and a type.
     */
    public static void start(Context context,int id,String type) {
        if(id!=0){
            AdMediaItem ad = new AdMediaItem();
            ad.setPost_id(id);
            ad.setPost_type(type);
            Intent intent = new Intent(context, AdPostInfoModuleActivity.class);
            intent.putExtra(AdPostInfoModuleActivity.AD, ad);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The item is passed as given, so one with a non-empty ad URL skips the network request in
     * onCreate. A null item ends in the toast-and-finish branch.
     */
    public static void start(Context context,AdMediaItem ad) {
        Intent intent = new Intent(context, AdPostInfoModuleActivity.class);
        intent.putExtra(AdPostInfoModuleActivity.AD, ad);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onPause() {
        getWebDelegate().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        getWebDelegate().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        getWebDelegate().onDestroy();
        super.onDestroy();
    }

    /**
     * The toolbar's back action is routed to onBackPressed, so both paths share the web helper's
     * handling.
     */
    @Override
    protected void back() {
        onBackPressed();
    }

    /**
     * super.onBackPressed is not called here; what back does is left wholly to
     * KWebHelper.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        getWebDelegate().onBackPressed(this);
    }

    public final KWebHelper getWebDelegate() {
        if (mWebDelegate == null) {
            mWebDelegate = KWebHelper.with();
        }
        return mWebDelegate;
    }
}
