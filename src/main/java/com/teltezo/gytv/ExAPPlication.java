/*
 * Sets up the app's libraries once per process and then holds global state that other screens
 * reach through static fields and getters. onCreate first stores this instance and the application
 * context. It then initializes the base libraries, the image loader, the push handlers and the
 * module-fragment mapping, builds the default area and the two players, and starts the gytv
 * center. Last, it starts a background load of the presenter list. Download bookkeeping lives in
 * three maps owned by this object, so it outlives any single activity within the process.
 */
package com.teltezo.gytv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teltezo.UDroidLib;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.gytv.bean.ExDj;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExVersion;
import com.teltezo.gytv.down.ExDownloader;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.module.ColumnInfoModuleFragment;
import com.teltezo.gytv.module.ColumnOnlyListModuleFragment;
import com.teltezo.gytv.module.MediaInfoModuleFragment;
import com.teltezo.gytv.module.MediaInfoOnlyModuleFragment;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.service.KUmengMessageHandler;
import com.teltezo.gytv.service.KUmengNotificationClickHandler;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.view.audiowidget.ExNoticeMediaPlayer;
import com.teltezo.gytv.view.audiowidget.MiniPlayer;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.ui.OperationCenter;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用：启动时初始化各个库，保存全局播放、下载、地区等状态
 */
public class ExAPPlication extends Application {

    /**
     * Set in onCreate, so getApplication returns null until the platform has created the
     * application object.
     */
    private static ExAPPlication application;
    public static Context mContext;

    /** 当前播放的节目 */
    public static ExPlayMenu exPlayMenu;
    /**
     * Shared flags and activity references that other screens write and read; this class only
     * stores them and never changes them itself.
     */
    public static boolean boolRadioLive;
    public static boolean boolShowingAudioWidget;
    public static boolean boolIsInRadioDetail;
    public static Activity radioActivity;
    public static Activity tvActivity;

    /**
     * Static and final, so one map instance serves every caller; getColumnsTplMap hands out this
     * map itself, and callers fill and read it directly.
     */
    private static final Map<String, Column> columnsTplMap = new HashMap<String, Column>();
    /**
     * Static but created in onCreate, so getNoticeMediaPlayer returns null if called before the
     * application has been created.
     */
    private static ExNoticeMediaPlayer noticeMediaPlayer;

    private MiniPlayer miniPlayer;
    private Area curArea;
    /**
     * Starts empty and is replaced as a whole by the background load, so readers see an empty list
     * until that task finishes or if it fails.
     */
    private ArrayList<ExDj> djList = new ArrayList<ExDj>();
    private ExVersion exVersion;
    private boolean versionChange;
    /**
     * Downloaders, their progress bars and their states are kept in separate maps with String
     * keys; a caller that adds to one is responsible for the matching entries in the others.
     */
    private final Map<String, ExDownloader> downloaders = new HashMap<String, ExDownloader>();
    private final Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
    private final Map<String, Integer> down_state = new HashMap<String, Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library is initialized, so anything reached from the calls below
        // that uses getApplication() or mContext already finds them set.
        application = this;
        mContext = getApplicationContext();

        UDroidLib.initialize(this, "gytv", false);
        Init.get().init(this, getPackageName(), false, null);
        // Runs after init on the same Init singleton, passing the app key and server address from
        // the app's constants.
        Init.get().setConfig(ExWebUtil.APPKEY, ExConstant.IP);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new KUmengMessageHandler());
        pushAgent.setNotificationClickHandler(new KUmengNotificationClickHandler());

        OperationCenter.get().setTypeFragmentListener(new OperationCenter.ModuleTypeFragmentListener() {
            @Override
            public Fragment moduleTypeFragment(Context context, Fragment fragment, Column column) throws KSystemException {
                // A null tpl_key matches none of the equals checks below, because each check
                // compares a literal against the key, so the library's own fragment is returned.
                String tplKey = column.getTpl_key();
                // Example: tpl_key "tpl_column_abc" yields a ColumnOnlyListModuleFragment, while
                // an unknown key such as "tpl_other" falls through and returns the fragment the
                // library passed in.
                if ("tpl_content_only".equals(tplKey)) {
                    return MediaInfoModuleFragment.newInstance(context, column);
                } else if ("tpl_column_unit".equals(tplKey)) {
                    return ColumnInfoModuleFragment.newInstance(context, column);
                } else if ("tpl_content_tv_list".equals(tplKey)) {
                    return MediaInfoOnlyModuleFragment.newInstance(context, column);
                } else if ("tpl_column_abc".equals(tplKey)) {
                    return ColumnOnlyListModuleFragment.newInstance(context, column);
                }
                return fragment;
            }
        });

        // The built-in area starts as the current area, marked with area_default 1.
        curArea = new Area();
        curArea.setArea_name(ExConstant.AREA_NAME);
        curArea.setArea_code(ExConstant.AREA_CODE);
        curArea.setArea_default(1);

        miniPlayer = new MiniPlayer(this);
        noticeMediaPlayer = new ExNoticeMediaPlayer(this);

        // The Handler is bound to the main looper, so work posted through it runs on the UI thread
        // whatever thread posts it.
        GytvCenter.initialize(this, new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
            }
        });
        // Called last, so the other setup above has already run before the network request is
        // queued.
        loadDjList();
    }

    /** 主播列表：电台页和主播详情页读取 */
    private void loadDjList() {
        // Runs on the shared async pool, not on the main thread. A null or empty response leaves
        // the current list untouched. Any exception, whether from the request or from parsing, is
        // printed and swallowed, so the list keeps its previous value.
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ExWebUtil.getInstance().getDjList();
                    if (result != null && !result.equals("")) {
                        // Replaces the list reference instead of adding to it, so a list a caller
                        // obtained earlier from getDjList is not updated.
                        setDjList(ExDataParse.instance(mContext).paseDjList(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static ExAPPlication getApplication() {
        return application;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /** 栏目编码 → 栏目（含模板 tpl_key） */
    public static Map<String, Column> getColumnsTplMap() {
        return columnsTplMap;
    }

    public static ExNoticeMediaPlayer getNoticeMediaPlayer() {
        return noticeMediaPlayer;
    }

    public MiniPlayer getMiniPlayer() {
        return miniPlayer;
    }

    public Area getCurArea() {
        return curArea;
    }

    /** 本地表按用户区分：已登录用户的 id，未登录为 "0" */
    public LocalUser getUser_2() {
        // Builds a new LocalUser on each call, so the id reflects the login state at the moment of
        // the call, not at startup.
        return new LocalUser(String.valueOf(GytvCenter.me().uid));
    }

    /**
     * Immutable holder for the user id string; its constructor is package-private, so only code in
     * this package can create one.
     */
    public static class LocalUser {
        private final String user_id;

        LocalUser(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_id() {
            return user_id;
        }
    }

    public ArrayList<ExDj> getDjList() {
        return djList;
    }

    public void setDjList(ArrayList<ExDj> djList) {
        this.djList = djList;
    }

    public ExVersion getExVersion() {
        return exVersion;
    }

    public void setExVersion(ExVersion exVersion) {
        this.exVersion = exVersion;
    }

    public void setVersionChange(boolean versionChange) {
        this.versionChange = versionChange;
    }

    public Map<String, ExDownloader> getDownloaders() {
        return downloaders;
    }

    public Map<String, ProgressBar> getProgressBars() {
        return progressBars;
    }

    public Map<String, Integer> getDown_state() {
        return down_state;
    }
}
