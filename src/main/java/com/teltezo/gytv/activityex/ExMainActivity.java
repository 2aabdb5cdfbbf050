/*
 * Drives the home screen: a swipeable top-line media pager with dot indicators, a scrolling
 * emergency marquee, two headline links and a grid of home entries, filled from local DAOs and
 * network calls. Background work runs two ways. AsyncTask subclasses update the shared lists
 * directly in onPostExecute, while runnables on ExAsyncPool and a plain thread report back through
 * the single handler, using the what codes declared at the top and the numeric version codes.
 * onCreate must run init before action and the loads, because init assigns context, the grid and
 * its adapter, which later steps use. It also purges old program and play-menu rows and registers
 * for push; when online it auto-logs in, fetches home content and checks for a newer build,
 * offered through a download dialog.
 */
package com.teltezo.gytv.activityex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.teltezo.UDroidLib;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KRecycleBin;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.UserMainActivity;
import com.teltezo.gytv.adapter.ExHomeAdapter;
import com.teltezo.gytv.bean.ExDj;
import com.teltezo.gytv.bean.ExHomeItem;
import com.teltezo.gytv.bean.ExHomeItemBanner;
import com.teltezo.gytv.bean.ExVersion;
import com.teltezo.gytv.control.MeidaItemViewHolder;
import com.teltezo.gytv.db.ExHomeBannerDao;
import com.teltezo.gytv.db.ExHomeContentDao;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.db.ExProgramDao;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaListCache;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.model.YoyoUserRsp;
import com.teltezo.gytv.module.SearchModuleActivity;
import com.teltezo.gytv.net.DownloadCompleteReceiver;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExNetwork;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.net.YoyoPortal;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExDisplayUtility;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExPreferencesUtils;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.ExNoScrollGridView;
import com.teltezo.gytv.view.ExVerticalScrollView;
import com.teltezo.gytv.view.MarqueeLayout;
import com.teltezo.gytv.view.banner.SliderTypes.ExBaseSliderView;
import com.teltezo.gytv.view.banner.SliderTypes.ExBaseSliderView.OnSliderClickListener;
import com.teltezo.gytv.view.banner.SliderTypes.ExTextSliderView;
import com.teltezo.newmediabaselibs.module.Init;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry panel and the two headline texts, and as the click
 * listener for the banner sliders it creates.
 */
