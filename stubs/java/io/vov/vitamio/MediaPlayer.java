// Stand-in for Vitamio (io.vov.vitamio.MediaPlayer): a thin wrapper over android.media.MediaPlayer
// that carries Vitamio's listener interfaces and info codes; io.vov.vitamio.widget.VideoView
// creates it around the Android player it plays with.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Vitamio reported the download rate (kb/s in extra) with this code; Android's player never
     * sends it.
     */
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Changes the speed only when it differs, since on Android a new speed also starts a paused
     * player.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PlaybackParams params = mPlayer.getPlaybackParams();
        if (params == null) {
            return;
        }
        try {
            if (params.getSpeed() == speed) {
                return;
            }
        } catch (IllegalStateException e) {
            // The player reported no speed yet, so the new one is set.
        }
        mPlayer.setPlaybackParams(params.setSpeed(speed));
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
