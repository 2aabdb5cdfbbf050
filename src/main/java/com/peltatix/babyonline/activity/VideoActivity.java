/*
 * Plays one post's video in a VideoView with the standard media controller, taking the path from
 * the "wm_img" extra and the title from the "title" extra. The progress bar stays visible until
 * the player is prepared or fails. Playback pauses with the activity and is stopped when the
 * activity is destroyed.
 */
package com.peltatix.babyonline.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.peltatix.babyonline.R;

/**
 * Plays the video of a post; wm_img is the video's path on the media host.
 */
public class VideoActivity extends BaseActivity {
    private Toolbar toolbar;
    private VideoView mVideoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_video, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        String title = getIntent().getStringExtra("title");
        // A missing title extra falls back to the fixed video title.
        setTitle(title == null ? "视频" : title);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoView.setMediaController(new MediaController(mContext));
        // Playback starts only once the stream is prepared, which is also when the loading bar
        // goes away.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                // Returning false passes the error on to VideoView, which then shows its own error
                // dialog.
                return false;
            }
        });
        mVideoView.setVideoURI(Uri.parse("http://media.example/baby/" + getIntent().getStringExtra("wm_img")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base teardown so the player is released together with the
        // screen.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
