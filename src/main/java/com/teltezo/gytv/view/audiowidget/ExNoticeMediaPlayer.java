/*
 * Plays one looping alarm sound at a time on the alarm stream. Each play method first releases any
 * current player, then builds a new one, prepares it synchronously and starts it. Any failure is
 * logged and leaves no player. destory stops and frees the player, after which isPlaying returns
 * false.
 */
package com.teltezo.gytv.view.audiowidget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * 闹钟提醒铃声播放器：播放 assets 中的铃声或系统/指定铃声 Uri，循环播放直到 destory
 */
public class ExNoticeMediaPlayer {

    private static final String TAG = ExNoticeMediaPlayer.class.getSimpleName();

    private Context context;
    private MediaPlayer mediaPlayer;

    public ExNoticeMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 播放 assets 下的铃声文件，如 "ring/xxx.mp3"
     */
    public void playFromAsset(Context context, String fileName) {
        // Releasing first keeps a single player at a time; the catch below does the same on
        // failure.
        destory();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            mediaPlayer = createPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed as soon as setDataSource has returned.
            afd.close();
            start();
        } catch (Exception e) {
            Log.e(TAG, "play asset " + fileName, e);
            destory();
        }
    }

    /**
     * 播放铃声 Uri（系统默认闹铃或用户选择的铃声）
     */
    public void playDefaultRing(Context context, Uri uri) {
        destory();
        if (uri == null) {
            // A null uri still stops the current sound, then plays nothing.
            return;
        }
        try {
            mediaPlayer = createPlayer();
            mediaPlayer.setDataSource(context, uri);
            start();
        } catch (Exception e) {
            Log.e(TAG, "play ring " + uri, e);
            destory();
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        // The stream type is set before the data source and prepare, while the player is still
        // idle.
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setLooping(true);
        return player;
    }

    private void start() throws Exception {
        // prepare blocks the calling thread until the source is ready.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 停止并释放播放器
     */
    public void destory() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
            }
            // release runs even if stop failed, and nulling the field makes repeated calls do
            // nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
