/*
 * Full-screen player for one media URL passed in the launching Intent, along with an
 * OperationType. onCreate reads the extras; an empty URL shows a toast and finishes, otherwise it
 * builds a KVideoHelper and starts playback. For audio it shows an audio image and disables the
 * full-screen button; for video it rotates the screen through the helper's screen listener. When
 * playback ends, a non-cancelable dialog offers to replay the same URL or close. Pause, resume,
 * destroy and the back key are forwarded to the helper.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.OperationType;
import com.teltezo.newmediabaselibs.module.view.KBaseVideoView;
import com.teltezo.newmediabaselibs.module.view.KVideoView;

public class VideoPlayModuleActivity extends KBaseActivity {

    /*
        ◆◆◆◆◆ VideoHelper ◆◆◆◆◆
     */
    private KVideoHelper mVideoHelper;

    /*
        ◆◆◆◆◆ onCreate 、 onPause 、 onResume 、 onDestroy ◆◆◆◆◆
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //end activity 窗口操作设置

        super.onCreate(savedInstanceState);

        //设置view
        setContentView(R.layout.teltezo_mm_layout_video_play);
        // The audio image is shown only for OperationType.AUDIO and hidden for any other type.
        ImageView audio = (ImageView) findViewById(R.id.tv_media_module_audio);

        //获取传递参数：url
        url = getIntent().getStringExtra("url");
        // The extra may be absent and give null; the equals checks below are called on the
        // constant, so a null type is handled like video.
        OperationType type = (OperationType) getIntent().getSerializableExtra("type");

        if(TextUtils.isEmpty(url)){
            KUIUtils.showToast(getActivity(), "URL 为空！");
            // finish() does not end onCreate early; the else branch keeps the rest from running,
            // so mVideoHelper and alertDialog stay null in this case.
            finish();
        } else {

            //根据类型判断是否是音频
            if(OperationType.AUDIO.equals(type)){
                KUIUtils.viewVisible(audio);

            } else {
                KUIUtils.viewGone(audio);

            }
            //end 视频 专辑图片处理

            //创建视频播放组件
            mVideoHelper = new KVideoHelper();
            mVideoHelper.initView(this);

            mVideoHelper.addPlayStateListener(new KVideoView.EmptyOnPlayStateListener(){
                @Override
                public void onEnd() {
                    // alertDialog is assigned further down in onCreate; this callback reads the
                    // field when playback ends, not when it is registered.
                    KUIUtils.showDialog(alertDialog);
                }
            });
            // Playback starts here, after the end listener is in place.
            mVideoHelper.setVideoPath(url);

            if(OperationType.AUDIO.equals(type)){
                //全屏按钮：禁用
                mVideoHelper.getBaseVideoView().getMediaController().getScreen().setEnabled(false);
            } else {
                //全屏按钮：启用
                mVideoHelper.getBaseVideoView().getMediaController().getScreen().setEnabled(true);
                //end 视频屏幕 处理

                //屏幕转置
                mVideoHelper.setScreenListener(new KVideoHelper.ScreenListener() {
                    @Override
                    public void halfScreen(KBaseVideoView videoView) {
                        // Going back to portrait, then asking the helper to lay out the video
                        // again for the new orientation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mVideoHelper.setVideoLayout();
                    }

                    @Override
                    public void fullScreen(KBaseVideoView videoView) {
                        // Full screen for video means forcing landscape before the helper redoes
                        // the layout.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mVideoHelper.setVideoLayout();
                    }

                    @Override
                    public void onFinish() {
                        mVideoHelper.hideShowMediaController();
                    }
                });
            }
            //end 视频播放组件创建 及其 回调方法配置

            alertDialog = KUIUtils.createAlertDialogV7(getActivity(), "播放完成！", "重新播放", "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Replay restarts by setting the same path again.
                    mVideoHelper.setVideoPath(url);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                }
            });
            // Not cancelable, so the user has to choose replay or close.
            alertDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPause() {
        //暂停
        mVideoHelper.onPause();
        // The helper pauses playback before the activity's own onPause runs.
        super.onPause();
    }

    @Override
    protected void onResume() {
        //播放
        mVideoHelper.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //停止（url 为空时播放组件未创建）
        if(mVideoHelper != null){
            mVideoHelper.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //当返回键被按下时，视频播放处理
        if(mVideoHelper.onBackPressed()){
            // The activity finishes only when the helper's onBackPressed returns true; otherwise
            // the press is left to the helper.
            finish();
        }
    }

    /*
        ◆◆◆◆◆ 全局 ◆◆◆◆◆
     */
    private String url;
    private AppCompatDialog alertDialog;
}
