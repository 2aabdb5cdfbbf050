/*
 * Lets the user pick an alarm tone and hands the choice back to the caller. A default entry built
 * from the system alarm tone is listed first. The sound files found in the "ring" asset folder are
 * read on a pool thread and appended through the handler. `states` runs alongside `list` and flags
 * the chosen row. Going back returns the first flagged sound under "sound" with result code 2.
 */
package com.teltezo.gytv.activityex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExAlarmSoundAdapter;
import com.teltezo.gytv.bean.ExAlarmSound;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.util.ExAsyncPool;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 设置闹铃声
 *
 */
@SuppressLint("HandlerLeak")
public class ExAlarmSoundListActivity extends ExBaseActivity {

	private Context context;
	private ListView listview; // 列表
	private ExAlarmSoundAdapter adapter; // 适配器
	private RelativeLayout relBack;// 返回
	private TextView tvTitle, tvRight;// 右键，标题
	private ArrayList<ExAlarmSound> list = new ArrayList<ExAlarmSound>();

	/**
	 * 每一项是否选中
	 */
	LinkedList<Boolean> states = new LinkedList<Boolean>();

	String clockZipLocalPath;

	/**
	 * 调用方传入的当前铃声
	 */
	ExAlarmSound intentExAlarmSound;

	public int alarmType;

	/**
	 * Created on the main thread, so the parsed list arrives and `list` is changed only on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:

				ArrayList<ExAlarmSound> result = (ArrayList<ExAlarmSound>) msg.obj;
				if (null != result && !result.equals("")) {
					// Appended after the default entry, so index 0 stays the system tone.
					list.addAll(result);
					// The flags are rebuilt from scratch. Example: list [default, A, B] with the
					// caller's title "A" gives [false, true, false]. Because the list was just
					// cleared and i counts up from 0, add(i, …) appends.
					states.clear();
					if(intentExAlarmSound != null){
						String title = intentExAlarmSound.getTitle();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getTitle().equals(title)) {
								states.add(i, true);
							} else {
								states.add(i, false);
							}
	
						}
					}else{
						// With no sound from the caller only one flag exists, marking the default
						// entry at index 0.
						states.add(0, true);
					}

					adapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ex_layout_alarm_sound);
		init();
		action();
	}

	private void action() {
		relBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void init() {
		relBack = (RelativeLayout) findViewById(R.id.backLayout);
		tvTitle = (TextView) findViewById(R.id.titile);
		tvRight = (TextView) findViewById(R.id.rightTV);
		tvTitle.setText("闹铃声");
		// The sound the caller currently uses, if any; its title is matched against the loaded
		// list to preselect a row.
		intentExAlarmSound = (ExAlarmSound) getIntent().getSerializableExtra(
				"data");

		ExAlarmSound obj = new ExAlarmSound();
		obj.setTitle("默认铃声");
		obj.setUserId(ExAPPlication.getApplication().getUser_2().getUser_id());
		Uri defaulUri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_ALARM);
		// This uses the system's default alarm tone. getActualDefaultRingtoneUri can return null
		// when no default is set, and then the system's default alarm alias is used instead.
		if (defaulUri == null) {
			defaulUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		obj.setUrl(defaulUri.toString());
		list.add(obj);
		// Flags the default as chosen before the asset list arrives, so leaving early still
		// returns the system tone.
		states.add(0, true);
		// The reply is handled on the main thread only after onCreate returns, so `adapter` is
		// already assigned when the handler uses it.
		AsyGetData();
		listview = (ListView) findViewById(R.id.mListView);
		adapter = new ExAlarmSoundAdapter(context, list, handler, states);
		listview.setAdapter(adapter);
	}

	public void setCheckByPostion() {

	}

	@Override
	public void onBackPressed() {
		Boolean b;
		ExAlarmSound alarmSound = null;
		for (int i = 0; i < states.size(); i++) {
			b = states.get(i);
			if (b) {
				alarmSound = list.get(i);
				break;
			}
		}
		Intent data = new Intent();
		data.putExtra("sound", alarmSound);
		setResult(2, data);

		finish();
	}

	public void AsyGetData() {
		ExAsyncPool.getAsyncPool().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage(200);
					// Only the file names in the asset folder are read here; ExDataParse turns
					// them into sound entries.
					String[] flLists = getResources().getAssets().list("ring");
					ArrayList<ExAlarmSound> res_list = ExDataParse.instance(
							context).parseClockAudioList(flLists);
					msg.obj = res_list;

					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// The handler has no case for 500, so on failure the list keeps only the
					// default entry.
					handler.sendEmptyMessage(500);
				}
			}
		});

	}
}
