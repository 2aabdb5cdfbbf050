/*
 * Wraps one MediaPlayer and keeps the current menu entry, URL, resume position and pause/click
 * flags that callers read and set. playUrl prepares asynchronously, and onPrepared starts playback
 * and seeks to the stored progress unless paused. onCompletion advances through playNext, which
 * asks the play-menu DAO for the next entry on the same channel and sets the global live flag by
 * comparing it with the entry currently on air. The play methods create the player again when
 * destory has released it.
 */
package com.teltezo.gytv.view.audiowidget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.util.ExTools;

import java.io.IOException;
import java.util.Date;

public class MiniPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

    public MediaPlayer mediaPlayer; // 媒体播放器
    private ExPlayMenu playMenu;
    /**
     * Position in ms that onPrepared seeks to after starting. setProgress sets it, and playNext
     * resets it to 0.
     */
    private int mProgress = 0; // 播放当前位置 ( 毫秒数)
    /**
     * True when the current action came from the user; playNext shows its toasts only then.
     */
    private boolean isClick = false; // 是否点击 下一曲 开始播放

    /**
     * When true, onPrepared leaves the prepared stream unstarted.
     */
    private boolean isPause = false; // 是否暂停
    private String currentUrl;
    public Context context;
    public ExPlayMenuDao exPlayMenuDao;


    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public ExPlayMenu getPlayMenu() {
        return playMenu;
    }

    public void setPlayMenu(ExPlayMenu playMenu) {
        this.playMenu = playMenu;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public MiniPlayer(Context context) {
        super();
        try{
            this.context = context;
            // Setup failures are only logged, so mediaPlayer can stay null; the play methods
            // recreate it when needed.
            exPlayMenuDao =  new ExPlayMenuDao(context, "radio");
            //初始化播放器
            initPlayer();
        }catch(Exception e){
            Log.e("mediaPlayer", "error", e);
        }
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }


    /**
     * 从 asset 下读取音频文件
     *
     * @param context
     *            上下文
     * @param assetsPath
     *            路径 path
     */
    public  void playFromAsset(Context context, String assetsPath) {
        if (mediaPlayer == null) {
            initPlayer();
        }
        try {
            AssetFileDescriptor fileDescriptor = context.getAssets()
                    .openFd(assetsPath);
            // reset returns the player to idle, so setDataSource is allowed whatever state it was
            // in before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放系统铃声
     *
     * @param context
     *            上下文
     * @param setRingTone
     *            系统默认铃声 uri
     */
    public void playDefaultRing(Context context, Uri setRingTone) {
        if (mediaPlayer == null) {
            initPlayer();
        }
        mediaPlayer.reset();
        try {

            mediaPlayer.setDataSource(context, setRingTone);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so start is attempted even when setDataSource or prepare threw
        // and was caught.
        mediaPlayer.start();
    }

    /**
     * 播放网络音频
     *
     * @param videoUrl
     *            音频的 URL 地址
     */
    public void playUrl(String videoUrl) {
        try {
            if (mediaPlayer == null) {
                initPlayer();
            }
            mediaPlayer.reset();

            mediaPlayer.setDataSource(videoUrl);// 设置数据源
            // prepareAsync returns at once, and onPrepared starts playback. currentUrl is updated
            // only after the data source is accepted; an exception leaves the old URL.
            mediaPlayer.prepareAsync(); // 准备完成后在 onPrepared 中开始播放
            currentUrl = videoUrl;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /*
     * 暂停播放
     */
    public void pause() {
        if (mediaPlayer != null) {
            // Acts only while playing; a paused or idle player is left as it is.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     *
     * 开始/继续播放
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }


    /**
     * 销毁 回收 释放 MediaPlayer
     */
    public void destory() {
        if (mediaPlayer != null) {
            // The field is nulled after release, so the next play call builds a new player.
            stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    public void miniPlayViewPlayAnPause(){

        if(playMenu == null){
            ExTools.showToast(context, "请选择播放节目");
        }else {

            if (mediaPlayer == null) {
                // With no player, the current URL is prepared again, and onPrepared resumes from
                // mProgress unless paused.
                playUrl(currentUrl);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause(); // 暂停
                } else {
                    start(); //开始播放
                }
            }
        }
    }


    public void playNext() {

       // In live mode there is no next entry; only a user click gets a toast.
       if(ExAPPlication.boolRadioLive){
           if(isClick){
               ExTools.showToast(context, "没有下一曲了");
           }
       }else {
           if(playMenu == null){
               if(isClick){
                   ExTools.showToast(context, "请选择播放节目");
               }
               return;
           }
           // The next entry is looked up from the current entry's play date and channel id.
           ExPlayMenu nextMenu =  exPlayMenuDao.getExPlayMenusByNext(playMenu.getPlayDate(), playMenu.getChnid());

           // 没有下一个节目时结束播放
           if(nextMenu == null){
               if(isClick){
                   ExTools.showToast(context, "没有下一曲了");
               }
               return;
           }

           ExPlayMenu liveExPlayMenu = exPlayMenuDao.getCurrentExPlayMenu(ExTools.getExDate(new Date(),0).getDate(), nextMenu.getChnid());

           // The next entry counts as live when its start time in ms equals that of today's on-air
           // entry for the same channel. This flag changes how later playNext calls and list
           // clicks behave.
           if(liveExPlayMenu != null && liveExPlayMenu.getPlayDate().getTime() == nextMenu.getPlayDate().getTime()){
               ExAPPlication.boolRadioLive = true;
           }else {
               ExAPPlication.boolRadioLive = false;
           }
            playMenu = nextMenu;
            mProgress = 0; //下一个节目从头播，不接着上一个节目的进度
           playUrl(nextMenu.getUrl());
       }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {


        System.out.println("==mediaPlayer start==");

        // While paused, the prepared stream stays ready and waits for start().
        if(isPause){  //是否暂停
          //do nothing
        }else {
            mp.start();
            // The seek follows start. With mProgress 0 playback begins at the start; with 90000 it
            // jumps 90 s in.
            mp.seekTo(mProgress); //播放进度
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        System.out.println("==mediaPlayer next==");
        // Clearing the flag makes an automatic advance silent when nothing follows.
        isClick = false;
        playNext();
    }

    public int getProgress(){
        // Reads the live position from the player, not the stored mProgress.
        return mediaPlayer.getCurrentPosition();
    }
}
