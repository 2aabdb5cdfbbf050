/*
 * Lists the saved alarms of one category and lets the user open, add or bulk-delete them. Each
 * onResume reloads the rows from ExAlarmDao into `list`, which the adapter shares together with
 * `checkedPostion`, the indexes the user has ticked. The title's right-hand text switches edit
 * mode, which swaps the add button for the select-all/delete bar. Deleting removes each ticked row
 * from the database and from `list`, then clears the ticks.
 */
package com.teltezo.gytv.activityex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExAlarmListAdapter;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.util.ExTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟
 *
 */
@SuppressLint("HandlerLeak")
public class ExAlarmListActivity extends ExBaseActivity {

	private Context context;
	/**
	 * Row indexes into `list` that are ticked for deletion; the adapter receives this same list
	 * object, so changes here and in the adapter are seen by both.
	 */
	private List<Integer> checkedPostion = new ArrayList<Integer>();
	private ListView listview; // 闹钟列表
	private ExAlarmListAdapter adapter; // 适配器、
	/**
	 * Static, so the edit-mode flag keeps its value across every instance of this activity, not
	 * just this one.
	 */
	public static boolean showEditor = false;
	private RelativeLayout relBack;// 返回键
	private TextView tvTitle, tvRight;// 右键，标题

	Button btnSelectAll;// 全选
	Button btnDel;// 删除
	private RelativeLayout relAdd;// 添加按钮,
	private LinearLayout linDel;// 删除按钮
	private ArrayList<ExAlarm> list = new ArrayList<ExAlarm>();
	/**
	 * Selects which alarms onResume asks ExAlarmDao for.
	 */
	public int alarmType; // 闹钟的分类
	boolean showAll = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				String result = (String) msg.obj;
				if (null != result && result.equals("")) {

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

		setContentView(R.layout.ex_layout_alarm_list);

		alarmType = 0;// 默认分类

		init();
		action();
	}

	private void action() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// The tapped alarm is passed under "editor"; request code 0 starts the screen
				// without waiting for a result, and the list is refreshed by onResume on return
				// instead.
				b.putSerializable("editor", list.get(position));
				openActivity(ExAlarmAddActivity.class, b, 0);
			}
		});
		btnSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (showAll) {

					// removeAll with the list itself as argument empties it, the same as clear().
					checkedPostion.removeAll(checkedPostion);
					adapter.notifyDataSetChanged();
					btnSelectAll.setText("全选");
					showAll = false;
				} else {
					// The checked indexes are cleared first, then every index from 0 to size-1 is
					// added, so no index appears twice.
					checkedPostion.clear();
					for (int i = 0; i < list.size(); i++) {
						checkedPostion.add(i);
						adapter.notifyDataSetChanged();
					}

					showAll = true;
					btnSelectAll.setText("取消全选");

				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks the ticked indexes from the last recorded to the first. After select-all
				// they are in ascending order, so removing higher rows first leaves the lower
				// indexes still pointing at the same alarms.
				for (int i = checkedPostion.size() - 1; i >= 0; i--) {
					ExAlarm obj = list.get(checkedPostion.get(i));
					ExAlarmDao.getInstance(context).delete(
							String.valueOf(obj.get_id()));
					// Removes by object rather than by index, so the entry is matched through the
					// list's equality check.
					list.remove(obj);
				}

				checkedPostion.removeAll(checkedPostion);
				adapter.notifyDataSetChanged();
				// The delete bar is only visible in edit mode, so this toggle leaves edit mode
				// once nothing is left to delete.
				if (list.size() == 0) {
					jundegleShowEditor();
				}
			}
		});

		relAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(ExAlarmAddActivity.class);
			}
		});
		relBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jundegleShowEditor();
			}
		});

	}

	private void init() {
		relBack = (RelativeLayout) findViewById(R.id.backLayout);
		tvTitle = (TextView) findViewById(R.id.titile);
		tvRight = (TextView) findViewById(R.id.rightTV);
		tvTitle.setText("闹钟");
		tvRight.setText("编辑");
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnDel = (Button) findViewById(R.id.btnDel);
		relAdd = (RelativeLayout) findViewById(R.id.rel_add);
		linDel = (LinearLayout) findViewById(R.id.linDel);

		listview = (ListView) findViewById(R.id.mListView);

		adapter = new ExAlarmListAdapter(context, list, handler, checkedPostion);

		listview.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so alarms added or edited in ExAlarmAddActivity show
		// up without a separate result callback.
		ArrayList<ExAlarm> sqlist = (ArrayList<ExAlarm>) ExAlarmDao
				.getInstance(context).getList(alarmType);
		// The old rows and checked indexes are always dropped, so an empty result shows an
		// empty list.
		list.clear();
		checkedPostion.clear();
		if (!ExTools.isEmpty(sqlist)) {
			list.addAll(sqlist);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles edit mode: "编辑" with the add button visible when off, "取消" with the delete bar
	 * visible when on, then redraws the rows.
	 */
	public void jundegleShowEditor() {
		if (showEditor) {
			tvRight.setText("编辑");
			relAdd.setVisibility(View.VISIBLE);
			linDel.setVisibility(View.GONE);
			showEditor = false;
			adapter.notifyDataSetChanged();
		} else {
			tvRight.setText("取消");
			relAdd.setVisibility(View.GONE);
			linDel.setVisibility(View.VISIBLE);
			showEditor = true;
			adapter.notifyDataSetChanged();

		}
	}
}
