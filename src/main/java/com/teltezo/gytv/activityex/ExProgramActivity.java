/*
 * Sets up the program list screen. onCreate only keeps the context and sets the layout. init reads
 * three extras, "programList", "videoOrRadio" and "channel", and puts the channel name in the
 * title. A main-thread Handler switches on message codes RESULT, FAIL and SERVER_ERR.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.view.program.ExProgramUtil;

import java.util.ArrayList;

/**
 * 节目列表界面
 */
public class ExProgramActivity extends ExBaseActivity {

	private Context context;
	private RelativeLayout relBack;
	private TextView tvTitle, tvRight;

	private static final int RESULT = 1;
	private static final int FAIL = 2;

	private static final int SERVER_ERR = 4;

	private LinearLayout linContent;

	private ExChannel channel;
	ArrayList<ArrayList<ExProgram>> programList;
	private String pageType;
	private ViewPager mViewPager;
	private ExProgramUtil programUtil;

	/**
	 * The Handler is created as the activity is built, so it uses the thread that built it. Its
	 * messages carry the codes below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case RESULT:
				// For RESULT the payload is cast to String, so any sender must put a String or
				// null in msg.obj.
				String result = (String) msg.obj;
				if (result != null && result.equals("")) {

				}

				break;
			
			
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ex_layout_program_activiy);
	}

	private void action() {
	}

	@SuppressWarnings("unchecked")
	private void init() {
		Intent i = getIntent();
		// getExtras must be non-null here, which means the intent has to carry at least one extra.
		programList = (ArrayList<ArrayList<ExProgram>>) i.getExtras().get(
				"programList");
		pageType = (String) i.getExtras().get("videoOrRadio");
		channel = (ExChannel) i.getSerializableExtra("channel");

		relBack = (RelativeLayout) findViewById(R.id.backLayout);

		tvTitle = (TextView) findViewById(R.id.titile);
		tvRight = (TextView) findViewById(R.id.rightTV);

		// The "channel" extra is required, since getName is called without a null check.
		tvTitle.setText(channel.getName());

		linContent = (LinearLayout) findViewById(R.id.linContent);

	}

	
}
