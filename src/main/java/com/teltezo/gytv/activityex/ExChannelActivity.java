/*
 * Loads the radio or TV channel list for the "type" passed in the intent and opens a channel when
 * tapped. When no type is given, only the layout is shown. A plain thread fetches and parses the
 * list, then posts it to the handler. On the main thread the handler fills `list`, stores any
 * channel not yet known in ExChannelDao, and refreshes the adapter. Failures close the progress
 * dialog and show a toast.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExRadioChannelAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;

import java.util.ArrayList;
import java.util.List;

public class ExChannelActivity extends ExBaseActivity implements
		android.view.View.OnClickListener {
	private ListView listview;
	private ExRadioChannelAdapter adapter;
	private List<ExChannel> list = new ArrayList<ExChannel>();
	private Context context;
	private String type;
	/**
	 * Message codes used between the fetch thread and the handler.
	 */
	private final static int RESULT = 1,FAIL=2,SERVER_ERR=4;
	private RelativeLayout backLayout;
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT:
				ArrayList<ExChannel> result = (ArrayList<ExChannel>) msg.obj;
				if (null != result && !result.equals("")) {
					uiSetResult(result);
					// The rows and database are updated first; the dialog closes and the list
					// redraws afterwards.
					stopProgressDialog();
					notifdata();
				}
				
				break;
			case FAIL:
				try {
					stopProgressDialog();
					showShortToast("获取失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				break;
			case SERVER_ERR:
				stopProgressDialog();
				String _result = (String) msg.obj;
				// Shows the text carried by the ExMyException from the fetch.
				ExTools.showToast(context, _result);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_layout_radio_channel);
		context = this;
		type = getIntent().getStringExtra("type");
		if(type!=null){
			initView();
			action();
			AsyGetData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides a player widget left open by the base class's two-finger swipe.
		if(null!=audioWidget && audioWidget.isShowing()){
			audioWidget.dismiss();
		}
	}

	private void action() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				b.putSerializable("channel", list.get(position));
				// "radio" opens the radio player and "tv" the video detail; any other type opens
				// nothing.
				if("radio".equals(type)){
					openActivity(ExRadioMainActvity.class, b, 0);
				}else if("tv".equals(type)){
					openActivity(ExVideoDetailActivity.class, b, 0);
				}
			}
		});
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.titile);
		if("radio".equals(type)){
			textView.setText("频率选择");
		}else if("tv".equals(type)){
			textView.setText("频道选择");
		}
		listview = (ListView) findViewById(R.id.radioChannelList);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		adapter = new ExRadioChannelAdapter(this, list,type,listview);
		listview.setAdapter(adapter);
	}

	private void notifdata() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示结果
	 */
	public void uiSetResult(ArrayList<ExChannel> res_list) {

		try {
			// Replaces the rows. The same channel objects are added, so setting their type below
			// also affects the list entries.
			list.clear();
			list.addAll(res_list);
			for (int i = 0; i < res_list.size(); i++) {
				ExChannel exChannel = res_list.get(i);
				exChannel.setType(type);

				// Looks up by id and type, so a channel already stored for this type is not added
				// again.
				ExChannel obj = ExChannelDao.getInstance(context).getChannelByChnid(
						exChannel.getId(),exChannel.getType());
				if (obj == null) {
					ExChannelDao.getInstance(context).addChannel(exChannel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the rows added so far stay in the list.
			showShortToast(e.getMessage());
		}
	}

	public void AsyGetData() {
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained up front so both the success and the ExMyException paths can fill and
				// send it.
				Message msg = handler.obtainMessage();
				
				try {
					String result = ExWebUtil.getInstance().getChannelList(type);

					// A null or empty response counts as a failure rather than an empty list.
					if (result != null && !result.equals("")) {
						ArrayList<ExChannel> res_list = ExDataParse.instance(context)
								.paseChannelList(result);
						msg.what = RESULT;
						msg.obj = res_list;
						msg.sendToTarget();
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (ExMyException e) {
					msg.what = SERVER_ERR;
					msg.obj = e.getMessage();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}

			}
		}).start();

	}
}
