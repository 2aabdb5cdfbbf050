/*
 * Shows an image-and-text article in a web view run by WebModuleHelper, with like and share
 * buttons on the toolbar. The item id and URL come from intent extras, or from a
 * NetworkClient.getPostInfo lookup when the screen is opened with a "Pull_Msg" push message.
 * Either way, initData loads the URL, wires the buttons and starts IsLikedTask to set the like
 * button's first state. Lifecycle calls, back presses and activity results are passed on to the
 * helper.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.model.PullMsg;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.model.PostInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.WebModuleHelper;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

/**
 * 图文文章
 */

public class ImageArticleModelActivity extends BaseActivity {
    protected final String TAG = ImageArticleModelActivity.class.getSimpleName();
    private WebModuleHelper mWebModuleHelper;
    private ExShareUtil mShareUtil;
    private String item_url;
    /**
     * -1 when the "item_id" extra is absent.
     */
    private int item_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebModuleHelper = WebModuleHelper.with();
        mWebModuleHelper.initView(this);
        initToolBar();
        setToolBarActionButtonVisible2();
        mWebModuleHelper.setUser(true);

        PullMsg msg = (PullMsg) getIntent().getSerializableExtra("Pull_Msg");
        // With no push message, the id and URL are taken directly from the extras.
        if (msg == null) {
            item_id = getIntent().getIntExtra("item_id", -1);
            item_url = getIntent().getStringExtra("item_url");
            initData();
        } else {
            //推送消息
            Query query = new Query(msg.getId(), msg.getType());
            NetworkClient.get().getPostInfo(ExConstant.MURL, getActivity(), query, new KCallback.EmptyKCallback<PostInfoResponseParameters>() {
                @Override
                public void onSuccess(PostInfoResponseParameters response) {
                    if (response == null) {
                        // A null response goes through onError, so it is handled the same way as a
                        // failed request.
                        onError(new KSystemException("list is null"));
                    } else {
                        item_id = response.getPost_id();
                        item_url = response.getUrl();
                        initData();
                    }
                }

                @Override
                public void onError(KSystemException e) {
                    ResponseUtils.onError(getActivity(), TAG, e);
                    // The screen closes because there is no URL to load.
                    finish();
                }
            });
        }
    }


    private void initData() {
        mShareUtil = new ExShareUtil(getActivity());
        mWebModuleHelper.load(item_url);
        getToolBarUtils().setLike(getActivity(), new KCallback.EmptyKCallback<KToggleImageButton>() {
            @Override
            public void onSuccess(final KToggleImageButton button) {
                // Read before the request, so the toast and the "post" like call use the state the
                // user just toggled to.
                final boolean isChecked = button.isChecked();
                ExWebUtil.getInstance().like(getActivity(), item_id, "post", isChecked, new KCallback.EmptyKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        KUIUtils.showToast(getActivity(), isChecked ? "点赞成功" : "清除点赞成功");
                    }

                    @Override
                    public void onError(KSystemException e) {
                        // On failure, the button's selected state is cleared.
                        button.setSelected(false);
                        if (e != null) {
                            ResponseUtils.onError(getActivity(), TAG, e);
                        }
                    }
                });
            }
        });
        getToolBarUtils().setShare(getActivity(), new KCallback.EmptyKCallback<View>() {
            @Override
            public void onSuccess(View view) {
                // The share parameters are set when share is tapped, using the item_id held at
                // that moment.
                mShareUtil.setSharePragam("post", item_id);
                mShareUtil.ShareShow();
            }
        });

        // THREAD_POOL_EXECUTOR lets the check run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new IsLikedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{item_id});
    }
    /**
     * 查看是否已经赞过
     */
    private class IsLikedTask extends AsyncTask<Integer, Integer, GytvPortalRsp> {
        @Override
        protected GytvPortalRsp doInBackground(Integer... params) {
            GytvPortalRsp rsp = GyPortalUser.is_liked(params[0], "post");
            return rsp;
        }

        @Override
        protected void onPostExecute(GytvPortalRsp result) {

            if (result.error_code == 0) {
                // A nonzero liked value marks the like button as selected.
                getToolbarLike().setSelected(result.liked != 0);
            }
        }
    }



    /**
     * 解决backpressed  等
     */

    @Override
    protected void onResume() {
        // The helper is told before the superclass in each lifecycle callback.
        mWebModuleHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebModuleHelper.onPause();
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        mWebModuleHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        mWebModuleHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        mWebModuleHelper.onStart();
        super.onStart();
    }

    @Override
    protected void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is handed to the helper, which receives this activity.
        mWebModuleHelper.onBackPressed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mShareUtil is still null until initData runs, for example while a push lookup is
        // pending.
        if (mShareUtil != null) {
            mShareUtil.onActivityResult(requestCode, resultCode, data);
        }

        mWebModuleHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
