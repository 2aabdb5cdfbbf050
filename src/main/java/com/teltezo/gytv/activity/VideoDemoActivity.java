/*
 * Plays streams in a KMPViewHolder attached to the mp_container view. When the player reports
 * entering or leaving full screen, it switches the window's full-screen flags and the screen
 * orientation to match.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltezo.UDroidLib;
import com.teltezo.comm.mp.KMPViewHolder;
import com.teltezo.gytv.R;

public class VideoDemoActivity extends Activity {

    private KMPViewHolder mMPHolder = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The library is initialized before setContentView, ahead of creating the player holder.
        UDroidLib.initialize(this, "", false);
        setContentView(R.layout.frag_page_live);
        
        if (mMPHolder != null) {
        	mMPHolder.release();
        }
        mMPHolder = null;
        mMPHolder = new KMPViewHolder();
        // The holder needs both the container view and this activity, so it is attached only after
        // setContentView has inflated the layout.
        mMPHolder.attach(findViewById(R.id.mp_container), this);
        mMPHolder.setOnFullScreenListener(new KMPViewHolder.OnFullScreenListener() {
			@Override
			public void onExit() {
		        // Leaving full screen clears FLAG_FULLSCREEN, forces the non-full-screen state and
		        // returns to portrait.
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			@Override
			public void onEnter() {
		        // The container is stretched to fill its parent before the window goes full screen
		        // and rotates to landscape.
		        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(  
		        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
		        findViewById(R.id.mp_container).setLayoutParams(params);  
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
			}
        	
        });
        mMPHolder.setVideoPath("http://tvstream.example/tvstm/yaan05.m3u8");
        mMPHolder.setVideoPath("http://audiostream.example/streamer/audio1.m3u8");
        mMPHolder.setVideoPath("http://tvstream.example/streamer.php?m=media&f=view&id=15072&cli=mobile&stata=1");
    }
    
    
}
