/*
 * Plays either a radio channel's live stream or one recorded or downloaded programme in an
 * embedded audio player, and switches between a detail screen and a programme-list screen held as
 * two children of one layout. initData reads whichever of four intent extras is present and,
 * directly or after loading today's schedule, sends an in-app broadcast that this activity's own
 * receiver handles to pick the playing item, set busi_type and busi_id, refresh the UI and point
 * the player at a stream, a programme URL or a local file. Today's schedule comes from the local
 * database or from a background fetch whose result the handler stores. Two Timers refresh the time
 * labels every second and re-check the current live programme every minute. onPause hands playback
 * to the application's mini player, and onResume stops it again.
 */
package com.teltezo.gytv.activityex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltezo.UDroidLib;
import com.teltezo.comm.mp.KAudioViewHolder;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExBeanUtil;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExCollectionPara;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExDj;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.db.ExFavoritesDao;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.down.ExDownUtil;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.callPhone.ExCallPhoneUtil;
import com.teltezo.gytv.view.program.ExProgramUtil;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.gytv.view.timing.ExTimimgUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ExRadioMainActvity extends ExBaseActivity {
    private ExAPPlication apPlication;
    private Context context;

    private LayoutInflater inflater;
    /**
     * Inflated by initAudioPlayer, so that call must come before initRadioDetail and before any
     * initData branch that reads a view from it.
     */
    private View radioDetailView;

    private TextView tvTitle;
    private ImageView imgRight;
    private ImageView relBack;
    private TextView tvMainTitle;
    private Button btnPhone, btnLive;
    private TextView tvDj;
    private TextView tvSubTitle;
    private    View viewMainCover;
    private  TextView mp_control_time_current;//当前进度

    private TextView mp_control_time_total;//总进度

    private SeekBar mp_control_progress;

    private LinearLayout linMaster;
    private ImageView imgClock;
    private ImageView imgShare;
    private TextView tvClock;
    private ImageView imgCollect;
    private ImageView imgComment;

    private ImageView imgTiming;

    //节目列表
    private ImageView imbtnLast;//上一曲
    private ImageView imbtnNext;//下一曲
    private ImageView imbtnDownLoad;//下载
    /**
     * Set from the playing menu's pgmid whenever a menu becomes current; read by queryUserAc, the
     * collect request and the favorites delete.
     */
    private String busi_id;
    /**
     * Set to "live_video" for a channel intent, "live_audio" by setPlayMenuLiveData and "playback"
     * by the receiver branches; share and comment pass it on, and share picks play_id or channel
     * id from it.
     */
    private String busi_type;
    public static final int TIMEING = 0x01;
    public static final int MEDIA_TIME = 0X2;

    /**
     * Toggled only by btnLive, and only while ExAPPlication.boolRadioLive is true.
     */
    private boolean boolLiveOpen;//直播菜单的开关
    public ExPlayMenuDao playMenuDao;
    private ExFavoritesDao favoritesDao;
    /**
     * 网络连接失败
     */
    private static final int FAIL = 0x02;
    /**
     * 服务器连接失败
     */
    private static final int SERVER_ERR = 0x04;

    public static final int PROGRAM_LIST=0x03;
    private ExChannel channel;//初次进入时的电台
    /**
     * Filled by parseDjInfo from the current menu's presenters; tvDj opens the DJ detail screen
     * only when this holds at least one entry.
     */
    ArrayList<ExDj> DJList;

    private RelativeLayout relBackProgramView;
    private TextView tvTitleProgramView;
    private View programViewProgramView;
    private TextView tvRightProgramView;
    private LinearLayout linContentprogramView;
    private int comment_count;
    private LinearLayout mainLayout;
    /**
     * Which of these two menus counts as playing depends on ExAPPlication.boolRadioLive; the
     * previous-item button and startPlayMiniOrDestory choose between them by that flag.
     */
    private ExPlayMenu exPlayMenuLive;//直播正在播放的节目信息
    private ExPlayMenu exPlayMenuing;//回放正在播放的节目信息

    /**
     * Started once in onCreate and cancelled in onDestroy.
     */
    private Timer playTimer;//播放时间

    /**
     * Created at most once, by LiveInfoTimer, and cancelled in onDestroy.
     */
    private Timer liveTimer;//直播的轮询定时器

    private boolean boolDownload = false;
    private ExShareUtil exShareUtil;
    private ExDownUtil exDownUtil;
    private ExCallPhoneUtil callPhoneUtil;
    private ExProgramUtil programUtil;
    private Thread getProgramListThread;//获取节目列表的线程

    /**
     * Gates the programme-list button and each minute's live poll; set once today's schedule is
     * known to be in the database or a single item was passed in.
     */
    private boolean isGetDateSusse = false;//判断是否成功得到当前列表的标志


    /**
     * 播放控件Holder
     */
    private KAudioViewHolder mMPHolder = null;


    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        // The order below matters: the receiver is registered before initData so the broadcasts it
        // sends are caught, the player is created before initData calls setVideoPath, and initData
        // runs before initRadioDetail and Programinit so the channel they read is already set.
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.ex_audiomain_layout);
        // Static reference to this activity, cleared again in onDestroy.
        ExAPPlication.radioActivity=this;

        context = this;
        apPlication = (ExAPPlication) getApplication();
        inflater = LayoutInflater.from(this);
        playMenuDao = new ExPlayMenuDao(context, "radio");
        favoritesDao = new ExFavoritesDao(this);
        // Registered receivers run on the main thread, so broadcasts sent from initData during
        // onCreate are handled only after onCreate returns and every view has been found.
        registerProgramItemClickBoradcastReceiver();
        //开始播放器
        initAudioPlayer();

        initData();
        //初始化界面
        initRadioDetail();//电台详情
        Programinit();//节目列表的新布局


        // Starts with the detail view as the only child; the programme list is added beside it by
        // addView on first use.
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.removeAllViews();
        this.addView(mainLayout, radioDetailView);

        ExTimimgUtil.getExTimimgUtil().isShowed(busi_id, busi_type, context, handler);
        //事件处理
        action();

        ExTimimgUtil.getExTimimgUtil().setHandler(handler);

        // Starts the once-a-second refresh of the current and total time labels.
        changePlayTime();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in initData would still return the intent that first
        // started the activity and the new extras would be ignored.
        setIntent(intent);
        initData();
    }

    /**
     * Exactly one branch runs, checked in this order: channel, programme, play menu, download
     * model; a channel opens live playback, the others resolve their channel through queryChannl
     * and announce the item by broadcast.
     */
    private void initData() {
        Intent intent = getIntent();
        channel = (ExChannel) intent.getSerializableExtra("channel");
        ExProgram exProgram = (ExProgram) intent.getSerializableExtra("exProgram");
        ExPlayMenu exPlayMenu= (ExPlayMenu) intent.getSerializableExtra("exPlayMenu");
        ExDownModel downModel= (ExDownModel) intent.getSerializableExtra("downModel");
        // -1 means no saved playback position was passed.
        int progress = intent.getIntExtra("progress", -1);
        if (channel != null) {
            programUtil = new ExProgramUtil(context, channel, "radio");
            // On the first call from onCreate this container is still null because Programinit has
            // not run, so Programinit adds the list view; on a new intent the old channel's list
            // is replaced here.
            if (linContentprogramView != null) {
                linContentprogramView.removeAllViews();
                linContentprogramView.addView(programUtil.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            busi_type = "live_video";
            ExAPPlication.boolRadioLive = true;
            // The stream path is set only when the channel has a live HLS address.
            if(!KUtil.isEmptyString(channel.getLive_hls())){
                mMPHolder.setVideoPath(channel.getLive_hls());
            }
            // Clearing the live menu makes the next radioProgramLiveChange broadcast take the
            // receiver's branch that starts the live stream and the one-minute poll.
            if(exPlayMenuLive!=null){
                exPlayMenuLive=null;
            }
            //1,查询数据库该频道今天的节目列表
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String time = sdf.format(new Date());
            List<ExPlayMenu> exPlayMenus = playMenuDao.getExPlayMenusByDates(time, channel.getId());
            // A schedule already stored for today is announced at once; otherwise a progress
            // dialog is shown and the list is fetched on a worker thread, and the PROGRAM_LIST
            // case of the handler later stores it and makes the same announcement.
            if (exPlayMenus != null && !exPlayMenus.isEmpty()) {
                // Runs on the main thread here, so the half-second pause inside that method holds
                // up this call.
                getCurrentProgramSendBroadcast(true);
                System.out.println("今天数据库查询到");
                isGetDateSusse=true;
            } else {
                //1,取网络节目单信息列表
                System.out.println("广播详情获取数据");
                startProgressDialog();
                AsyGetProgramListData();

            }
        }else if(exProgram!=null){
            // A single programme is converted to a play menu and played as live; the receiver's
            // radioProgramAppionMent branch sets the channel stream.
            ExPlayMenu exPlayMenu1 = ExBeanUtil.ProgramToPlayMenu(exProgram);

            queryChannl(exPlayMenu1);
            ExAPPlication.boolRadioLive = true;
            isGetDateSusse=true;
            Intent it=new Intent("radioProgramAppionMent");
            it.putExtra("date", exPlayMenu1);
            sendBroadcast(it);

        }else if(exPlayMenu!=null){
            // A history item is played back; the receiver seeks to the progress extra when one is
            // present.
            Intent it=new Intent("radioProgramHistory");
            it.putExtra("date", exPlayMenu);
            if(progress!=-1){
                it.putExtra("progress", progress);
            }
            queryChannl(exPlayMenu);
            ExAPPlication.boolRadioLive = false;
            isGetDateSusse=true;
            sendBroadcast(it);

        }else if(downModel!=null){
            queryChannl(downModel.getExPlayMenu());
            ExAPPlication.boolRadioLive = false;
            isGetDateSusse=true;
            Intent it=new Intent("radioProgramDownModel");
            it.putExtra("downModel", downModel);
            sendBroadcast(it);
            // For a downloaded item the programme-list button on the detail view is hidden.
            radioDetailView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        }
    }
    /**
     * The holder is created only once; each call inflates a fresh detail view and attaches the
     * player to its container, and this method is only called from onCreate.
     */
    public void initAudioPlayer() {
        if (mMPHolder == null) {

            UDroidLib.initialize(this, "radioPlayer", false);
            if (mMPHolder != null) {
                mMPHolder.release();
            }
            mMPHolder = null;
            mMPHolder = new KAudioViewHolder();
        }
        radioDetailView = inflater.inflate(R.layout.ex_layout_radio_detail, null);
        mMPHolder.attach(radioDetailView.findViewById(R.id.mp_container), getApplication());

    }



    /**
     * Must run after initRadioDetail and Programinit, because the listeners are set on views those
     * two methods look up.
     */
    private void action() {
        relBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        relBackProgramView.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // Back on the list screen shows the detail view again and stops the mini player.
            ExRadioMainActvity.this.addView(mainLayout, radioDetailView);
            startPlayMiniOrDestory(false);
        }
        });

        //节目历史列表
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen opens only once today's schedule or the passed item is known.
                if(isGetDateSusse){
                    ExRadioMainActvity.this.addView(mainLayout, programViewProgramView);
                }else{
                    ExTools.showToast(ExRadioMainActvity.this,"亲,暂未获取当前节目数据");
                }

            }
        });
        btnPhone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                callPhoneUtil.callShow();
            }
        });
        //直播菜单的开关处理
        btnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover slides over the main title when opened and back when closed; in
                // playback mode the button does nothing.
                if(ExAPPlication.boolRadioLive) {
                    if (boolLiveOpen) {
                        btnLive.setSelected(false);
                        tvMainTitle.setVisibility(View.VISIBLE);
                        loadAnimation(R.anim.ex_slide_in_right, viewMainCover);
                        boolLiveOpen = false;
                        tvSubTitle.setVisibility(View.INVISIBLE);
                    } else {
                        btnLive.setSelected(true);
                        loadAnimation(R.anim.ex_slide_out_right, viewMainCover);
                        tvMainTitle.setVisibility(View.GONE);
                        boolLiveOpen = true;
                        tvSubTitle.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        //闹钟设置
        imgClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle pBundle = new Bundle();
                pBundle.putInt("type", 0);
                openActivity(ExAlarmListActivity.class, pBundle, 0);
            }
        });
        imgTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //定时弹出初始化
                ExTimimgUtil.getExTimimgUtil().oncreate(context, linMaster, handler, mMPHolder.mVideoView.getDuration());
            }
        });
        imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ExRadioMainActvity.this,ExCommnetActivity.class);
                // Comments refer to the application's current play menu when there is one,
                // otherwise to the channel id.
                intent.putExtra("busi_id", ExAPPlication.exPlayMenu==null?channel.getId():ExAPPlication.exPlayMenu.getBusi_id());
                intent.putExtra("busi_type",busi_type);
                intent.putExtra("comment_count",comment_count);
                startActivity(intent);
            }
        });

        imgCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addOrCancel_collection();

            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback shares the current play_id; live shares the channel id.
                if(busi_type.equals("playback")){//如果是回放，传过去的是play_id
                    if(ExAPPlication.exPlayMenu==null){
                        ExTools.showToast(ExRadioMainActvity.this,"播放列表为空");
                        return;
                    }
                    exShareUtil.setSharePragam(busi_type, ExAPPlication.exPlayMenu.getPlay_id());
                }else{
                    exShareUtil.setSharePragam(busi_type, channel.getId());
                }
                exShareUtil.ShareShow();

            }
        });
        imbtnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live mode steps back from the live menu, playback mode from the one being
                // played; the DAO returns the menu before that play time on the same channel.
                ExPlayMenu tmpExPlayMenu;
                if(ExAPPlication.boolRadioLive){
                    tmpExPlayMenu=exPlayMenuLive;
                }else{
                    tmpExPlayMenu=exPlayMenuing;
                }
                if(tmpExPlayMenu!=null){
                    ExPlayMenu playMenu = playMenuDao.getExPlayMenusByLast(tmpExPlayMenu.getPlayDate(), tmpExPlayMenu.getChnid());
                    if (playMenu != null) {
                        Intent i=new Intent("radioProgramHistory");
                        i.putExtra("date", playMenu);
                        // qiehuan true keeps the receiver from switching screens, so a skip stays
                        // on whichever view is showing.
                        i.putExtra("qiehuan",true);
                        sendBroadcast(i);
                    } else {
                        ExTools.showToast(context, "没有上一曲了");
                    }
                }
            }
        });
        imbtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only in playback, where a played menu exists; a live menu never sets
                // exPlayMenuing.
                if(exPlayMenuing!=null){
                    ExPlayMenu nextMenu = playMenuDao.getExPlayMenusByNext(exPlayMenuing.getPlayDate(), exPlayMenuing.getChnid());
                    ExPlayMenu liveExPlayMenu = playMenuDao.getCurrentExPlayMenu(ExTools.getExDate(new Date(), 0).getDate(), exPlayMenuing.getChnid());
                    if (nextMenu == null) {
                        ExTools.showToast(context, "没有下一曲了");
                    } else {
                        // If the next item is the one airing now (same play time to the
                        // millisecond), the live stream is played directly instead of a playback
                        // URL.
                        if(liveExPlayMenu!=null&&liveExPlayMenu.getPlayDate().getTime()==nextMenu.getPlayDate().getTime()){
                            ExAPPlication.boolRadioLive= true;
                            queryChannl(liveExPlayMenu);
                            exPlayMenuLive=liveExPlayMenu;
                            ExAPPlication.exPlayMenu=exPlayMenuLive;
                            programUtil.notifyDataSetChanged();
                            setPlayMenuLiveData(exPlayMenuLive);
                            mMPHolder.setVideoPath(channel.getLive_hls());
                        }else{
                            Intent i=new Intent("radioProgramHistory");
                            i.putExtra("date", nextMenu);
                            i.putExtra("qiehuan",true);
                            sendBroadcast(i);
                        }

                    }
                }

            }
        });
        imbtnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download is offered only when the menu's downable flag is the string "1".
                if(exPlayMenuing!=null&&"1".equals(exPlayMenuing.getDownable())){
                    ExDownModel downModel=new ExDownModel();
                    downModel.setExPlayMenu(exPlayMenuing);
                    exDownUtil.down(downModel);
                }else{
                    ExTools.showToast(context, "该视频不可以下载");
                }

            }
        });
        tvDj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DJList!=null&&DJList.size()>0){
                    Bundle b=new Bundle();
                    b.putSerializable("djlist", DJList);
                    openActivity(ExDJDetailActivity.class, b, 0);
                }
            }
        });
    }

    /**
     * Builds the programme-list screen and fills its container with the ExProgramUtil view,
     * reusing the instance initData may have created for a channel.
     */
    private void Programinit() {
        this.getIntent();

        //绑定播放列表Activity布局
        programViewProgramView = inflater.inflate(R.layout.ex_layout_program_activiy, null);
        relBackProgramView = (RelativeLayout) programViewProgramView.findViewById(R.id.backLayout);
        tvTitleProgramView = (TextView) programViewProgramView.findViewById(R.id.titile);
        tvRightProgramView = (TextView) programViewProgramView.findViewById(R.id.rightTV);//频道名称


        if (channel != null) {
            tvTitleProgramView.setText(channel.getName());
        }
        linContentprogramView = (LinearLayout) programViewProgramView.findViewById(R.id.linContent);
        if (programUtil == null) {
            programUtil = new ExProgramUtil(context, channel, "radio");
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linContentprogramView.addView(programUtil.getView(), params);

    }

    /**
     * Looks up every control in the detail view and creates the share, download and call helpers;
     * the channel texts set here are replaced by resetUI once a menu is chosen.
     */
    private void initRadioDetail() {
        relBack = (ImageView) radioDetailView.findViewById(R.id.btn_left);

        tvTitle = (TextView) radioDetailView.findViewById(R.id.tv_title);

        imgRight = (ImageView) radioDetailView.findViewById(R.id.tv_right);
        tvMainTitle = (TextView) radioDetailView.findViewById(R.id.tvMainTitle);
        btnPhone = (Button) radioDetailView.findViewById(R.id.btnPhone);
        tvDj = (TextView) radioDetailView.findViewById(R.id.tvDj);
        ExAPPlication.getApplication().getDjList();
        btnLive = (Button) radioDetailView.findViewById(R.id.btnLive);

        tvSubTitle = (TextView) radioDetailView.findViewById(R.id.tvSubTitle);
        // Hidden until the live menu is opened with btnLive.
        tvSubTitle.setVisibility(View.INVISIBLE);

        viewMainCover=radioDetailView.findViewById(R.id.viewMainCover);

        //播放进度
        mp_control_time_current = (TextView) radioDetailView.findViewById(R.id.mp_control_time_current);//当前进度

        mp_control_time_total = (TextView) radioDetailView.findViewById(R.id.mp_control_time_total);//总进度

        linMaster = (LinearLayout) radioDetailView.findViewById(R.id.linMaster);
        tvClock = (TextView) radioDetailView.findViewById(R.id.tvClock);
        imgShare = (ImageView) radioDetailView.findViewById(R.id.imgShare);

        imbtnLast = (ImageView) radioDetailView.findViewById(R.id.imbtnLast);

        mp_control_progress = (SeekBar)radioDetailView.findViewById(R.id.mp_control_progress);

        imbtnNext = (ImageView) radioDetailView.findViewById(R.id.mp_control_next);
        imbtnDownLoad = (ImageView) radioDetailView.findViewById(R.id.imbtnDownLoad);

        imgCollect = (ImageView) radioDetailView.findViewById(R.id.imgCollect);

        imgClock = (ImageView) radioDetailView.findViewById(R.id.imgClock);

        imgTiming = (ImageView) radioDetailView.findViewById(R.id.imgTiming);

        imgComment = (ImageView) radioDetailView.findViewById(R.id.imgComment);
        exShareUtil = new ExShareUtil(this);
        exDownUtil = new ExDownUtil(context, "radio");
        callPhoneUtil = new ExCallPhoneUtil(this);

        if (channel != null) {
            tvTitle.setText(channel.getName());
            tvMainTitle.setText(channel.getIntroduce());
            tvSubTitle.setText(channel.getIntroduce());
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        ExAPPlication.boolIsInRadioDetail=true;
        ExAPPlication.boolShowingAudioWidget = false;
        //回到本页：迷你播放器还在播就由本页接着播，再停掉迷你播放器，只留一个在播
        if (ExAPPlication.getApplication().getMiniPlayer().isPlaying()) mMPHolder.mVideoView.start();
        startPlayMiniOrDestory(false);
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onPause() {
        super.onPause();
        ExAPPlication.boolIsInRadioDetail=false;
        //离开本页：直播或节目（连同进度）交给迷你播放器接着播，本页暂停
        ExAPPlication.boolShowingAudioWidget = true;
        startPlayMiniOrDestory(true);
        // Paused only after the handover, because startPlayMiniOrDestory reads isPlaying to decide
        // whether the mini player starts paused.
        mMPHolder.mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, cancels both timers, releases the player and clears the static
        // activity reference.
        if (radioProgramItemClickBroadcastReceiver != null) {
            unregisterReceiver(radioProgramItemClickBroadcastReceiver);
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (liveTimer != null) {
            liveTimer.cancel();
        }
        if (mMPHolder != null) {
            mMPHolder.release();
        }
        if(ExAPPlication.radioActivity!=null){
            ExAPPlication.radioActivity=null;
        }
        if(getProgramListThread!=null){

            if(getProgramListThread.isAlive()){
            }
        }


    }

    /**
     * true hands the current source to the mini player: in live mode the channel stream and live
     * menu, in playback the programme URL, menu and current position; false stops the mini player.
     */
    private void startPlayMiniOrDestory(boolean isPlay) {
        if (isPlay) {
            if(ExAPPlication.boolRadioLive){
                if(channel!=null){
                    ExAPPlication.getApplication().getMiniPlayer().playUrl(channel.getLive_hls());
                }
                ExAPPlication.getApplication().getMiniPlayer().setPlayMenu(exPlayMenuLive);
                // The mini player starts paused exactly when the local player is not playing.
                ExAPPlication.getApplication().getMiniPlayer().setPause(mMPHolder.mVideoView.isPlaying() ? false : true);

            }else{
                // The position is read and passed before playUrl so playback resumes where this
                // screen left off.
                int progress = mMPHolder.getProgress();
                ExAPPlication.getApplication().getMiniPlayer().setProgress(progress);
                ExAPPlication.getApplication().getMiniPlayer().playUrl(exPlayMenuing.getUrl());
                ExAPPlication.getApplication().getMiniPlayer().setPlayMenu(exPlayMenuing);
                ExAPPlication.getApplication().getMiniPlayer().setPause(mMPHolder.mVideoView.isPlaying() ? false : true);
            }


        } else {

            ExAPPlication.getApplication().getMiniPlayer().stop();

        }


    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {

            // Child 0 is the detail view and child 1 the list; Back from a visible list returns to
            // the detail view, and anything else finishes the activity.
            if (mainLayout.getChildCount() == 2) {
                if (mainLayout.getChildAt(1).getVisibility() == View.VISIBLE) {
                    this.addView(mainLayout, radioDetailView);
                } else {
                    finish();
                }
            } else {
                finish();

            }
            return true;
        }
        // Only Back is reported as handled; other keys go to the default handling.
        return super.onKeyDown(pKeyCode, pEvent);
    }

    /**
     * 同步播放时间
     */


    public void changePlayTime() {


        playTimer = new Timer();
        // The Timer thread may not touch views, so each tick posts the update to the main-thread
        // handler; the first tick runs at once, then every 1000 ms.
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {


                        mp_control_time_current.setText(ExTools.formatDuring1(mMPHolder.mVideoView.getCurrentPosition() ));
                        mp_control_time_total.setText(ExTools.formatDuring1(mMPHolder.mVideoView.getDuration()));
                        Log.d("mp_control_time_total",ExTools.formatDuring1(mMPHolder.mVideoView.getDuration()));
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 直播的信息查询，一分钟轮询，查询出当前节目信息后发送广播更新播放列表
     */
    public void LiveInfoTimer() {
        // The null check keeps a second call from starting another timer; the first check runs at
        // once, then every 60000 ms.
        if(liveTimer==null){
            liveTimer = new Timer();
            liveTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        public void run() {
                            // No check is made before today's schedule is known.
                            if(isGetDateSusse){
                                getCurrentProgramSendBroadcast(false);
                            }

                        }
                    });
                }
            }, 0, 1000*60);
        }

    }

    /**
     * 获取当前节目页
     * @param isFindLive 是否跳到首位
     */
    private void getCurrentProgramSendBroadcast(boolean isFindLive) {
        // Looks up the menu airing now on this channel; the result may be null, and the broadcast
        // is sent anyway because the receiver checks it.
        ExPlayMenu exPlayMenu = playMenuDao.getCurrentExPlayMenu(ExTools.getExDate(new Date(), 0).getDate(), channel.getId());

        // Without an onClick extra the receiver treats this as a periodic update and changes the
        // live item only when its time differs.
        Intent intent = new Intent("radioProgramLiveChange");
        intent.putExtra("date", exPlayMenu);
        sendBroadcast(intent);//发送广播改变正在直播节目item

        //此处延时再让列表跳到正在播放的附近

        try {
            // Pauses the calling thread for half a second before the list is asked to scroll.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Copied to a final local so the anonymous Runnable can read it.
        final boolean finalIsFindLive = isFindLive;
        handler.post(new Runnable() {
            public void run() {
                if(finalIsFindLive){
                    // The list scrolls to the live item only when asked; the minute poll passes
                    // false so the user's scroll position is left alone.
                    programUtil.findLive();
                }

            }
        });
    }

    /**
     * Looks the view up by id in the activity's whole content view and enables or disables it.
     */
    public void setFuncBtnStatus(int viewId, boolean isEnable) {
        if (isEnable) {
            this.findViewById(viewId).setEnabled(true);
        } else {
            this.findViewById(viewId).setEnabled(false);
        }
    }

    /**
     * 点击收藏或取消收藏时的操作,联网设置收藏信息
     */
    private void addOrCancel_collection() {
        // Collecting is refused in live mode; in playback the current selection of imgCollect
        // decides between cancel and add.
        if(ExAPPlication.boolRadioLive){
            ExTools.showToast(this, "亲,直播时不可以收藏");
            return;
        }
        if (imgCollect.isSelected()) {//取消收藏
            // Both paths require a download URL; the icon and the local favorites table change at
            // once, before the server replies, and the handler later confirms the icon.
            if (ExTools.isNotNull(exPlayMenuing.getDownurl())) {
                imgCollect.setSelected(false);
                ExCollectionPara collectionPara = new ExCollectionPara();
                collectionPara.setAction("cancel");
                collectionPara.setBusi_id(busi_id);
                collectionPara.setBusi_type(busi_type);
                setCollect(collectionPara);
                favoritesDao.deleteExPlayMenuById(busi_id, busi_type, channel.getId());
            }
        } else {//添加收藏

            if (ExTools.isNotNull(exPlayMenuing.getDownurl())) {
                imgCollect.setSelected(true);
                ExCollectionPara collectionPara = new ExCollectionPara();
                collectionPara.setAction("add");
                collectionPara.setBusi_id(busi_id);
                collectionPara.setBusi_type(busi_type);
                setCollect(collectionPara);
                exPlayMenuing.setType("radio");
                favoritesDao.addExPlayMenu(exPlayMenuing);//添加到数据库
            } else {
                ExTools.showToast(ExRadioMainActvity.this, "该节目暂时不能收藏");
            }

        }

    }

    /**
     * 设置是否收藏
     *
     * @param collectionPara
     */

    private void setCollect(final ExCollectionPara collectionPara) {

        // Runs on the async pool; err_code "0" posts 729 with true for add or false for cancel,
        // any other code posts the server's err_msg under 1459, and JSON errors are only printed.
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                String ret = ExWebUtil.getInstance().setCollect(collectionPara);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {//0，表示成功
                        Message msg = new Message();
                        msg.what = 729;
                        if ("add".equals(collectionPara.getAction())) {
                            msg.obj = true;
                        } else if ("cancel".equals(collectionPara.getAction())) {
                            msg.obj = false;
                        }
                        handler.sendMessage(msg);
                    } else {
                        String err_msg = jsonObject.getString("err_msg");
                        Message msg = new Message();
                        msg.what = 1459;
                        msg.obj = err_msg;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Fetches the comment count and favored flag for the current busi_type and busi_id, so callers
     * must set those first; a non-numeric value throws inside the try and is only printed.
     */
    private void queryUserAc() {

        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                String ret = ExWebUtil.getInstance().queryUserAc(busi_type, busi_id);
                try {

                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {//0，表示成功
                        String comment_count = jsonObject.getString("comment_count");
                        String favored = jsonObject.getString("favored");
                        Message msg = new Message();
                        msg.what = 5837;
                        // Both values travel as arguments: comment count in arg1, favored flag in
                        // arg2, where 1 means collected.
                        msg.arg1 = Integer.valueOf(comment_count);
                        msg.arg2 = Integer.valueOf(favored);
                        handler.sendMessage(msg);
                    } else {
                        String err_msg = jsonObject.getString("err_msg");
                        Message msg = new Message();
                        msg.what = 2918;
                        msg.obj = err_msg;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so every case here runs on the
     * main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including FAIL and SERVER_ERR from the list fetch, which
            // have no case of their own.
            stopProgressDialog();
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    String result = (String) msg.obj;
                    if (result != null && result.equals("")) {

                    }

                    break;
                case 729:
                    // Unboxes the flag that setCollect set from the action: true after add, false
                    // after cancel.
                    boolean b = (boolean) msg.obj;
                    if (b) {
                        imgCollect.setSelected(true);
                        ExTools.showToast(ExRadioMainActvity.this, "收藏成功");
                    } else {
                        imgCollect.setSelected(false);
                        ExTools.showToast(ExRadioMainActvity.this, "取消收藏成功");
                    }
                    break;
                case 5837:
                    // Kept for the comment screen, which receives it as comment_count.
                    comment_count = msg.arg1;
                    int favored = msg.arg2;

                    if (favored == 1) {
                        imgCollect.setSelected(true);
                    } else {
                        imgCollect.setSelected(false);
                    }

                    break;

                case 2918:
                    String errmsg = (String) msg.obj;
                    ExTools.showToast(ExRadioMainActvity.this, errmsg);
                    break;

                case TIMEING:
                    try {

                        // The text comes from ExTimimgUtil, which was given this handler in
                        // onCreate.
                        String time = (String) msg.obj;

                        tvClock.setText(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case PROGRAM_LIST:
                    ArrayList<ExPlayMenu> exPlayMenus = (ArrayList<ExPlayMenu>) msg.obj;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String time = sdf.format(ExTools.getExDate(new Date(), 0).getDate());
                    // Today's rows are checked again so a list fetched while rows were already
                    // stored is not inserted twice.
                    List<ExPlayMenu> todaylist = playMenuDao.getExPlayMenusByDates(time, channel.getId());

                    if (todaylist.isEmpty()) {
                        playMenuDao.addExPlayMenuList(exPlayMenus);
                    }

                    // Announces the current programme and scrolls the list to it, then marks the
                    // schedule as loaded.
                    getCurrentProgramSendBroadcast(true);
                    isGetDateSusse=true;
                    System.out.println("广播详情获取数据成功");

                    break;
                default:
                    break;
            }


        }
    };

    /**
     * 播放正在直播的节目切换
     */
    private BroadcastReceiver radioProgramItemClickBroadcastReceiver = new BroadcastReceiver() {
        // Handles five actions sent from this activity and the list; each one sets which menu
        // plays, the busi identifiers, the UI and the player path, and most then show the detail
        // view.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("radioProgramHistory")) {
                exPlayMenuing = (ExPlayMenu) intent.getExtras().getSerializable("date");
                if(exPlayMenuing!=null){
                    ExAPPlication.exPlayMenu= exPlayMenuing;
                    programUtil.notifyDataSetChanged();
                    busi_type = "playback";
                    exPlayMenuing.setBusi_type(busi_type);
                    // busi_id is taken from the menu's pgmid for every kind of menu in this class.
                    exPlayMenuing.setBusi_id(exPlayMenuing.getPgmid());
                    busi_id = exPlayMenuing.getBusi_id();

                    ExAPPlication.boolRadioLive = false;

                    resetUI(exPlayMenuing.getChnName(), exPlayMenuing.getName(), exPlayMenuing.getDownable().equals("1") ? true : false);
                    //[1,2,3]
                    String djId = exPlayMenuing.getPresenters();
                    DJList = parseDjInfo(djId);
                    setDjName();
                    // -1 means no seek; otherwise the player seeks right after the new path is
                    // set.
                    int pro = intent.getIntExtra("progress",-1);

                    mMPHolder.setVideoPath(exPlayMenuing.getUrl());
                    if(pro!=-1){
                        mMPHolder.mVideoView.seekTo(pro);
                    }
                    boolean qiehuan = intent.getExtras().getBoolean("qiehuan", false);
                    // A skip from the previous or next button sets qiehuan and stays on the
                    // current screen; a pick from the list switches to the detail view.
                    if(!qiehuan){
                        addView(mainLayout, radioDetailView);
                    }


                }

            }else if (action.equals("radioProgramDownModel")) {
                ExDownModel downModel= (ExDownModel) intent.getSerializableExtra("downModel");

                if(downModel!=null){
                    /**
                     * 显示核实界面
                     * 1/修改UI
                     * 2/处理数据
                     */
                    exPlayMenuing=downModel.getExPlayMenu();
                    ExAPPlication.exPlayMenu= exPlayMenuing;
                    programUtil.notifyDataSetChanged();
                    busi_type = "playback";
                    exPlayMenuing.setBusi_type(busi_type);
                    exPlayMenuing.setBusi_id(exPlayMenuing.getPgmid());
                    busi_id = exPlayMenuing.getBusi_id();
                    //设置节目名称
                    resetUI(downModel.getExPlayMenu().getChnName(),downModel.getExPlayMenu().getName(), "1".equals(downModel.getExPlayMenu().getDownable()));
                    ExAPPlication.boolRadioLive = false;
                    //[1,2,3]
                    String djId = exPlayMenuing.getPresenters();
                    DJList = parseDjInfo(djId);
                    setDjName();
                    // A downloaded item plays from its local file rather than a URL.
                    mMPHolder.setVideoPath(downModel.getLocalPath());

                    addView(mainLayout, radioDetailView);

                }

            } else if (action.equals("radioProgramAppionMent")) {

                // A single programme is played live on the channel found for it.
                exPlayMenuLive = (ExPlayMenu) intent.getExtras().getSerializable("date");

                if (exPlayMenuLive != null) {
                    ExAPPlication.exPlayMenu=exPlayMenuLive;
                    programUtil.notifyDataSetChanged();
                    queryChannl(exPlayMenuLive);
                    setPlayMenuLiveData(exPlayMenuLive);
                    mMPHolder.setVideoPath(channel.getLive_hls());
                    ExAPPlication.boolRadioLive= true;
                }
                addView(mainLayout, radioDetailView);


            } else if ("radioProgramLiveChange".equals(action)) {
                // onClick true means the user picked the live item; absent or false means a
                // periodic update from getCurrentProgramSendBroadcast.
                boolean isOnclick = intent.getExtras().getBoolean("onClick", false);
                if(isOnclick==true){//如果点击了直播
                    exPlayMenuLive = (ExPlayMenu) intent.getExtras().getSerializable("date");
                    if(exPlayMenuLive!=null){
                        ExAPPlication.exPlayMenu=exPlayMenuLive;
                        programUtil.notifyDataSetChanged();
                        ExAPPlication.boolRadioLive=true;
                        setPlayMenuLiveData(exPlayMenuLive);
                        mMPHolder.setVideoPath(channel.getLive_hls());
                    }
                    addView(mainLayout, radioDetailView);
                }else{
                    if(exPlayMenuLive!=null){
                        ExPlayMenu menu = (ExPlayMenu) intent.getExtras().getSerializable("date");
                        // The UI is refreshed only when the airing item has changed, so a minute's
                        // poll with the same programme does nothing; while playing back, the live
                        // menu is updated but the screen is not.
                        if(menu!=null&&!exPlayMenuLive.getTime().equals(menu.getTime())){
                            exPlayMenuLive= menu;
                            ExAPPlication.exPlayMenu= exPlayMenuLive;
                            programUtil.notifyDataSetChanged();
                            if(ExAPPlication.boolRadioLive){
                                setPlayMenuLiveData(exPlayMenuLive);
                            }

                        }
                    }else{
                        // The first live item known: starts the channel stream and the one-minute
                        // poll.
                        exPlayMenuLive = (ExPlayMenu) intent.getExtras().getSerializable("date");
                        if (exPlayMenuLive != null) {
                            ExAPPlication.exPlayMenu=exPlayMenuLive;
                            programUtil.notifyDataSetChanged();
                            ExAPPlication.boolRadioLive= true;
                            setPlayMenuLiveData(exPlayMenuLive);
                            mMPHolder.setVideoPath(channel.getLive_hls());
                            LiveInfoTimer();
                        }
                    }

                }

            }else if ("radioProgramCurrentHistory".equals(action)) {
                exPlayMenuing= (ExPlayMenu) intent.getExtras().getSerializable("date");
                if(exPlayMenuing!=null){
                    ExAPPlication.exPlayMenu=exPlayMenuing;
                    programUtil.notifyDataSetChanged();
                    busi_type = "playback";
                    exPlayMenuing.setBusi_type(busi_type);
                    exPlayMenuing.setBusi_id(exPlayMenuing.getPgmid());
                    busi_id = exPlayMenuing.getBusi_id();
                    ExAPPlication.boolRadioLive = false;
                    // The download button is always enabled for this action.
                    resetUI(exPlayMenuing.getChnName(), exPlayMenuing.getName(), true);
                    mMPHolder.setVideoPath(exPlayMenuing.getUrl());
                }
                addView(mainLayout, radioDetailView);
            }


        }
    };

    public void AsyGetProgramListData() {
        // Runs the network fetch off the main thread; every outcome reaches the handler, which
        // dismisses the progress dialog.
        getProgramListThread = new Thread(new Runnable() {
            public void run() {
                // Obtained from the handler so sendToTarget delivers it there.
                Message msg = handler.obtainMessage();
                try {
                    // The request uses a dashed date, unlike the eight-digit key used for the
                    // database.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String result = ExWebUtil.getInstance().getPlayList( channel.getId(),sdf.format(new Date()));
                    if (result == null || result.equals("")) {

                        // An empty or null response and a null parse result are both reported as
                        // FAIL.
                        handler.sendEmptyMessage(FAIL);
                        return;
                    }
                    ExDate date=new ExDate();
                    date.setDate(new Date());
                    ArrayList<ExPlayMenu> reslist = ExDataParse.instance(context).pasePlayList(result,
                           date,channel,60000L);
                    if (reslist == null) {
                        handler.sendEmptyMessage(FAIL);
                        return;
                    }else{
                        msg.what = PROGRAM_LIST;
                        msg.obj = reslist;
                        msg.sendToTarget();
                    }



                } catch (ExMyException e) {
                    // The exception's message travels with SERVER_ERR.
                    msg.what = SERVER_ERR;
                    msg.obj = e.getMessage();
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
        getProgramListThread.start();
    }

    /**
     * Joins the DJ names with a trailing space each, so "A" and "B" give "A B "; the label changes
     * only when ExTools.isNotNull accepts the joined text.
     */
    public void setDjName() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < DJList.size(); i++) {
            sb.append(DJList.get(i).getName()).append(" ");
        }
        if(ExTools.isNotNull(sb.toString())){
            tvDj.setText(sb.toString());
        }

    }

    /**
     * Splits the presenter ids on commas and keeps each application DJ whose uid equals one of
     * them; "1,3" keeps DJs 1 and 3 in the application list's order, "3,3" adds DJ 3 twice, and
     * "1, 3" matches only 1 because the space stays.
     */
    public ArrayList<ExDj> parseDjInfo(String djId) {
        String[] str = djId.split(",");
        ArrayList<ExDj> djlist = ExAPPlication.getApplication().getDjList();
        ArrayList<ExDj> list = new ArrayList<ExDj>();

        for (int i = 0; i < djlist.size(); i++) {
            for (int j = 0; j < str.length; j++) {
                if (djlist.get(i).getUid().equals(str[j])) {
                    list.add(djlist.get(i));

                }
            }

        }
        return list;

    }

    /**
     *
     * @param channelName 频道名字
     * @param promName 节目名字
     * @param bdownload 是否可下载
     */
    public void resetUI(String channelName, String promName, boolean bdownload) {

        //如果是直播，上一曲可以看，下一曲不可以看
        if(ExAPPlication.boolRadioLive){

            imbtnLast.setEnabled(true);
            imbtnNext.setEnabled(false);
        }else{
            //如果是直播之外的，一律隐藏电话和直播按钮
            imbtnLast.setEnabled(true);
            imbtnNext.setEnabled(true);
            // Nothing in this class makes the phone and live buttons visible again once playback
            // has hidden them.
            btnPhone.setVisibility(View.GONE);
            btnLive.setVisibility(View.GONE);
        }
        boolDownload = bdownload;
        if (boolDownload) {
            imbtnDownLoad.setEnabled(true);
        } else {
            imbtnDownLoad.setEnabled(false);
        }

        tvTitle.setText(channelName);

        tvMainTitle.setText(promName);
        tvSubTitle.setText(promName);

        // Resets the progress bar and then refreshes the comment count and collect state for the
        // new busi identifiers.
        mp_control_progress.setProgress(0);//进度条
        queryUserAc();

    }

    /**
     * One child: a different child, compared by view id, is added and the first child is hidden.
     * Two children: the child passed is shown and the other is hidden. Both inflated roots
     * must have different ids, or the second view is never added.
     */
    private void addView(ViewGroup content, View child) {
        if (content.getChildCount() == 0) {
            content.addView(child);
        } else if (content.getChildCount() == 1) {
            if (content.getChildAt(0).getId() != child.getId()) {
                content.getChildAt(0).setVisibility(View.GONE);
                content.addView(child);
            }
        } else if (content.getChildCount() == 2) {
            // Here children are compared by reference, not by id: the one passed is shown and the
            // other hidden.
            if (content.getChildAt(0) == child) {
                content.getChildAt(0).setVisibility(View.VISIBLE);
                content.getChildAt(1).setVisibility(View.GONE);
            } else {
                content.getChildAt(1).setVisibility(View.VISIBLE);
                content.getChildAt(0).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注册正在直播节目点击广播
     */
    public void registerProgramItemClickBoradcastReceiver() {
        // Every action sent by this class and its list must be listed here, or its broadcast is
        // never delivered.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("radioProgramHistory");
        myIntentFilter.addAction("radioProgramAppionMent");
        myIntentFilter.addAction("radioProgramDownModel");
        myIntentFilter.addAction("radioProgramLiveChange");
        myIntentFilter.addAction("radioProgramCurrentHistory");
        // From API 33 on, a runtime receiver needs an export flag; these broadcasts are only sent
        // within this app, so below it the app's signature permission keeps other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(radioProgramItemClickBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(radioProgramItemClickBroadcastReceiver, myIntentFilter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    /**
     * Marks the menu as live audio, copies pgmid into busi_id, refreshes the UI with download
     * disabled and reloads the DJ names.
     */
    private void setPlayMenuLiveData(ExPlayMenu exPlayMenu) {
        busi_type = "live_audio";
        exPlayMenu.setBusi_type(busi_type);
        exPlayMenu.setBusi_id(exPlayMenu.getPgmid());
        busi_id = exPlayMenu.getBusi_id();
        //设置节目名称
        resetUI(exPlayMenu.getChnName(),exPlayMenu.getName(), false);
        //[1,2,3]
        String djId = exPlayMenu.getPresenters();
        DJList = parseDjInfo(djId);
        setDjName();
    }

    /**
     * 查询频道
     * @param exPlayMenu
     */
    private void queryChannl(ExPlayMenu exPlayMenu) {
        // Searches the stored channels for the menu's chnid; when none matches, channel keeps its
        // previous value.
        List<ExChannel> channels = ExChannelDao.getInstance(this).getChannels();
        for (ExChannel exChannel : channels) {
            if (exChannel.getId().equals(exPlayMenu.getChnid())) {
               channel=exChannel;
                break;
            }
        }
    }
}
