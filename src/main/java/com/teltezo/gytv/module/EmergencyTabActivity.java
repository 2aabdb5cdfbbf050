/*
 * Screen with one tab per child column of the column id passed in the intent, plus a leading All
 * tab, where each page is an EmergencyListFragment for its column. onCreate sets up the toolbar's
 * right button and the tab pager, then load fetches the child columns and hands the tab list to
 * KTabPagerHelper. The toolbar button follows the same cached topic flow as the list fragment:
 * loadTopic fetches the type 3 topics once, stores them in topic, and openBreak opens the create
 * screen or asks for login.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakCreateActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.teltezo.newmediabaselibs.module.model.TopicRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.List;

/**
 * 应急资讯大分类
 *
 */
public class EmergencyTabActivity extends BaseActivity {

    KTabPagerHelper mTabPagerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_emergency_tab);
        // initToolBar has to run first, since the next lines cast the toolbar's right view to
        // ImageButton for the create icon and attach its click handler.
        initToolBar();
        ((ImageButton) getToolbarRight()).setImageResource(R.drawable.new_breaks);
        getToolBarUtils().toggleVisibilityToolbarRight();
        getToolbarRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTopic();
            }
        });
        mTabPagerHelper = new KTabPagerHelper();
        mTabPagerHelper.attach(this);

        // A missing extra falls back to 0, which is then sent as the parent column id.
        int id = getIntent().getIntExtra("id", 0);
        load(id);
    }

    /**
     * Same as the fragment's openBreak, except that a toast asks the user to log in before the
     * login screen opens.
     */
    private void openBreak() {
        if (Init.get().isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("topic", topic);
            bundle.putString("title", "编辑应急信息");
            KUIUtils.showAcivity(getActivity(), BreakCreateActivity.class, bundle);
        } else {
            KUIUtils.showToast(getActivity(), "请先登录");
            UserLoginActivity.login(getActivity());
        }
    }

    KCustomProgressDialog progressDialog;
    Topic topic = new Topic();

    /**
     * A cached topic list lets later taps skip the request, while a failed request leaves it null
     * so the next tap retries; the progress dialog is made once and the user can't cancel it while
     * the request runs.
     */
    public void loadTopic() {
        if (topic.getTopics() != null) {
            openBreak();
        } else {
            if (progressDialog == null) {
                progressDialog = KCustomProgressDialog.createDialog(getActivity(), "加载应急信息中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            Query query = new Query();
            query.setArg2(0);
            query.setType("3");
            NetworkClient.get().getTopicList(ExConstant.MURL, this, new TopicRequestParameters().setType(3).setQuery_all(0).setOnly_publish(0), new KCallback.EmptyKCallback<BaseResponseParameters<Topic>>() {
                @Override
                public void onPreExecute() {
                    KUIUtils.showDialog(progressDialog);
                }

                @Override
                public void onPostExecute() {
                    KUIUtils.dismissDialog(progressDialog);
                }

                @Override
                public void onSuccess(BaseResponseParameters<Topic> items) {
                    topic.setTopics(items.getItems());
                    openBreak();
                }

                @Override
                public void onError(KSystemException ex) {
                    ResponseUtils.onError(getActivity(), TAG, ex);
                }
            });
        }
    }

    /**
     * The All tab uses a Column built from the parent id itself, so its page lists the parent
     * column, and child columns follow in the order received. Null or empty children leave only
     * the All tab; on error no adapter is set and the pager stays empty.
     */
    private void load(final int id) {
        NetworkClient.get().getChildColumn(ExConstant.MURL, this, new ColumnRequestParameters(id, ""), new KCallback.EmptyKCallback<List<Column>>() {

            @Override
            public void onSuccess(final List<Column> columns) {
                KTab tab = new KTab();

                tab.setTabs("全部", new Column(id, "", "全部"));
                if (columns != null && !columns.isEmpty()) {
                    for (Column column : columns) {
                        tab.setTabs(column.getName(), column);
                    }
                }
                mTabPagerHelper.setAdapter(getSupportFragmentManager(), getActivity(), tab.getTabs(),
                        new KTabPagerHelper.TabPagerOperation() {
                            @Override
                            public Fragment getItem(KTab tab, int position) {
                                // Each page gets a new fragment for the Column stored in its tab,
                                // which newInstance puts into the fragment's arguments.
                                return EmergencyListFragment.newInstance(getActivity(), (Column) tab.getObject());
                            }
                        });
            }

            @Override
            public void onError(KSystemException ex) {
                ResponseUtils.onError(getActivity(), TAG, ex);
            }
        });
    }

    @Override
    protected void onStart() {
        // The base hooks run before the framework's onStart and onStop.
        onBaseStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        onBaseStop();
        super.onStop();
    }

}
