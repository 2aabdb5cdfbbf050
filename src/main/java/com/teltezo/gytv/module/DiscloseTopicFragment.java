/*
 * Lazily built fragment that fetches the topic list once its view exists and gives each topic its
 * own tab page. Control runs from onCreateViewLazy to loadTopic to the network callback. The
 * progress view shows before the request and hides after it. On success the topics become tabs
 * whose pages are DiscloseListFragment instances, and on error ResponseUtils handles the failure.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.gytv.R;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.teltezo.newmediabaselibs.module.model.TopicRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

/**
 * 爆料：按专题分页，每个专题一页爆料列表
 */
public class DiscloseTopicFragment extends LazyFragment {

    KTabPagerHelper mTabPagerHelper;
    KProgressHelper mProgressHelper;

    /**
     * The context is not used, and no arguments are set because the bundle is null.
     */
    public static Fragment newInstance(Context context) {
        return newInstance(new DiscloseTopicFragment(), null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_disclose_topic);
        mProgressHelper = KProgressHelper.with(getContentView());
        // Both helpers must exist before loadTopic, because the request callbacks use them.
        mTabPagerHelper = KTabPagerHelper.with().init(getContentView());
        loadTopic();
    }

    private void loadTopic() {
        NetworkClient.get().getTopicList(ExConstant.MURL, this, new TopicRequestParameters().setType(1).setQuery_all(0).setOnly_publish(0), new KCallback.EmptyKCallback<BaseResponseParameters<Topic>>() {
            @Override
            public void onPreExecute() {
                mProgressHelper.VISIBLE();
            }

            @Override
            public void onPostExecute() {
                mProgressHelper.GONE();
            }

            @Override
            public void onSuccess(BaseResponseParameters<Topic> items) {
                // Each setTabs call adds one entry: the topic's name as the title and the Topic as
                // the object. A null item list leaves the KTab with nothing added.
                KTab tab = new KTab();
                if (items.getItems() != null) {
                    for (Topic topic : items.getItems()) {
                        tab.setTabs(topic.getName(), topic);
                    }
                }
                // Uses the child fragment manager because the pages are nested inside this
                // fragment.
                mTabPagerHelper.setAdapter(getChildFragmentManager(), getActivity(), tab.getTabs(),
                        new KTabPagerHelper.TabPagerOperation() {
                            @Override
                            public Fragment getItem(KTab tab, int position) {
                                // Each page gets the Topic that was stored as that tab's object.
                                return DiscloseListFragment.newInstance(getActivity(), (Topic) tab.getObject());
                            }
                        });
            }

            @Override
            public void onError(KSystemException ex) {
                // TAG comes from a base class.
                ResponseUtils.onError(getActivity(), TAG, ex);
            }
        });
    }
}
