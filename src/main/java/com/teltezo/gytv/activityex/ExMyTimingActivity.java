/*
 * Lets the user pick an auto-off time of 10, 20, 30, 60 or 90 minutes, or end-of-program, or
 * cancel, and keeps that choice in the ExTimimgUtil singleton. Each option is coded by position:
 * -1 for cancel, 1 to 5 for the fixed times and 6 for end-of-program. onClick starts or cancels
 * the timer and stores the code in ExTimimgUtil.position. setStaust shows a check mark for a code.
 * onCreate reads the stored position back, so reopening the screen marks the last choice.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.timing.ExTimimgUtil;

public class ExMyTimingActivity extends ExBaseActivity implements
		View.OnClickListener {

	private Context context;
	private RelativeLayout relBack;
	private TextView tvTitle;
	private TextView tvRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ex_layout_my_timing);
		init();
		action();
		// The position lives in the singleton, not in this activity, so it survives the screen
		// being closed and reopened.
		setStaust(ExTimimgUtil.getExTimimgUtil().position);
	}

	private void action() {

	}

	private void init() {
		relBack = (RelativeLayout) findViewById(R.id.backLayout);
		relBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.titile);
		tvRight = (TextView) findViewById(R.id.rightTV);

		tvTitle.setText("定时关闭");
		tvRight.setVisibility(View.GONE);

		findViewById(R.id.relCancleTiming).setOnClickListener(this);
		findViewById(R.id.relTiming10).setOnClickListener(this);
		findViewById(R.id.relTiming20).setOnClickListener(this);
		findViewById(R.id.relTiming30).setOnClickListener(this);
		findViewById(R.id.relTiming60).setOnClickListener(this);
		findViewById(R.id.relTiming90).setOnClickListener(this);
		findViewById(R.id.relTimingFinish).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relCancleTiming:
			ExTimimgUtil.getExTimimgUtil().cancleTimer();
			// Cancel always clears the timer and resets the stored code to -1.
			setStaust(-1);
			ExTimimgUtil.getExTimimgUtil().position = -1;
			break;
		case R.id.relTiming10:
			// The timer starts only while ExAPPlication.exPlayMenu is set, but the check mark and
			// stored position change either way. The argument is minutes times 60, so this option
			// passes 600.
			if (ExAPPlication.exPlayMenu != null)
				ExTimimgUtil.getExTimimgUtil().setTimer(10 * 60);
			setStaust(1);
			ExTimimgUtil.getExTimimgUtil().position = 1;
			break;
		case R.id.relTiming20:
			if (ExAPPlication.exPlayMenu != null)
				ExTimimgUtil.getExTimimgUtil().setTimer(20 * 60);
			setStaust(2);
			ExTimimgUtil.getExTimimgUtil().position = 2;
			break;
		case R.id.relTiming30:
			if (ExAPPlication.exPlayMenu != null)
				ExTimimgUtil.getExTimimgUtil().setTimer(30 * 60);
			setStaust(3);
			ExTimimgUtil.getExTimimgUtil().position = 3;
			break;
		case R.id.relTiming60:
			if (ExAPPlication.exPlayMenu != null)
				ExTimimgUtil.getExTimimgUtil().setTimer(60 * 60);
			setStaust(4);
			ExTimimgUtil.getExTimimgUtil().position = 4;
			break;
		case R.id.relTiming90:
			if (ExAPPlication.exPlayMenu != null)
				ExTimimgUtil.getExTimimgUtil().setTimer(90 * 60);
			setStaust(5);
			ExTimimgUtil.getExTimimgUtil().position = 5;
			break;
		case R.id.relTimingFinish:
			// While something is playing and boolRadioLive is set, the option is refused with a
			// toast and the previous mark and position stay as they were.
			if (ExAPPlication.exPlayMenu != null
					&& ExAPPlication.boolRadioLive) {
				ExTools.showToast(context, "亲直播不可以设置定时关闭");
			} else {
				// The duration from getDuration is cast to int before it is passed on, which drops
				// any fractional part.
				if (ExAPPlication.exPlayMenu != null)
					ExTimimgUtil.getExTimimgUtil().setTimer(
							(int) ExTimimgUtil.getExTimimgUtil().getDuration());
				setStaust(6);
				ExTimimgUtil.getExTimimgUtil().position = 6;
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		}
	}

	/**
	 * 每次进入定时关闭时状态出现在初次按的位置
	 */
	public void setStaust(int pos) {
		// Every mark is hidden first, so at most one is visible afterwards. A code with no case,
		// such as 0, leaves none shown.
		findViewById(R.id.img_relCancleTiming).setVisibility(View.GONE);
		findViewById(R.id.img_relTiming10).setVisibility(View.GONE);
		findViewById(R.id.img_relTiming20).setVisibility(View.GONE);
		findViewById(R.id.img_relTiming30).setVisibility(View.GONE);
		findViewById(R.id.img_relTiming60).setVisibility(View.GONE);
		findViewById(R.id.img_relTiming90).setVisibility(View.GONE);
		findViewById(R.id.img_relTimingFinish).setVisibility(View.GONE);
		switch (pos) {
		case -1:
			findViewById(R.id.img_relCancleTiming).setVisibility(View.VISIBLE);
			break;
		case 1:
			findViewById(R.id.img_relTiming10).setVisibility(View.VISIBLE);
			break;

		case 2:
			findViewById(R.id.img_relTiming20).setVisibility(View.VISIBLE);
			break;

		case 3:
			findViewById(R.id.img_relTiming30).setVisibility(View.VISIBLE);
			break;

		case 4:
			findViewById(R.id.img_relTiming60).setVisibility(View.VISIBLE);
			break;

		case 5:
			findViewById(R.id.img_relTiming90).setVisibility(View.VISIBLE);
			break;

		case 6:
			findViewById(R.id.img_relTimingFinish).setVisibility(View.VISIBLE);
			break;
		}

	}

}