public class ExMainActivity extends ExBaseActivity implements
        OnSliderClickListener,OnClickListener {
    /**
     * Message what codes posted to handler by the pool runnables; the version check uses separate
     * literal codes handled in the same switch.
     */
    private static final int RESULT_BANNER = 1;
    private static final int FAIL = 2;
    private static final int RESULT_CONTENT = 3;
    private static final int SERVER_ERR = 4;
    private static final int DJ_RESULT = 5;

    /**
     * Tag passed to the logging callback used for the push device registration.
     */
    public static String TAG = ExMainActivity.class.getSimpleName();

    /**
     * Banner entries from the last successful banner fetch; uiSetBannerResult replaces them in
     * place, and notifBanner then writes them to the banner table.
     */
    private ArrayList<ExHomeItemBanner> list_homeItemGallery = new ArrayList<ExHomeItemBanner>();
    /**
     * Home grid entries; init replaces this reference with the DAO's list before building the
     * adapter, and later updates only clear and refill it, so the adapter keeps seeing the same
     * instance.
     */
    private ArrayList<ExHomeItem> list = new ArrayList<ExHomeItem>();
    /**
     * Emergency items appended by LoadEmergencyTask, one marquee text view each.
     */
    private List<MediaItem> emergencys = new ArrayList<MediaItem>();
    /**
     * Headline items; index 0 and index 1 back the two headline texts and their clicks.
     */
    private List<MediaItem> toutiaos = new ArrayList<MediaItem>();
    /**
     * Items for the top-line pager, read by TopLineMediaAdapter for its page count and for each
     * page's content.
     */
    private List<MediaItem> mMediaItems = new ArrayList<MediaItem>();
    /**
     * Filled from DJ_RESULT and handed to the application object.
     */
    private ArrayList<ExDj> djList = new ArrayList<ExDj>();
    ExNoScrollGridView gridview;
    /**
     * Assigned inside init rather than at the start of onCreate, so code that runs before init
     * must not use it.
     */
    private Context context;
    private LinearLayout top_line_gang;
    private LinearLayout mIndicatorGroup;
    /**
     * One indicator dot per pager item, rebuilt by makeIndicators.
     */
    private List<View> mIndicators;
    private MarqueeLayout emergencyMarquee;
    private TextView emergency_text2;
    private TextView emergency_text3;
    private ImageView level1,level2;
    private LinearLayout layout_netError;
    private ExVerticalScrollView mScrollView;
    private ViewPager mMediaPager;
    private TopLineMediaAdapter mMediaAdapter;

    private ExAPPlication apPlication;
    /**
     * Update dialog built by initDeleteDialog; its buttons cancel it only while it is showing.
     */
    private Dialog dialog;
    private ExProgramDao radioProgramDao;
    private ExProgramDao tvProgramDao;
    private ExPlayMenuDao radioPlayMenuDao;
    private ExPlayMenuDao tvPlayMenuDao;
    private ExHomeAdapter adapter;
    private RelativeLayout rel_right;
    private TextView version;
    /**
     * Credentials read in autoLogin and read again by UserLoginTask when it stores a successful
     * login.
     */
    private String acct;
    private String pwd;

    private String version_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_home);

        // Enables push; once a device token is registered it is sent to the app init call, with a
        // callback that only logs.
        PushAgent.getInstance(this).enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String deviceToken) {
                ExWebUtil.getInstance().appInit(ExMainActivity.this, deviceToken, new KCallback.LogEmptyKCallback(TAG));
            }
        });

        // Reports the app start to the push agent after enabling it.
        PushAgent.getInstance(this).onAppStart();


        version=(TextView)findViewById(R.id.version);

        // Must run before UDroidLib.version_name is read for the version label.
        UDroidLib.initialize(this,"",false);

        version.setText(UDroidLib.version_name);
        
        top_line_gang = (LinearLayout)findViewById(R.id.top_line_gang);
        top_line_gang.setVisibility(View.GONE);

        mIndicatorGroup = (LinearLayout) findViewById(R.id.main_home_userguide_indicator_new);
        mIndicators = new ArrayList<View>();
        mMediaPager = (ViewPager) findViewById(R.id.media_topline_viewpager);

        // The pager reads mMediaItems, which stays empty until LoadMediaTask or setMediaItems
        // fills it.
        mMediaAdapter = new TopLineMediaAdapter(LayoutInflater.from(this));
        mMediaPager.setAdapter(mMediaAdapter);
        // Keeps the dots in step with swipes; the page position is mapped to an item index by
        // modulo.
        mMediaPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTopLineSelected(position);
            }
        });

        emergencyMarquee = (MarqueeLayout) findViewById(R.id.emergency_marquee);
        emergency_text2 = (TextView)findViewById(R.id.emergency_text2);
        emergency_text3 = (TextView)findViewById(R.id.emergency_text3);
        level1 = (ImageView)findViewById(R.id.level1);
        level2 = (ImageView)findViewById(R.id.level2);
        emergency_text2.setOnClickListener(this);
        emergency_text3.setOnClickListener(this);

        rel_right = (RelativeLayout) findViewById(R.id.rel_right);
        rel_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context field, which init assigns before any click can arrive.
                KUIUtils.showAcivity(context, UserMainActivity.class);
            }
        });
        // Application object that holds the version state and the DJ list.
        apPlication = (ExAPPlication) getApplication();
        // Separate DAOs for radio and tv, each chosen by the string passed in.
        radioPlayMenuDao = new ExPlayMenuDao(this, "radio");
        tvPlayMenuDao = new ExPlayMenuDao(this, "tv");
        radioProgramDao = new ExProgramDao(this, "radio");
        tvProgramDao = new ExProgramDao(this, "tv");
        // Purges play-menu and program rows older than the date that ExTools.getExDate derives
        // from now with an offset of -30, for both radio and tv.
        radioPlayMenuDao.deleteExPlayMenuByDate(ExTools.getExDate(new Date(), -30).getDate());
        tvPlayMenuDao.deleteExPlayMenuByDate(ExTools.getExDate(new Date(), -30).getDate());
        radioProgramDao.deleteExProgramByDate(ExTools.getExDate(new Date(), -30).getDate());
        tvProgramDao.deleteExProgramByDate(ExTools.getExDate(new Date(), -30).getDate());
        // init must come first: it assigns context, gridview and the adapter that action and later
        // callbacks rely on.
        init();
        action();
        // Offline start only shows the toast. Login and the home content fetch wait for a tap on
        // the retry panel, and the version check is not repeated there.
        if (!KNetUtil.isConnected()) {
            Toast.makeText(this, "没有网络连接，请您打开WIFI或3G设置!!!!!", Toast.LENGTH_LONG).show();
        } else {
            autoLogin();
            asyContent();
            getVersion();
        }

    }
    /**
     * Rebuilds the dot row with one 15 by 15 pixel view per item and selects the first. size must
     * be at least 1, since get(0) fails on an empty list, so callers check the item count first.
     * All dots share one LayoutParams object, so the same 6 pixel margins and centring apply to
     * each.
     */
    private void makeIndicators(int size) {
        mIndicators.clear();
        mIndicatorGroup.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_indicator_selector);
            lp.setMargins(6, 6, 6, 6);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            image.setLayoutParams(lp);
            mIndicators.add(image);
            mIndicatorGroup.addView(image);
        }
        mIndicators.get(0).setSelected(true);
    }
    /**
     * Maps a pager position to an item index and marks only that dot selected; a negative position
     * falls back to the pager's current page. With 4 items, position 6 gives 6 % 4 = 2, so the
     * third dot is selected. With fewer than two items nothing changes.
     */
    protected void onTopLineSelected(int pos) {
        if (pos < 0) {
            pos = mMediaPager.getCurrentItem();
        }
        if (mMediaItems.size() > 1) {
            pos %= mMediaItems.size();
            for (int i = 0; i < mIndicators.size(); i++) {
                if (pos >= mMediaItems.size()) {
                    pos %= mMediaItems.size();
                }
                mIndicators.get(i).setSelected(i == pos);
            }
            pos %= mMediaItems.size();
        }
    }

    /**
     * Same refresh path as LoadMediaTask's success branch, but fed from a cache object; the list
     * is cleared and refilled in place because the pager adapter reads it directly.
     */
    public void setMediaItems(MediaListCache mediaCache) {
        mMediaItems.clear();
        mMediaItems.addAll(mediaCache.mMediaList);
        mMediaAdapter.notifyDataSetChanged();
        if (mMediaItems.size() > 0) {
            // 27720 % n is 0 for every n from 1 to 12, for example 27720 % 5 = 0; makeIndicators
            // then rebuilds the dots and selects the first one itself.
            onTopLineSelected(27720);
            makeIndicators(mMediaItems.size());
        }
    }

    /**
     * Needs gridview from init. Each click passes the entry's content and title in a Bundle to
     * ExURLJump, which picks the target by the entry's module type.
     */
    private void action() {
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle b = new Bundle();
                b.putString("content", list.get(position).getContent());
                b.putString("name",list.get(position).getTitle());
                ExURLJump.getInstance().detachedModelType(list.get(position).getModule_type(), context, b);

            }
        });
    }

    private void init() {
        View searchEdit = findViewById(R.id.teltezo_mm_search_box_edit);
        View searchBtn = findViewById(R.id.teltezo_mm_search_box_btn);
        // Non-focusable, so a tap reaches the click listener instead of giving the box focus; both
        // search controls open the search screen.
        searchEdit.setFocusable(false);
       searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KUIUtils.showAcivity(ExMainActivity.this, SearchModuleActivity.class);
            }
        });
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KUIUtils.showAcivity(ExMainActivity.this, SearchModuleActivity.class);
            }
        });
        layout_netError = (LinearLayout)findViewById(R.id.layout_netError);
        mScrollView = (ExVerticalScrollView)findViewById(R.id.mScrollView);

        layout_netError.setOnClickListener(this);
        // Chooses between the retry panel and the content from the current connectivity;
        // LoadToutiaoTask shows the content again after a successful load.
        if (ExTools.Connectivity(this)){
            layout_netError.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }else{
            layout_netError.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        }
        context = this;
        // Seeds the grid from rows saved by an earlier run, so it has content before the network
        // answers.
        list = (ArrayList<ExHomeItem>) ExHomeContentDao.getInstance(context).getList();
        // Starts the three portal loads; their results arrive on the UI thread in each task's
        // onPostExecute.
        loadUIInfo();
        gridview = (ExNoScrollGridView) findViewById(R.id.mGridView);
        adapter = new ExHomeAdapter(context, list, handler);
        gridview.setAdapter(adapter);
        // list_homeItemGallery is still empty here, so no slider views are made yet.
        refreshTopView(list_homeItemGallery);
        // Records that the first launch has happened.
        ExPreferencesUtils.putBoolean(this, ExPreferencesUtils.IS_FIRST, false);
    }

    private void loadUIInfo() {
        // Each call creates fresh tasks, since an AsyncTask instance can execute only once; the
        // retry click relies on this.
        new LoadMediaTask().execute();
        new LoadEmergencyTask().execute();
        new LoadToutiaoTask().execute();
    }

    /**
     * Builds one text slider per banner with its title and thumbnail, stores the banner object
     * under the extra key and sets this activity as the slider's click listener.
     */
    public void refreshTopView(ArrayList<ExHomeItemBanner> list) {
        for (int i = 0; i < list.size(); i++) {
            ExTextSliderView textSliderView = new ExTextSliderView(context);
            textSliderView.setOnSliderClickListener(this);
            textSliderView.description(list.get(i).getTitle()).image(list.get(i).getThumb());
            textSliderView.getBundle().putSerializable("extra", list.get(i));
        }
    }

    @Override
    public void onSliderClick(ExBaseSliderView slider) {
        // Reads back the banner that refreshTopView stored under the extra key.
        ExHomeItemBanner serializable = (ExHomeItemBanner) slider.getBundle().getSerializable("extra");
    }

    /**
     * Replaces the grid entries in place, then rewrites the saved copy for the current user by
     * deleting that user's rows and inserting each new entry. Any failure, including one while
     * writing the DAO, is shown as a short toast with the exception message; the in-memory list
     * may already hold the new entries by then.
     */
    public void uiSetResult(ArrayList<ExHomeItem> res_list) {
        try {
            list.clear();
            list.addAll(res_list);
            ExHomeContentDao.getInstance(context).deleteByUserid(ExAPPlication.getApplication().getUser_2().getUser_id());
            for (int i = 0; i < res_list.size(); i++) {
                ExHomeContentDao.getInstance(context).addAndGetId(res_list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(e.getMessage());
        }
    }

    /**
     * Replaces banner entries in place; saving to the banner table happens in notifBanner.
     */
    public void uiSetBannerResult(ArrayList<ExHomeItemBanner> res_list) {
        try {
            list_homeItemGallery.clear();
            list_homeItemGallery.addAll(res_list);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(e.getMessage());
        }
    }

    /**
     * Runs after uiSetBannerResult. It rebuilds the sliders and rewrites the banner table for the
     * current user, then posts a scroll so that it runs after the pending layout pass.
     */
    private void notifBanner() {
        refreshTopView(list_homeItemGallery);
        ExHomeBannerDao.getInstance(context).deleteByUserid(ExAPPlication.getApplication().getUser_2().getUser_id());
        for (int i = 0; i < list_homeItemGallery.size(); i++) {
            ExHomeBannerDao.getInstance(context).addAndGetId(list_homeItemGallery.get(i));
        }

        handler.post(new Runnable(){
            @Override
            public void run() {
                // 50dp converted for the screen density, for example 100 pixels at density 2.0.
                int px = KDensityUtils.dp2px(ExMainActivity.this, 50f);
                mScrollView.scrollTo(0,px);
            }
        });
    }

    /**
     * Refreshes the grid from the shared list, then posts the same 50dp scroll as notifBanner.
     */
    private void notifdata() {
        adapter.notifyDataSetChanged();
        handler.post(new Runnable(){
            @Override
            public void run() {
                int px = KDensityUtils.dp2px(ExMainActivity.this, 50f);
                mScrollView.scrollTo(0,px);
            }
        });
    }

    /**
     * Fetches home content on a pool thread and reports to handler. A null or empty body sends
     * FAIL, and a parsed list goes out as RESULT_CONTENT. An ExMyException sends its message as
     * SERVER_ERR, and any other exception sends FAIL. The UI is touched only in handleMessage.
     */
    public void AsyGetContentData() {
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {

                // Obtained before the call so the result and server-error branches can fill it;
                // the FAIL paths send a separate empty message instead.
                Message msg = handler.obtainMessage();
                try {
                    String result = ExWebUtil.getInstance().getHomeContent();
                    if (result == null || result.equals("")) {
                        handler.sendEmptyMessage(FAIL);
                    } else {
                        ArrayList<ExHomeItem> res_list = ExDataParse.instance(context)
                                .homeContentList(result);
                        msg.what = RESULT_CONTENT;
                        msg.obj = res_list;
                        msg.sendToTarget();
                    }
                } catch (ExMyException e1) {
                    msg.what = SERVER_ERR;
                    msg.obj = e1.getMessage();
                    msg.sendToTarget();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
    }
    /**
     * Same flow as AsyGetContentData for the banner endpoint, reporting a parsed list as
     * RESULT_BANNER.
     */
    public void AsyGetBannerData() {
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {

                Message msg = handler.obtainMessage();
                try {
                    String result = ExWebUtil.getInstance().getHomeBanner();
                    if (result == null || result.equals("")) {
                        handler.sendEmptyMessage(FAIL);
                    } else {
                        ArrayList<ExHomeItemBanner> res_list = ExDataParse.instance(context)
                                .homeBannerList(result);
                        msg.what = RESULT_BANNER;
                        msg.obj = res_list;
                        msg.sendToTarget();
                    }
                } catch (ExMyException e1) {
                    msg.what = SERVER_ERR;
                    msg.obj = e1.getMessage();
                    msg.sendToTarget();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
    }
    /**
     * Same flow for the DJ list, reporting DJ_RESULT; the handler passes the parsed list on to the
     * application object.
     */
    public void AsyGetDjData() {
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    String result = ExWebUtil.getInstance().getDjList();
                    if (result == null || result.equals("")) {
                        handler.sendEmptyMessage(FAIL);
                    } else {
                        ArrayList<ExDj> res_list = ExDataParse.instance(context)
                                .paseDjList(result);
                        msg.what = DJ_RESULT;
                        msg.obj = res_list;
                        msg.sendToTarget();
                    }
                } catch (ExMyException e1) {
                    msg.what = SERVER_ERR;
                    msg.obj = e1.getMessage();
                    msg.sendToTarget();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * every case runs on the UI thread, where views and the shared lists are changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Applies the banners, hides the progress dialog, then persists and redraws them
                // through notifBanner.
                case RESULT_BANNER: {
                    ArrayList<ExHomeItemBanner> result = (ArrayList<ExHomeItemBanner>) msg.obj;
                    if (result != null && !result.equals("")) {
                        uiSetBannerResult(result);
                        stopProgressDialog();
                        notifBanner();
                    }
                    break;
                }
                // Shared failure path for the three pool fetches; the try keeps a failing dialog
                // dismissal or toast from escaping handleMessage.
                case FAIL: {
                    try {
                        stopProgressDialog();
                        showShortToast("获取失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case RESULT_CONTENT: {
                    // Applies content, hides the progress dialog and refreshes the grid.
                    ArrayList<ExHomeItem> result = (ArrayList<ExHomeItem>) msg.obj;
                    if (result != null && !result.equals("")) {
                        uiSetResult(result);
                        stopProgressDialog();
                        notifdata();
                    }
                    break;
                }
                // Server-side error text carried from ExMyException, shown as received.
                case SERVER_ERR: {
                    String result = (String) msg.obj;
                    ExTools.showToast(context, result);
                    break;
                }
                // Replaces the DJ list in place and shares it with the application object.
                case DJ_RESULT: {
                    ArrayList<ExDj> result = (ArrayList<ExDj>) msg.obj;
                    if (result != null && !result.equals("")) {
                        djList.clear();
                        djList.addAll(result);
                        ExAPPlication.getApplication().setDjList(djList);
                    }
                    break;
                }
                // Sent by getVersion when no newer build is detected.
                case 186: {
                    apPlication.setVersionChange(false);
                    break;
                }
                // Sent by getVersion when a newer build exists; the version data is already on the
                // application object, where the dialog reads it.
                case 746: {
                    apPlication.setVersionChange(true);
                    initDeleteDialog(ExMainActivity.this);
                    break;
                }
                // Carries err_msg from a version response whose err_code is not 0.
                case 954: {
                    String err_ms = (String) msg.obj;
                    ExTools.showToast(ExMainActivity.this, err_ms);
                    break;
                }
                default:break;
            }
        };
    };
    /**
     * Checks connectivity first; when offline it dismisses the progress dialog and shows a
     * no-network toast instead of fetching.
     */
    public void asyBanner() {
        if (ExNetwork.isConnected(this)) {
            AsyGetBannerData();
        } else {
            stopProgressDialog();
            showShortToast("没有网络");
        }
    }
    /**
     * Starts the content fetch with no connectivity check of its own; its callers in onCreate and
     * onClick check first.
     */
    public void asyContent() {
        AsyGetContentData();
    }

    /**
     * Builds the update prompt from the version that getVersion stored, showing its release note.
     * OK starts the apk download from the version path, registers DownloadCompleteReceiver for the
     * download-complete broadcast and closes the dialog; Cancel only closes it.
     */
    private void initDeleteDialog(Context context){
        final ExVersion exVersion = apPlication.getExVersion();
        View contentView = LayoutInflater.from(context).inflate(R.layout.ex_layout_version, null);
        TextView nameEdit = (TextView) contentView.findViewById(R.id.nameEdit);
        nameEdit.setText(exVersion.getRelease_note());
        TextView timeView = (TextView) contentView.findViewById(R.id.time);
        Button cancleBtn = (Button) contentView.findViewById(R.id.cancel);
        Button okBtn = (Button) contentView.findViewById(R.id.ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KNetUtil.downloadEx(ExMainActivity.this, exVersion.getPath(), "大话利州", "gytv.apk");
                DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
                registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                if(dialog !=null && dialog.isShowing()){
                    dialog.cancel();
                }
            }
        });
        cancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.cancel();
                }
            }
        });

        // The custom view is set after show so it replaces the layout that the AlertDialog
        // installs when first shown.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        ExDisplayUtility.instance().updateDisplayMetrics(this);
        // Width is the screen width minus 20dp, for example 1080 - 40 = 1040 pixels at density
        // 2.0.
        int padding = ExDisplayUtility.instance().dip2px(20);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width =display.getWidth();
        dialogWindow.setLayout(width-padding,WindowManager.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Runs the update query on a new thread and parses the JSON there. err_code "0" builds an
     * ExVersion from build_number, path, release_note and release_time, stores it, and asks
     * ExTools whether the build is newer, posting 746 or 186. Any other err_code posts err_msg as
     * 954. Network or parse exceptions are only printed, so no message is posted.
     */
    private void getVersion() {
        new Thread(new Runnable() {
            public void run() {
                String ret;
                try {
                    ret = ExWebUtil.getInstance().getUpdate();
                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {
                        int build_number = jsonObject.getInt("build_number");
                        String path = jsonObject.getString("path");
                        String release_note = jsonObject.getString("release_note");
                        String release_time = jsonObject.getString("release_time");
                        ExVersion exVersion = new ExVersion();
                        exVersion.setBuild_number(build_number);
                        exVersion.setPath(path);
                        exVersion.setRelease_note(release_note);
                        exVersion.setRelease_time(release_time);
                        // Stored before 746 is posted, so initDeleteDialog finds it when the
                        // message is handled.
                        apPlication.setExVersion(exVersion);
                        boolean isHaveVersion = ExTools.detectedNewVersion(ExMainActivity.this,build_number);
                        if(isHaveVersion){
                            handler.sendEmptyMessage(746);
                        }else{
                            handler.sendEmptyMessage(186);
                        }
                    } else {
                        // 发送通知,弹出错误信息
                        String err_msg = jsonObject.getString("err_msg");
                        Message msg = new Message();
                        msg.what = 954;
                        msg.obj = err_msg;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Opens an item through ExURLJump; the emergency marquee entries call it.
     */
    public void jump(MediaItem item) {
        ExURLJump.getInstance().detachedPostType(this, item);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_netError:
                // Retries only when connected; it repeats login, the content fetch and the three
                // portal loads, but not the version check.
                if (ExTools.Connectivity(this)) {
                    autoLogin();
                    asyContent();
                    loadUIInfo();
                    Toast.makeText(this, "加载中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.emergency_text2:
                // Each headline opens only when its item exists, so a short headline list leaves
                // that text without an action.
                if(toutiaos.size() > 0) {
                    MediaItem mediaItem = toutiaos.get(0);
                    ExURLJump.getInstance().detachedPostType(this, mediaItem);
                }
                break;
            case R.id.emergency_text3:
                if(toutiaos.size() > 1) {
                    MediaItem mediaItem = toutiaos.get(1);
                    ExURLJump.getInstance().detachedPostType(this, mediaItem);
                }
                break;
        }
    }
    /**
     * Logs in on a background thread with account, password and device id, in that order. On a
     * zero error code it marks login in the login_info preferences, stores the token in GytvCenter
     * and the Init user, and saves the credentials through storeConfig with autologin false. It
     * then fetches the profile.
     */
    private class UserLoginTask extends  AsyncTask<String, String, YoyoUserRsp>{
        @Override
        protected YoyoUserRsp doInBackground(String... params) {
            YoyoUserRsp rsp = null;
            if(params.length >= 2){
                String acct = params[0];
                String pwd = params[1];
                String devId = params[2];
                rsp = YoyoPortal.user_login(false, devId, acct, pwd);
            }

            return rsp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {
            if(result.error_code == 0){
                SharedPreferences sharedPreferences=getSharedPreferences("login_info", Context.MODE_PRIVATE);
                Editor editor=sharedPreferences.edit();
                editor.putBoolean("isLogin", true);
                // These are the activity fields set by autoLogin, not the task parameters.
                editor.putString("acct", acct);
                editor.putString("pwd", pwd);
                editor.commit();

                // 登录结果放到单例对象，可以用来统一管理用户登录信息
                GytvCenter.login(0,"", "", result.access_token,
                        "", "", "", "");
                // 保存到本地以便下次打开
                storeConfig(ExMainActivity.this, acct, pwd, false);
                // Runs after GytvCenter.login has stored the new token.
                new GetUserInfoTask().execute();
                Init.get().getUser().setLoginAccessToken(ExMainActivity.this, result.access_token);
            }

            super.onPostExecute(result);
        }
    }
    /**
     * Copies the avatar and nickname into GytvCenter.me() and the Init user when the portal call
     * succeeds; a null or failed response changes nothing.
     */
    private class GetUserInfoTask extends AsyncTask<String, String, YoyoUserRsp>{

        @Override
        protected YoyoUserRsp doInBackground(String... params) {
            return YoyoPortal.get_userinfo();
        }

        @Override
        protected void onPostExecute(YoyoUserRsp result) {
            if(result != null && result.error_code == 0){
                GytvCenter.me().avatar = result.avatar;
                GytvCenter.me().nickname = result.nickname;
                Init.get().getUser().setLoginUserInfo(getApplicationContext(),
                        result.nickname, result.avatar);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Logs in again only when the stored user has auto-login enabled and Init reports a login; the
     * account and password are kept in fields for UserLoginTask to save.
     */
    private void autoLogin(){
        boolean auto_login = com.teltezo.newmediabaselibs.module.Init.get().getUser().isAutoLogin();
        if(auto_login && com.teltezo.newmediabaselibs.module.Init.get().isLogin()){
            acct = com.teltezo.newmediabaselibs.module.Init.get().getUser().getAccount();
            pwd = com.teltezo.newmediabaselibs.module.Init.get().getUser().getPassword();
            new UserLoginTask().execute(acct, pwd, ExTools.getDeviceId(this));

        }
    }
    /**
     * Writes autologin, account and password into the login preferences with commit, which writes
     * synchronously on the calling thread.
     */
    public static void storeConfig(Context context, String account, String password, boolean autologin){
        Editor sp = context.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        sp.putBoolean("autologin", autologin);
        sp.putString("account", account);
        sp.putString("password", password);
        sp.commit();
    }

    /**
     * Dismisses the audio widget if one exists, stops the emergency marquee, destroys the
     * application's mini player and cancels any pending KUIUtils toast before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if(audioWidget != null){
            audioWidget.dismiss();
        }
        emergencyMarquee.end();

        ExAPPlication.getApplication().getMiniPlayer().destory();
        KUIUtils.cancelToast();
        super.onDestroy();
    }

    /**
     * Loads the top-line media with query_fhimages(0). On error 0 it refills mMediaItems in place,
     * refreshes the pager and rebuilds the dots, just as setMediaItems does.
     */
    private class LoadMediaTask extends AsyncTask<String, PortalMediaListRsp, PortalMediaListRsp>{
        @Override
        protected PortalMediaListRsp doInBackground(String... params) {
            PortalMediaListRsp rsp = GytvPortal.query_fhimages(0);

            return rsp;
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp result) {
            if(result.error == 0){
                mMediaItems.clear();
                mMediaItems.addAll(result.items);
                mMediaAdapter.notifyDataSetChanged();
                if (mMediaItems.size() > 0) {
                    onTopLineSelected(27720);
                    makeIndicators(mMediaItems.size());
                }
            }
        }
    }

    /**
     * Appends headline items to toutiaos. A successful load also swaps the retry panel for the
     * content view.
     */
    private class LoadToutiaoTask extends AsyncTask<String, PortalMediaListRsp, PortalMediaListRsp>{
        @Override
        protected PortalMediaListRsp doInBackground(String... params) {
            PortalMediaListRsp rsp = GytvPortal.query_toutiao();

            return rsp;
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp result) {
            if(result.error == 0){
                for (MediaItem item : result.items) {
                    toutiaos.add(item);
                }
                // Titles are set only when the list holds exactly two items; with any other count
                // the texts keep their layout defaults, while clicks still open items by index.
                if(toutiaos.size() == 2) {
                    emergency_text2.setText(toutiaos.get(0).title);
                    emergency_text3.setText(toutiaos.get(1).title);
                }
                layout_netError.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends emergency items. If any exist, it shows the marquee's parent, adds one centred white
     * text view per item that opens the item through jump, and restarts the marquee. An empty list
     * hides the parent; a failed response leaves it as it was.
     */
    private class LoadEmergencyTask extends AsyncTask<String, PortalMediaListRsp, PortalMediaListRsp>{
        @Override
        protected PortalMediaListRsp doInBackground(String... params) {
            PortalMediaListRsp rsp = GytvPortal.query_emergency();

            return rsp;
        }

        @Override
        protected void onPostExecute(PortalMediaListRsp result) {
            if (result.error == 0) {
                for (MediaItem item : result.items) {
                    emergencys.add(item);
                }
                if (emergencys.size() > 0) {
                    KUIUtils.viewVisible((View) emergencyMarquee.getParent());
                    for (final MediaItem emergency : emergencys) {
                        TextView textView = emergencyMarquee.getTextView(getApplicationContext(),
                                emergency.title, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jump(emergency);
                                    }
                                });
                        textView.setTextColor(getResources().getColor(R.color.ex_white));
                        textView.setGravity(Gravity.CENTER);
                        emergencyMarquee.addTextView(textView);
                    }
                    emergencyMarquee.updateStart();
                } else {
                    KUIUtils.viewGone((View) emergencyMarquee.getParent());
                }
            }

        }
    }
    /**
     * Pages over mMediaItems, reusing detached page views through a recycle bin; each page's click
     * opens the item under the pager's current page.
     */
    private class TopLineMediaAdapter extends PagerAdapter implements OnClickListener{
        private LayoutInflater mInflater;
        private KRecycleBin<View> mRecycled = new KRecycleBin<View>();

        public TopLineMediaAdapter(LayoutInflater inflater){
            mInflater = inflater;
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
         * refilled items show at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mMediaItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recycled view already has its click listener and holder attached, so only a newly
            // inflated view is set up.
            View view = mRecycled.pop();
            if(view == null){
                view = mInflater.inflate(R.layout.media_topline_item_ex, container, false);
                view.setOnClickListener(this);
                MeidaItemViewHolder.attach(view, null);
            }

            MeidaItemViewHolder holder = MeidaItemViewHolder.from(view, ExMainActivity.this);

            if(mMediaItems.size() > 0){
                // Position is taken modulo the item count, for example position 5 with 3 items
                // shows item 2.
                int idx = position % mMediaItems.size();
                MediaItem item = mMediaItems.get(idx);
                holder.setMediaItem(item).setTitle(item.title).setImage(item.url_thumb,
                        "", "", "",
                        0,
                        "", "");
            } else{
                // With no items the holder is cleared, so a reused view shows nothing.
                holder.setMediaItem(null).setTitle("").setImage("", "", "", "", 0, "", "");
            }

            // The page is added before it is returned because the view itself is the key that
            // isViewFromObject compares.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object != null){
                View view = (View) object;
                ((ViewPager)container).removeView(view);
                // Detached pages go back to the recycle bin for the next instantiateItem.
                mRecycled.push(view);
            }
        }

        @Override
        public void onClick(View view) {
            if(mMediaItems.size() > 0){
                // Uses the pager's current page rather than the tapped view, with the same modulo
                // mapping as instantiateItem.
                int idx = mMediaPager.getCurrentItem() % mMediaItems.size();
                MediaItem item = mMediaItems.get(idx);
                ExURLJump.getInstance().detachedPostType(ExMainActivity.this, item);
            }
        }
    }

    @Override
    protected void onPause(){
        // Analytics pause and resume are paired with the activity's own lifecycle calls.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume(){
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back press is handed to KUtils.doubleExitActivity and does not call the default
        // handling.
        KUtils.doubleExitActivity(this);
    }
}
