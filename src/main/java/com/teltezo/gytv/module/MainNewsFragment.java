/*
 * Shows the news home as a pager of tabs built from home items fetched over the network, and keeps
 * the user's tab choice for each area in a local database table. onCreateViewLazy gets the DAO and
 * the progress and pager helpers, builds an adapter whose callback turns each tab's HomeItem into
 * a child fragment, then starts the fetch. netMainHomeItems fills mALLTabs with every eligible
 * item and builds the selected tabs from the stored rows, or from the default items when none are
 * stored. It writes the selection back through updateMainNewsDB, and setTab then pushes it into
 * the pager. The tab picker returns its choice through onActivityResult, and an area event
 * triggers a new fetch.
 */
package com.teltezo.gytv.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.teltezo.baselibs.adapter.KTabPagerAdapter;
import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.db.TVSQLiteOpenHelper;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.model.MainNewsTab;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.HomeItem;
import com.teltezo.newmediabaselibs.module.model.OperationType;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MainNewsFragment extends LazyFragment {

    public static MainNewsFragment newInstance() {
        return new MainNewsFragment();
    }

    @Bind(R.id.tv_main_news_select_tab)
    ImageButton mSelectTab;
    KTabPagerHelper mTabPagerHelper;
    KTabPagerAdapter mTabPagerAdapter;

    KProgressHelper mProgressHelper;
    /**所有的Tabs*/
    KTab mALLTabs = new KTab();

    /**
     * Stays null if the DAO lookup in onCreateViewLazy throws SQLException, which is only logged.
     */
    Dao<MainNewsTab,Long> mMainNewsDao;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.module_layout_main_news);
        ButterKnife.bind(this, getContentView());
        try {
            mMainNewsDao = TVSQLiteOpenHelper.getDBDao(getApplicationContext(), MainNewsTab.class);
        } catch (SQLException e) {
            Log.w(TAG,e);
        }
        mProgressHelper = KProgressHelper.with(getContentView());
        mTabPagerHelper = KTabPagerHelper.with().init(getContentView());

        // The adapter starts with a null list, so the pager has no pages until netMainHomeItems
        // succeeds and calls setTab.
        mTabPagerAdapter = new KTabPagerAdapter(getChildFragmentManager(), getActivity(), null, new KTabPagerHelper.TabPagerOperation() {
            @Override
            public Fragment getItem(KTab tabs, int position) {
                // Picks the page type from the item's module type: break news gets
                // DiscloseTopicFragment, and olink, link and ilink get a MainWebFragment loading
                // the item content as a URL. Anything else looks up a column template keyed by the
                // item content, and falls back to the item's own column when the entry is missing,
                // has an empty tpl key or has id 0. A KSystemException shows a toast and yields an
                // empty Fragment, so the pager still gets a page at that position.
                Fragment fragment;
                try {
                    HomeItem item = (HomeItem) tabs.getObject();
                if(OperationType.BREAK_NEWS.equals(OperationType.find(item.getModule_type()))){
                    fragment = DiscloseTopicFragment.newInstance(getActivity());
                }else if(item.getModule_type().equals("olink") || item.getModule_type().equals("link") || item.getModule_type().equals("ilink")){
                    fragment = MainWebFragment.newInstance(item.getContent());
                }else{
                    Column column = ExAPPlication.getColumnsTplMap().get(item.getContent());
                    if (column == null || TextUtils.isEmpty(column.getTpl_key()) || column.getId() == 0) {
                        column = item.getColumn();
                    }
                    fragment = ExURLJump.getInstance().columnModelTypeFragment(getActivity(), column);
                }
                } catch (KSystemException e) {
                    Log.e(TAG,"",e);
                    KUIUtils.showToast(getActivity(),e.getMessage());
                    fragment = new Fragment();
                }
                return fragment;
            }
        });
        //加载网络数据
        netMainHomeItems();
    }

    @Override
    protected void onFragmentStartLazy() {
        // Registering sticky means an AreaEvent posted while this fragment was stopped is still
        // delivered on restart, because onFragmentStopLazy unregisters.
        EventBus.getDefault().post(new KTabPagerHelper.TabPagerUpdateEvent("MainNews"));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        super.onFragmentStartLazy();
    }


    @Override
    protected void onFragmentStopLazy() {
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }
    Area mCurArea;
    /**
     * Fetches again only if no load has succeeded yet or the application's current area code
     * differs from the one saved in mCurArea. For example, if the last load used code A and the
     * current area is still A, the event is ignored.
     */
    public void onEventMainThread(MainActivity.AreaEvent event){
        if(mCurArea == null || !mCurArea.getArea_code().equals(ExAPPlication.getApplication().getCurArea().getArea_code())){
            netMainHomeItems();//区域或更改
        }
    }

    /**
     * Replaces the adapter's list with the tab's children, then hands the adapter back to the
     * pager helper so the pager rebuilds its pages.
     */
    private void setTab(KTab tab){
        mTabPagerAdapter.update(tab.getTabs());
        mTabPagerHelper.setOriginalAdapter(mTabPagerAdapter);
    }

    @OnClick(R.id.tv_main_news_select_tab)
    void selectTab() {
        // Gives the picker both the tabs currently shown and the full set in mALLTabs.
        SelectTabActivity.start(this,new KTab(mTabPagerAdapter.getList()),mALLTabs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Names are compared position by position, so order matters: shown [A,B] against returned
        // [B,A] counts as a change, and so does any difference in size. Only a change rewrites the
        // database rows and rebuilds the pager.
        if (Activity.RESULT_OK == resultCode && SelectTabActivity.SELECT_TAB_RESULT == requestCode) {
            KTab tab = (KTab) data.getSerializableExtra(SelectTabActivity.SELECT_TAB_PARAMETER_KEY);
            boolean left = false;//true 表示标签有变化
            if(mTabPagerAdapter.getList().size() == tab.getTabs().size()){
                for(int i=0;i<tab.getTabs().size();i++){
                    KTab left_tab = mTabPagerAdapter.getList().get(i);
                    KTab right_tab = tab.getTabs().get(i);
                    if(!left_tab.getName().equals(right_tab.getName())){
                        left = true;
                    }
                }
            }else{
                left = true;
            }
            if(left){
                updateMainNewsDB(tab);
                setTab(tab);
            }

        }
        // Called whatever the request code, so file choosers opened by web pages inside the child
        // fragments also get their result.
        KWebViewLayout.onFileChooserResult(requestCode, resultCode, data);
    }

    /**
     * Only items whose module type is one of these four enter mALLTabs, the set the picker offers.
     */
    String[] module_types = new String[]{"news","break_news","ilink","olink"};
    private void netMainHomeItems(){
        NetworkClient.get().getHomeItem(ExConstant.MURL, this, new KCallback.EmptyKCallback<List<HomeItem>>() {
            @Override
            public void onPreExecute() {
                // The tab button's parent stays hidden while the request runs, so the picker can't
                // open on a stale tab list.
                mProgressHelper.VISIBLE();
                KUIUtils.viewInVisible((View) mSelectTab.getParent());
            }

            @Override
            public void onPostExecute() {
                mProgressHelper.GONE();
                // mSelectTab is checked because ButterKnife.unbind in onDestroyViewLazy clears it
                // if the view is gone before the request ends.
                if(mSelectTab != null){
                    KUIUtils.viewVisible((View) mSelectTab.getParent());
                }
            }

            @Override
            public void onSuccess(List<HomeItem> homeItems) {
                try {
                    Area area = ExAPPlication.getApplication().getCurArea().copy();//放内存中
                    // mCurArea records the area this load used, and onEventMainThread compares its
                    // code with the application's current area.
                    mCurArea = area;
                    if(mALLTabs.getTabs() != null){
                        // Cleared first so that repeated loads don't pile up tabs from earlier
                        // responses.
                        mALLTabs.getTabs().clear();
                    }
                    /**所有的Tab*/
                    for(HomeItem item:homeItems){
                        String module_type = item.getModule_type();
                        if(module_type.equals(module_types[0]) || module_type.equals(module_types[1])
                                || module_type.equals(module_types[2]) || module_type.equals(module_types[3])){
                            item.setAreaCode(area.getArea_code());
                            mALLTabs.setTabs(item.getTitle(), item);
                        }
                    }

                    KTab select_tabs = new KTab();
                    // Stored rows are the user's saved selection for this area code.
                    List<MainNewsTab> MainNewsTabs = mMainNewsDao.queryForEq("area_code",area.getArea_code());
                    // With no stored rows, every item with isDefault 1 is selected and saved. The
                    // null check skips saving when no default item was added.
                    if(KValidateUtils.isItemEmpty(MainNewsTabs)){
                        for(HomeItem item:homeItems){
                            if(item.getIsDefault() == 1) {
                                select_tabs.setTabs(item.getTitle(),item);
                            }
                        }
                        if(select_tabs.getTabs() != null){
                            updateMainNewsDB(select_tabs);
                        }
                    }else{
                        // Default items whose code is not among the stored rows are appended in
                        // memory, and isinsert marks that the table must be rewritten.
                        boolean isinsert = false;
                        for(HomeItem item:homeItems){
                            if(item.getIsDefault() == 1) {//从后台获取原始的积累值
                                boolean isEach = false;
                                for(MainNewsTab mainNewsTab:MainNewsTabs){
                                    if(mainNewsTab.getCode().equals(item.getCode())){
                                        isEach = true;
                                    }
                                }
                                if(!isEach){
                                    isinsert = true;
                                    MainNewsTabs.add(new MainNewsTab(item));//表示后台中有相应的数据
                                }
                            }
                        }

                        // Tabs follow the stored row order, and each row is matched to a fetched
                        // item by code, so codes the server no longer returns drop out. For
                        // example, stored [c2,c1] with fetched defaults c1 and c3 gives
                        // [c2,c1,c3], or [c1,c3] if c2 is not fetched.
                        for(MainNewsTab mainNewsTab:MainNewsTabs){
                            for(HomeItem item:homeItems){
                                if(mainNewsTab.getCode().equals(item.getCode())){
                                    select_tabs.setTabs(item.getTitle(),item);
                                }
                            }
                        }
                        // Rows are rewritten only when a default was appended, so stored codes
                        // that were dropped stay in the table otherwise.
                        if(isinsert){
                            updateMainNewsDB(select_tabs);
                        }
                    }
                    setTab(select_tabs);
                } catch (SQLException e) {
                    // On a database error the pager keeps its previous tabs.
                    Log.w(TAG, e);
                }
            }

            @Override
            public void onError(KSystemException e) {
                ResponseUtils.onError(getApplicationContext(),TAG,e);//抛异常显示整个异常
            }
        });
    }

    /**
     * Deletes every row for the application's current area code and inserts one row per child tab.
     * Both steps run in one ORMLite transaction, so a failure rolls back the delete too, and the
     * SQLException is only logged.
     */
    private void updateMainNewsDB(final KTab tab){
        try {
            TransactionManager.callInTransaction(mMainNewsDao.getConnectionSource(),new Callable<Void>(){
                @Override
                public Void call() throws Exception {
                    //删除相应区域的标识
                    DeleteBuilder<MainNewsTab, Long> deleteBuilder = mMainNewsDao.deleteBuilder();
                    deleteBuilder.where().eq("area_code", ExAPPlication.getApplication().getCurArea().getArea_code());
                    deleteBuilder.delete();
                    //重新插入该区域
                    for(KTab k:tab.getTabs()){
                        mMainNewsDao.create(new MainNewsTab(k));
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
    }


    @Override
    protected void onDestroyViewLazy() {
        // Unbinding clears the ButterKnife-bound fields, which is why onPostExecute checks
        // mSelectTab for null.
        ButterKnife.unbind(this);
        super.onDestroyViewLazy();
    }
}
