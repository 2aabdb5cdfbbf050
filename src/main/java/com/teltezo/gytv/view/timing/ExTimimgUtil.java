/*
 * A bottom popup that offers sleep-timer choices, shared through one static instance from
 * getExTimimgUtil. oncreate must run before the popup shows: it stores the context, handler and
 * duration, then builds and shows the window. Picking an option calls setTimer, which starts a
 * once-per-second countdown on a Timer thread. Each tick posts the remaining time as text to the
 * handler with what=1. At zero it schedules closing the radio activity and then destroying the
 * mini player; isShowed can swap in a new context and handler.
 */
package com.teltezo.gytv.view.timing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.util.ExTools;

import java.util.Timer;
import java.util.TimerTask;

public class ExTimimgUtil extends PopupWindow implements View.OnClickListener {
	private Context context;
	private Timer timer;
	private View view;
	/**
	 * Seconds left on the running countdown; the timer thread decrements it on each tick.
	 */
	private int sum;
	private Handler handler;
	/**
	 * Active option: 1 to 5 for the fixed lengths, 6 for "until the end", -1 for none.
	 */
	public  int position=-1;
	private long duration=0;
	private String busi_id;
	private String busi_type;
	private  static  ExTimimgUtil exTimimgUtil;
	public long getDuration() {
		return duration;
	}
	/**
	 * Created on the first call, and that same instance is returned after that.
	 */
	public static ExTimimgUtil getExTimimgUtil(){
		if (exTimimgUtil==null){
			exTimimgUtil=new ExTimimgUtil();
		}
		return exTimimgUtil;
	}


	public void oncreate(Context context, View v,Handler handler,long duration) {
		this.context = context;
		this.handler=handler;
		// Kept in whole seconds, so 185500 ms becomes 185; the "finish" option counts down from
		// this value.
		this.duration=duration/1000;
		init(v);

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The context is cast to Activity here and in the dismiss listener, so it must be an Activity.
	 * Showing the popup dims the window to alpha 0.3, and the dismiss listener sets it back to
	 * 1.0.
	 */
	private void init(View v) {
		view = LayoutInflater.from(context).inflate(R.layout.ex_layout_radio_popwindow_timing, null);
		setContentView(view);
		initView(view);
		setWidth(((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.PopupAnimationUp);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity)ExTimimgUtil.this.context).getWindow().getAttributes();
				lp.alpha = 1.0f;
				((Activity)ExTimimgUtil.this.context).getWindow().setAttributes(lp);
			}
		});
		showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// dim the activity while the popup is shown
		WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
		lp.alpha = 0.3f;
		((Activity)context).getWindow().setAttributes(lp);
		ColorDrawable dw = new ColorDrawable(0);
		ExTimimgUtil.this.setBackgroundDrawable(dw);		
		update();
	}

	private void initView(View v) {
		v.findViewById(R.id.relCancleTiming).setOnClickListener(this);
		v.findViewById(R.id.relTiming10).setOnClickListener(this);
		v.findViewById(R.id.relTiming20).setOnClickListener(this);
		v.findViewById(R.id.relTiming30).setOnClickListener(this);
		v.findViewById(R.id.relTiming60).setOnClickListener(this);
		v.findViewById(R.id.relTiming90).setOnClickListener(this);
		v.findViewById(R.id.relTimingFinish).setOnClickListener(this);
		v.findViewById(R.id.relCancle).setOnClickListener(this);
	}

	public void cancleTimer() {
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
	}
	/**
	 * Any earlier timer is cancelled first, so only one countdown runs at a time. Ticks come every
	 * 1000 ms starting at once, and sum is decremented before the post: with miao=600 the first
	 * message shows 599 and the last shows 0. The next tick then ends the timer.
	 */
	public void setTimer(int miao) {
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
		timer = new Timer();
		sum = miao;
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				if (sum == 0) {
					if (timer != null) {
						timer.cancel();
					}
					// The runnables run on the handler's thread, not the timer thread: the
					// activity closes at 1 s and the player is destroyed at 2 s.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							closeRadioActvity();
						}
					},1000);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ExAPPlication.getApplication().getMiniPlayer().destory();
						}
					},2000);
				} else {
					sum--;
					if (handler != null) {
						msg.obj=String.valueOf(ExTools.getDuringTime(sum));
						handler.sendMessage(msg);
					}
				}
				
			}
		},0, 1000);
	}
	private void closeRadioActvity(){
		if(ExAPPlication.radioActivity!=null){
			ExAPPlication.radioActivity.finish();
			ExAPPlication.radioActivity=null;
		}
	}
	public void isShowed(String busi_ids,String busi_types,Context context,Handler handler){
		if(ExTools.isNotNull(busi_id)&&ExTools.isNotNull(busi_type)&&busi_ids.equals(busi_id)&&busi_types.equals(busi_type)){
			this.context = context;
			this.handler=handler;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relTiming10:
			position=1;
			// The lengths are in seconds: 1*10*60 = 600 (10 minutes) and 6*10*60 = 3600 (60
			// minutes).
			setTimer(1*10*60);
			dismiss();
			break;
		case R.id.relTiming20:
			position=2;
			setTimer(2*10*60);
			dismiss();
			break;
		case R.id.relTiming30:
			position=3;
			setTimer(3*10*60);
			dismiss();
			break;
		case R.id.relTiming60:
			position=4;
			setTimer(6*10*60);
			dismiss();
			break;
		case R.id.relTiming90:
			position=5;
			setTimer(9*10*60);
			dismiss();
			break;
		case R.id.relTimingFinish:
			// While live radio is playing, this shows a toast, leaves the popup open and starts no
			// timer.
			if (ExAPPlication.boolRadioLive) {
				ExTools.showToast(context, "亲直播不可以设置定时关闭");
				break;
			}
			position=6;
			setTimer((int) duration);
			dismiss();
			break;
		case R.id.relCancle:
			dismiss();
			break;
		// Clears the selection, stops the countdown and sends the label text to the handler with
		// the same what=1 that ticks use, so the display goes back to that label.
		case R.id.relCancleTiming:
			position=-1;
			if (timer != null) {
				timer.cancel();
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj="定时";
			handler.sendMessage(msg);
			dismiss();
			break;
		default:
			break;
		}
	}

	

}
