/*
 * Plays one on-demand video post in an Android screen, with a comment list, sharing, and video ads
 * shown before playback, on pause and after the end. onCreate either takes a MediaItem from the
 * intent or, when a PullMsg extra is present, fetches the post and copies its id and media URL
 * into the item before calling init. init builds the player holder, the comment view and the ad
 * helper, then requests the before-play ad, which decides when the main video path is set. Player
 * state callbacks drive the pause and after-play ads. The full-screen callbacks switch the player
 * area between a 4:3 portrait box and the whole screen in landscape.
 */
package com.teltezo.gytv.activityex;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.comm.mp.KMPViewHolder;
import com.teltezo.comm.mp.KVideoView;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.model.PullMsg;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.module.WebModuleActivity;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.comment.commentUtil;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.PostInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.AdViewHelper;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

/**
 * 视频详情
 */
public class VideoDetalActivity extends BaseActivity implements View.OnClickListener, KMPViewHolder.OnFullScreenListener {
    private commentUtil commentUtil = null;
    private KMPViewHolder mMPHolder = null;
    /**
     * Starts as an empty item so the PullMsg path can fill in id and url_media on it; the other
     * path replaces it with the intent extra.
     */
    private MediaItem item = new MediaItem();
    private RelativeLayout toplayout, back, share;
    private LinearLayout line_comment;
    private ExShareUtil exShareUtil = null;
    private TextView titile;
    private KCustomProgressDialog mProgressDialog;

    private AdViewHelper mAdViewHelper;
    private Ad pauseAd;
    /**
     * Message 345 is posted by sendPauseAd to show the cached pause ad image two seconds after a
     * pause. Returning false leaves the message unconsumed, so the Handler's own handleMessage
     * also runs.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 345:
                    loadPauseAdImage(pauseAd);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Becomes true once the first pause-ad request finishes, on success or on error, and nothing
     * here sets it back. From then on, a pause only reschedules the cached pauseAd and makes no
     * new request.
     */
    private boolean isPauseAd;
    /**
     * Portrait height of the player area, kept so onExit can restore it after full screen.
     */
    private int height;
    private View videoToolbar;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pauses the application-wide mini player before this screen's own player is set up.
        ExAPPlication.getApplication().getMiniPlayer().pause();
        setContentView(R.layout.layout_video_detail);

        toplayout = (RelativeLayout) findViewById(R.id.toplayout);
        videoToolbar = findViewById(R.id.tv_video_toolbar);

        int width = ExTools.getWindowsWidth(this);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 1080 * 3 =
        // 3240, then 3240 / 4 = 810.
        height = width * 3 / 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        toplayout.setLayoutParams(layoutParams);
        titile = (TextView) findViewById(R.id.titile);

