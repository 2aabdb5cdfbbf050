/*
 * Main screen: a bottom CommonTabLayout whose four entries each own a fragment shown in a
 * ViewPager. Tab clicks move the pager and page swipes move the tab. A top SegmentTabLayout is
 * driven by KTabPagerHelper.TabPagerUpdateEvent from the EventBus: a KTab payload swaps the logo
 * for the top tabs and then fills or selects them, and picking a top tab posts a new event
 * carrying that title. Creation also binds the views, starts push registration and checks for an
 * app update. Destruction cancels that request and releases shared player state, and back presses
 * pass through an optional campaign listener before the double-tap exit.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.teltezo.baselibs.adapter.KBaseListAdapter;
import com.teltezo.baselibs.core.KAppUpdateHelper;
import com.teltezo.baselibs.core.KBaseListViewHolder;
import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.adapter.MainTabPagerAdapter;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.model.NewOperationType;
import com.teltezo.gytv.model.TabEntity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExPreferencesUtils;
import com.teltezo.newmediabaselibs.module.model.Version;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity implements CampaignModuleFragment.ICampaignModuleFragmentListener {

    /**
     * Kept so onDestroy can release it; null unless a newer version was found.
     */
    private KAppUpdateHelper mAppUpdateHelper;
    DialogPlus mDialogPlus;
    @Bind(R.id.tv_main_tab_layout)
    CommonTabLayout tabLayout;
    @Bind(R.id.tv_main_tab_view_pager)
    ViewPager mMainViewPager;
    @Bind(R.id.tv_main_top_tab_layout)
    SegmentTabLayout mTopTabLayout;
    @Bind(R.id.tv_main_logo)
    ImageView mLogo;
    @Bind(R.id.teltezo_toolbar_right)
    View userButton;
    KProgressHelper mProgressHelper;
    /**
     * Titles and the two icon arrays are parallel: index i gives tab i its title, selected icon
     * and normal icon, in the order initView adds the tabs.
     */
    private String[] mTitles = {"资讯", "广视", "活动", "云电视"};
    private int[] mIconUnselectIds = {
            R.drawable.tv_icon_main_tab_news_normal, R.drawable.tv_icon_main_video,
            R.drawable.tv_icon_main_tab_campaign_normal, R.drawable.tv_icon_main_cloudtv};
    private int[] mIconSelectIds = {
            R.drawable.tv_icon_main_tab_news_selected, R.drawable.tv_icon_main_video_selected,
            R.drawable.tv_icon_main_tab_campaign_selected, R.drawable.tv_icon_main_cloudtv_selected};

    /**
     * Entry order fixes both the bottom tab positions and the ViewPager page positions, which lets
     * the two listeners pass positions straight across.
     */
    private List<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Collects request subscriptions so onDestroy can cancel any that are still running.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_main);

        // Must come after setContentView and before any bound view field is used below.
        ButterKnife.bind(this);
        // App 进度条
        mProgressHelper = KProgressHelper.with(this);

        initUmeng();
        mTopTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Posts a KTab built from the selected title and null to every TabPagerUpdateEvent
                // subscriber.
                EventBus.getDefault().post(new KTabPagerHelper.TabPagerUpdateEvent(new KTab(mTopTabLayout.getTabData(position), null)));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // The update check starts before the tabs are built; its subscription is kept for
        // cancellation in onDestroy.
        compositeSubscription.add(getVersion());
        initView();
        // 首次启动app
        ExPreferencesUtils.putBoolean(this, ExPreferencesUtils.IS_FIRST, false);

        // 隐藏进度条
        KUIUtils.viewGone((View) mProgressHelper.getProgressBar().getParent());
        // 隐藏全局的 progressbar
        mProgressHelper.GONE();
    }

    @OnClick(R.id.teltezo_toolbar_right)
    void userMain() {
        KUIUtils.startActivity(this, UserMainActivity.class);
    }

    private void initView() {
        mTabEntities.add(new TabEntity(mTitles[0], mIconSelectIds[0], mIconUnselectIds[0], MainNewsFragment.newInstance()));

        // The second tab's fragment receives a KTab holding two sub-tabs, each tagged with a
        // NewOperationType.
        KTab tab1 = new KTab();
        tab1.setTabs("直播", NewOperationType.LIVE);
        tab1.setTabs("点播", NewOperationType.VOD);
        mTabEntities.add(new TabEntity(mTitles[1], mIconSelectIds[1], mIconUnselectIds[1], TabPagerFragment.newInstance(tab1)));
        String url = ExConstant.IP+"/newui2/gy.html#/huodong?area&hidehead&hidefoot&";
        // The campaign tab's fragment receives only this page URL, built on ExConstant.IP.
        mTabEntities.add(new TabEntity(mTitles[2], mIconSelectIds[2], mIconUnselectIds[2], CampaignModuleFragment.newInstance(url)));
        mTabEntities.add(new TabEntity(mTitles[3], mIconSelectIds[3], mIconUnselectIds[3], CloudTVModelFragment.newInstance()));

        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mMainViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // ViewPager keeps this many pages alive on each side of the current one. With four pages
        // the farthest is three away, so no tab fragment is torn down when switching.
        mMainViewPager.setOffscreenPageLimit(4);
        mMainViewPager.setAdapter(new MainTabPagerAdapter(getSupportFragmentManager(), getActivity(), mTabEntities));
        // Keeps the bottom tab in step when the user swipes between pages.
        mMainViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
    }

    /**
     * Fetches version info from ExConstant.MURL using the shared OkHttp client. When
     * KUtils.detectedNewVersion accepts the returned build number, the update dialog is shown.
     * Failures only go to ResponseUtils, so the app carries on with no prompt.
     */
    private Subscription getVersion() {
        return NetworkClient.get().getUpdate(KOkHttpUtils.getSingleOkHttpClient(),
                ExConstant.MURL,
                getActivity(),
                new KCallback.EmptyKCallback<Version>() {
                    @Override
                    public void onSuccess(Version version) {
                        boolean isHaveVersion = KUtils.detectedNewVersion(getActivity(), version.getBuild_number());
                        if (isHaveVersion) {
                            initDeleteDialog(version);
                        }
                    }

                    @Override
                    public void onError(KSystemException e) {
                        ResponseUtils.onError(getActivity(), TAG, e);
                    }
                });
    }

    /**
     * Sets up the update dialog with the release notes, the download path, the APK MIME type and
     * the file name gytv.apk.
     */
    private void initDeleteDialog(Version version) {
        mAppUpdateHelper = KAppUpdateHelper.with(getActivity());
        mAppUpdateHelper.setMimeType("application/vnd.android.package-archive");
        mAppUpdateHelper.showUpdateDialog(version.getRelease_note(),
                version.getPath(),
                "gytv.apk");
    }

    /**
     * Stores the listener that onBackPressed consults; until this is called it stays null.
     */
    @Override
    public void setListener(CampaignModuleFragment.ICampaignModuleFragmentListener listener) {
        this.mCampaignModulelistener = listener;
    }

    CampaignModuleFragment.ICampaignModuleFragmentListener mCampaignModulelistener;

    /**
     * This activity's own implementation of the listener interface always answers true.
     */
    @Override
    public boolean backPressed() {
        return true;
    }

    /**
     * With no listener, back goes straight to the double-tap exit. With one, the exit runs only
     * when its backPressed() returns true; on false this method does nothing more.
     */
    @Override
    public void onBackPressed() {
        if (mCampaignModulelistener == null) {
            // 双击退出 APP
            KUtils.doubleExitActivity(this);
        } else if (mCampaignModulelistener.backPressed()) {
            KUtils.doubleExitActivity(this);
        }
    }

    @Override
    protected void onPause() {
        // Umeng analytics is told about the pause and, in onResume, the resume, each before the
        // superclass call.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onBaseStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onBaseStop();
        super.onStop();
    }

    /**
     * A KTab with no sub-tabs selects the first existing top tab whose title equals its name, and
     * leaves the selection unchanged if none matches. A KTab with sub-tabs replaces the top titles
     * with their names and selects the event's position; for example, sub-tabs named 直播 and 点播
     * give two titles, and position 1 selects 点播. Any other payload hides the top tabs and shows
     * the logo again.
     */
    public void onEventMainThread(KTabPagerHelper.TabPagerUpdateEvent event) {
        if (event.getObject() instanceof KTab) {
            KUIUtils.viewGone(mLogo);
            KUIUtils.viewVisible(mTopTabLayout);
            KTab tab = (KTab) event.getObject();
            if (KValidateUtils.isItemEmpty(tab.getTabs())) {
                for (int i = 0; i < mTopTabLayout.getTabCount(); i++) {
                    String tabData = mTopTabLayout.getTabData(i);
                    if (tabData.equals(tab.getName())) {
                        mTopTabLayout.setCurrentTab(i);
                        return;
                    }
                }
            } else {
                final String[] strings = new String[tab.getTabs().size()];
                for (int i = 0; i < tab.getTabs().size(); i++) {
                    strings[i] = tab.getTabs().get(i).getName();
                }
                mTopTabLayout.setTabData(strings);
                mTopTabLayout.setCurrentTab(event.getPosition());
            }
        } else {
            KUIUtils.viewGone(mTopTabLayout);
            KUIUtils.viewVisible(mLogo);
        }
    }

    private void initUmeng() {
        // 注册推送服务
        PushAgent.getInstance(this).enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(String deviceToken) {
                ExWebUtil.getInstance().appInit(getActivity(), deviceToken, new KCallback.LogEmptyKCallback(TAG));
            }
        });

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        // Only present if an update dialog was created.
        if (mAppUpdateHelper != null) {
            mAppUpdateHelper.destroy();
        }
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        // Application-wide state, namely the mini player and the static activity and menu
        // references, is torn down whenever this activity is destroyed.
        ExAPPlication.getApplication().getMiniPlayer().destory();
        ExAPPlication.tvActivity = null;
        ExAPPlication.radioActivity = null;
        ExAPPlication.exPlayMenu = null;
        KUIUtils.cancelToast();
        // Unbinding clears the bound view fields, so it comes after every step that might use
        // them.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * List adapter for area choices; the row whose Area equals the application's current area is
     * drawn in red and every other row in black.
     */
    public class DialogDistrictAdapter extends KBaseListAdapter<Area> {
        public DialogDistrictAdapter(Context mContext, List<Area> mList) {
            super(mContext, mList);
        }

        @Override
        public View getItemView(Area item, int position, View convertView, ViewGroup parent) {
            DialogDistrictViewHolder holder;
            // Only fresh rows inflate and tag a holder; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = inflate(R.layout.module_layout_main_district_list_item, parent, false);
                holder = (DialogDistrictViewHolder) new DialogDistrictViewHolder(convertView).setTag();
            } else {
                holder = (DialogDistrictViewHolder) DialogDistrictViewHolder.getTag(convertView);
            }

            // The label is read by position from the adapter's list, while the highlight compares
            // the item argument with the current area using equals.
            final String district = getList().get(position).getArea_name();
            holder.init(district);
            if (ExAPPlication.getApplication().getCurArea().equals(item))
                holder.setFocus(true);
            else
                holder.setFocus(false);
            return convertView;
        }

        public class DialogDistrictViewHolder extends KBaseListViewHolder {
            TextView name;

            public DialogDistrictViewHolder(View itemView) {
                super(itemView);
                name = (TextView) findViewById(R.id.tv_main_district_select_item);
            }

            public void init(String district) {
                name.setText(district);
            }

            public void setFocus(boolean isFocused) {
                if (isFocused) {
                    name.setTextColor(Color.RED);
                } else {
                    name.setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Non-static inner class, so an instance can only be created through a MainActivity instance.
     * LiveChannelFragment reacts to its arrival but reads the area from the application, not from
     * this event.
     */
    public class AreaEvent {
        Area area;

        public AreaEvent(Area area) {
            this.area = area;
        }

        public Area getArea() {
            return area;
        }

        public void setArea(Area area) {
            this.area = area;
        }
    }
}