        back = (RelativeLayout) findViewById(R.id.backLayout);
        share = (RelativeLayout) findViewById(R.id.shareLayout);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        //接收本地传值
        PullMsg msg = (PullMsg) getIntent().getSerializableExtra("Pull_Msg");
        // With no PullMsg, the intent carries the full item, so init can run at once after
        // reporting the view.
        if (msg == null) {
            item = (MediaItem) getIntent().getSerializableExtra("item");
            NetworkClient.get().scanCommitReportPost(ExConstant.MURL, item.id);
            init();
        } else {
            Query query = new Query(msg.getId(), msg.getType());
            NetworkClient.get().getPostInfo(ExConstant.MURL, this, query, new KCallback.EmptyKCallback<PostInfoResponseParameters>() {

                @Override
                public void onPreExecute() {
                    mProgressDialog = KUIUtils.showProgressDialog(getActivity());
                }

                @Override
                public void onSuccess(PostInfoResponseParameters response) {
                    // A null response goes through onError, which closes the screen because there
                    // is no video to play.
                    if (response == null) {
                        onError(new KSystemException("list is null"));
                    } else {

                        item.id = response.getPost_id();
                        item.url_media = response.getFile();
                        init();
                    }
                }

                @Override
                public void onError(KSystemException e) {
                    ResponseUtils.onError(getActivity(), TAG, e);
                    finish();
                }

                @Override
                public void onPostExecute() {
                    KUIUtils.dismissProgressDialog(mProgressDialog);
                }
            });
        }

    }

    /**
     * 显示点播视频
     */
    public void init() {

        // Releasing any earlier holder lets init run again without leaving the old player
        // attached.
        if (mMPHolder != null) {
            mMPHolder.release();
        }
        mMPHolder = null;
        mMPHolder = new KMPViewHolder();
        mMPHolder.attach(findViewById(R.id.mp_container), this);
        mMPHolder.mVideoView.setVideoLayout(3, 0.0F);
        titile.setText(item.title);
        exShareUtil = new ExShareUtil(this);
        line_comment = (LinearLayout) findViewById(R.id.line_comment);


        ExCommentPara commentPara = new ExCommentPara();
        commentPara.setBusi_type("post");
        // Appending "" turns the id into the string that the comment parameters take.
        commentPara.setBusi_id(item.id + "");

        commentUtil = new commentUtil(this, line_comment);
        commentUtil.setCommentPara(commentPara);

        KUIUtils.addView(line_comment, commentUtil.getView());
        mMPHolder.setOnFullScreenListener(this);

        initAdView();

        // The main video path is set only inside this request's callbacks, so playback waits until
        // the before-play ad is resolved.
        getStartAd();

        ((KVideoView) mMPHolder.mVideoView).setPlayStateListener(new KVideoView.EmptyOnPlayStateListener() {
            @Override
            public void onStart() {
                // Any pause ad image still showing is hidden as soon as playback starts.
                mAdViewHelper.goneImageView();
            }

            @Override
            public void onPause() {
                // First pause: request the ad. Later pauses: show the cached ad again after the
                // delay. If the first request returned no ad or failed, isPauseAd is true and
                // pauseAd is null, so later pauses do nothing.
                if (isPauseAd && pauseAd != null) {
                    sendPauseAd();
                } else if (!isPauseAd) {
                    getPauseAd();
                }
            }

            @Override
            public void onEnd() {
                getStopAd();
            }
        });

    }

    private void initAdView() {
        mAdViewHelper = new AdViewHelper();
        mAdViewHelper.attachVideo(this);
        mAdViewHelper.attachImage(this);
        int width = KScreenUtils.getScreenWidth(this);
        // Takes the player area's current layout height, which is the 3:4 portrait height while
        // not in full screen.
        int height = toplayout.getLayoutParams().height;
        mAdViewHelper.setImageViewSize(width, height);
        mAdViewHelper.getImageView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click opens the ad's link only after a pause ad has been received.
                if (pauseAd != null) {
                    WebModuleActivity.start(getActivity(), pauseAd.getAd_url());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // mAdViewHelper is null until init has run, as on the PullMsg path before its request
        // returns.
        if (mAdViewHelper != null) {
            mAdViewHelper.goneImageView();
        }
        super.onResume();
    }

    private void loadPauseAdImage(Ad ad) {
        // The second argument is true when the video view is missing or playing again when the
        // delayed message arrives.
        mAdViewHelper.loadPauseAdImage(ad, mMPHolder.mVideoView == null || mMPHolder.mVideoView.isPlaying());
    }


    private void getPauseAd() {
        // Skips the request and hides the image when the player is missing or is playing.
        if (mMPHolder.mVideoView == null || mMPHolder.mVideoView.isPlaying()) {
            mAdViewHelper.goneImageView();
            return;
        }
        NetworkClient.get().getPlayPauseAd(ExConstant.MURL, this, String.valueOf(item.pid), new KCallback.EmptyKCallback<Ad>() {
            @Override
            public void onSuccess(Ad ad) {
                // Marked done before the null check, so a null ad also ends further requests.
                isPauseAd = true;
                if (ad != null) {
                    pauseAd = ad;
                    sendPauseAd();
                }
            }

            @Override
            public void onError(KSystemException e) {
                Log.w(TAG, "", e);
                isPauseAd = true;
            }
        });
    }

    private void sendPauseAd() {
        // Earlier pending 345 messages are not removed, so several pauses within two seconds each
        // queue a load of the image.
        handler.sendEmptyMessageDelayed(345, 2000);
    }

    private void getStartAd() {
        NetworkClient.get().getPlayBeforeAd(ExConstant.MURL, this, String.valueOf(item.pid), new KCallback.EmptyKCallback<Ad>() {
            @Override
            public void onError(KSystemException e) {
                Log.w(TAG, "", e);
                // If the ad request fails, the main video starts without an ad.
                mMPHolder.setVideoPath(item.url_media);
            }

            @Override
            public void onSuccess(Ad ad) {
                if (ad == null) {
                    mMPHolder.setVideoPath(item.url_media);
                } else {
                    // The main player and its toolbar are hidden while the ad plays in the
                    // helper's own video view. The onEnd below reverses this and only then sets
                    // the main video path.
                    KUIUtils.viewGone(mMPHolder.mVideoView);
                    KUIUtils.viewGone(videoToolbar);
                    // Fully qualified because this KVideoView comes from a different package than
                    // the imported one used for the main player.
                    mAdViewHelper.setPlayStateListener(new com.teltezo.newmediabaselibs.module.view.KVideoView.EmptyOnPlayStateListener() {
                        @Override
                        public void onEnd() {
                            mAdViewHelper.goneVideoView();
                            KUIUtils.viewVisible(mMPHolder.mVideoView);
                            KUIUtils.viewVisible(videoToolbar);
                            mMPHolder.setVideoPath(item.url_media);
                        }
                    });
                    mAdViewHelper.setVideoPath(ad.getContent());
                }
            }
        });
    }

    private void getStopAd() {
        // Nothing happens after the video ends unless an after-play ad is returned.
        NetworkClient.get().getPlayAfterAd(ExConstant.MURL, this, String.valueOf(item.pid), new KCallback.EmptyKCallback<Ad>() {
            @Override
            public void onError(KSystemException e) {
                Log.w(TAG, "", e);
            }

            @Override
            public void onSuccess(Ad ad) {
                if (ad != null) {
                    KUIUtils.viewGone(mMPHolder.mVideoView);
                    KUIUtils.viewGone(videoToolbar);
                    mAdViewHelper.setPlayStateListener(new com.teltezo.newmediabaselibs.module.view.KVideoView.EmptyOnPlayStateListener() {
                        @Override
                        public void onEnd() {
                            mAdViewHelper.goneVideoView();
                            KUIUtils.viewVisible(mMPHolder.mVideoView);
                            KUIUtils.viewVisible(videoToolbar);
                            // Once the after-play ad ends, the main player is shown again but its
                            // playback is stopped.
                            mMPHolder.mVideoView.stopPlayback();
                        }
                    });
                    mAdViewHelper.setVideoPath(ad.getContent());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                onBackPressed();
                break;
            case R.id.shareLayout:
                // Opens the share panel, then sets its parameters to this post's type and id.
                exShareUtil.ShareShow();
                exShareUtil.setSharePragam("post", item.id + "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // init() may never have run if loading the post failed
        if (mAdViewHelper != null) {
            mAdViewHelper.release();
        }
        if (mMPHolder != null) {
            mMPHolder.release();
        }
        super.onDestroy();
    }

    @Override
    public void onExit() {
        // Leaving full screen restores the saved portrait height and the comment list, reverses
        // the window flags and locks the screen to portrait.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        toplayout.setLayoutParams(layoutParams);
        line_comment.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onEnter() {
        // Entering full screen lets the player fill its parent, hides the comments, swaps the
        // window flags to full screen and forces landscape.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        toplayout.setLayoutParams(layoutParams);
        line_comment.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
