/*
 * Shows one channel's program schedule for a single date and keeps it fresh. loadData first reads
 * the rows cached in the local database for that date and channel. If there are none, it fetches
 * the play list from the server on a pool thread. Either way it starts a Timer that refetches
 * every minute and writes the result back to the database. Background work never touches views: it
 * sends Messages to handler, which updates list and the adapter, shows toasts and creates or
 * cancels reservation alarms. The timer is stopped when the view leaves the window and restarted
 * on reattach only if it had been running.
 */
package com.teltezo.gytv.view.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExTodayAdapter;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.bean.ExBeanUtil;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAlarmUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *  今天节目列表
 */
public class ExProgramCurrentListView extends ExBaseProgram {

	// UI
	private Context context;
	private View view;
	private ListView listview;
	private ProgressBar progressBar;

	// Data
	private ArrayList<ExPlayMenu> list = new ArrayList<ExPlayMenu>();
	/**
	 * The adapter is built over this same list instance and is given handler, so any change to
	 * list must be followed by notifyDataSetChanged.
	 */
	private ExTodayAdapter adapter;
	private ExAppointMentDao appointMentDao;
	private ExChannel channel;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private ExPlayMenuDao exPlayMenuDao;
	private ExDownDao exdownDao;

	// Special
	private static final int PROGRAM_RESULT = 1; // 获取节目列表结果
	private static final int FAIL = 2; // 获取节目列表失败
	private static final int SERVER_ERR = 4;
	private static final int PROGRAM_UPLOAD = 5;// 数据更新结果

	private ExDate date;
	private String pageType;
	
	/*当天数据更新定时器*/
	private Timer liveTimer;
	/**
	 * Set to true only when a detach actually cancels a running timer, so reattaching never starts
	 * a timer that loadData had not started.
	 */
	private boolean timerPaused;


	public ExProgramCurrentListView(Context context, final ExChannel channel, ExDate date,
			String pageType) {
		this.context = context;
		this.channel = channel;
		this.date = date;
		this.pageType = pageType;
		exPlayMenuDao = new ExPlayMenuDao(context, pageType);
		view = LayoutInflater.from(context)
				.inflate(R.layout.ex_layout_program_list, null);
		// init must run before action, because action registers its click listener on the listview
		// that init looks up.
		init(view);
		action();
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				if (timerPaused) {
					timerPaused = false;
					getDateTimer();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Cancels the minute timer while the view is off screen so no refetches are
				// queued, and remembers that it should be restarted on reattach.
				if (null != liveTimer) {
					liveTimer.cancel();
					liveTimer = null;
					timerPaused = true;
				}
			}
		});
	}

	public View getView() {
		return view;
	}

	public ExDate getExDate() {
		return date;
	}

	/**
	 * Lets callers repaint rows after changing shared state the adapter reads, such as
	 * ExAPPlication.exPlayMenu.
	 */
	public void updateAdapter() {
		adapter.notifyDataSetChanged();
	}

	/*
	 * 加载数据
	 */
	public void loadData() {

		if (null != exPlayMenuDao) { // 如果不为空
			// The database is keyed by a compact date ("yyyyMMdd"), while the server request uses
			// the dashed "yyyy-MM-dd" form of the same date.
			String time = (new SimpleDateFormat("yyyyMMdd")).format(date
					.getDate());
			List<ExPlayMenu> exPlayMenus = exPlayMenuDao
					.getExPlayMenusByDates(time, channel.getId());
			// Cached rows are shown at once; only an empty or null result triggers a network fetch
			// with the progress bar visible.
			if (null != exPlayMenus && !exPlayMenus.isEmpty()) {
				list.clear();
				list.addAll(exPlayMenus);
				adapter.notifyDataSetChanged();
				System.out.println("今天数据库查询到");
				// 开启定时器
				getDateTimer();
			} else {
				System.out.println("今天请求数据");
				progressBar.setVisibility(View.VISIBLE);

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				AsyGetTodyData(format.format(date.getDate()));

				// 开启定时器
				getDateTimer();
			}
		}
	}

	/**
	 * Any existing timer is cancelled before a new one is made, so repeated loadData calls leave
	 * exactly one refresh timer.
	 */
	public void getDateTimer() {
		if(null==liveTimer){
			initTimer();
		}else{
			liveTimer.cancel();
			liveTimer = null;
			initTimer();
		}
	}
	
	private void initTimer(){
		liveTimer = new Timer();
		// The first run is one minute after scheduling and then every minute. TimerTask runs on
		// the Timer's own thread, so it posts to handler, and the fetch is started from the
		// handler's thread.
		liveTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						System.out.println("更新今天数据");
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						AsyGetTodyDataAndUpload(format
								.format(ExProgramCurrentListView.this.date
										.getDate()));
					}
				});
			}
		}, 60 * 1000, 60 * 1000);
	}

	/*
	 * ListView事件
	 */
	private void action() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Looked up for every click, with state "1", but only used by the "已下载" branch. It
				// may be null there if no matching download record exists.
				ExDownModel downModel = exdownDao
						.getExDownModelsByPgmidAndStateAndDate(
								list.get(position).getChnid(), list.get(position)
								.getPgmid(), "1", list.get(position).getDate());
				TextView tv = (TextView) view.findViewById(R.id.tvStatus);
				String tag = (String) tv.getTag();
				// The row label flips immediately, before the server answers. The alarm and the
				// appointment row are only written when handler receives the success reply (code
				// 364).
				if (tag.equals("预约")) { // 未预约
					programReserve(list.get(position), 1);
					tv.setText("已预约");
					tv.setTag("已预约");
				} else if (tag.equals("已预约")) { // 已预约-取消预约
					programReserve(list.get(position), 0);
					tv.setText("预约");
					tv.setTag("预约");
				} else if (tag.equals("正在播放")) { // 正在播放
					if("radio".equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("radioProgramLiveChange");
						i.putExtra("date", (Serializable) list.get(position));
						i.putExtra("onClick", true);
						context.sendBroadcast(i);
					}else if("tv".equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("tvProgramLiveChange");
						i.putExtra("date", (Serializable) list.get(position));
						i.putExtra("onClick", true);
						context.sendBroadcast(i);
					}
				} else if (tag.equals("回播")) {
					// Marks this program as the one being replayed. Notifying the adapter repaints
					// the rows that read this value.
					ExAPPlication.exPlayMenu = list.get(position);
					adapter.notifyDataSetChanged();
					if(("radio").equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("radioProgramCurrentHistory");
						i.putExtra("date", (Serializable) list.get(position));
						context.sendBroadcast(i);
					}else if(("tv").equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("tvProgramCurrentHistory");
						i.putExtra("date", (Serializable) list.get(position));
						context.sendBroadcast(i);
					}
				} else if (tag.equals("直播")) {
					if("radio".equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("radioProgramLiveChange");
						i.putExtra("date", (Serializable) list.get(position));
						i.putExtra("onClick", true);
						context.sendBroadcast(i);
					}else if("tv".equals(ExProgramCurrentListView.this.pageType)){
						Intent i = new Intent("tvProgramLiveChange");
						i.putExtra("date", (Serializable) list.get(position));
						i.putExtra("onClick", true);
						context.sendBroadcast(i);
					}
					// Returning to live clears the replay marker set by the "回播" branch.
					ExAPPlication.exPlayMenu = null;
					adapter.notifyDataSetChanged();
				} else if (tag.equals("已下载")) {
					if ("radio".equals(ExProgramCurrentListView.this.pageType)) {
							Intent i = new Intent("radioProgramDownModel");
							i.putExtra("downModel", downModel);
							context.sendBroadcast(i);
					} else if ("tv".equals(ExProgramCurrentListView.this.pageType)) {
							Intent i = new Intent("tvProgramDownModel");
							i.putExtra("downModel", downModel);
							context.sendBroadcast(i);
					}

				}
			}
		});
	}

	// 初始化
	private void init(View view) {
		exdownDao = new ExDownDao(context);
		appointMentDao = new ExAppointMentDao(context);
		listview = (ListView) view.findViewById(R.id.mListView);
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

		// The handler is passed to the adapter so row actions can post to the same message codes
		// handled below.
		adapter = new ExTodayAdapter(context, list, handler, pageType);
		listview.setAdapter(adapter);

	}

	/*
	 * 异步线程请求获取节目列表数据
	 */
	private void AsyGetTodyData(final String strDate) {

		ExAsyncPool.getAsyncPool().addTask(new Runnable() {

			@Override
			public void run() {
				String result;
				Message msg = handler.obtainMessage();
				try {
					result = ExWebUtil.getInstance().getPlayList(
							channel.getId(), strDate);
					// An empty or null body is reported as FAIL. The obtained msg is then left
					// unsent.
					if (null == result || result.equals("")) {
						handler.sendEmptyMessage(FAIL);
					} else {

						// The parser receives the date and channel being shown, plus a one-minute
						// value used during parsing.
						ArrayList<ExPlayMenu> reslist = ExDataParse.instance(
								context).pasePlayList(result, date, channel,
								60 * 1000);

						msg.what = PROGRAM_RESULT;
						msg.obj = reslist;
						msg.sendToTarget();
					}
				} catch (ExMyException e) {
					// A server-side ExMyException reaches the user as a toast of its message via
					// SERVER_ERR. Any other exception becomes the generic FAIL toast.
					msg.what = SERVER_ERR;
					msg.obj = e.getMessage();
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		});

	}

	/**
	 * The synchronized lock covers only submitting the task; the fetch itself runs later on a pool
	 * thread. Exceptions here are only printed, so the periodic refresh fails silently except for
	 * an empty body.
	 */
	private synchronized void AsyGetTodyDataAndUpload(final String strDate) {

		ExAsyncPool.getAsyncPool().addTask(new Runnable() {

			@Override
			public void run() {
				String result;
				Message msg = handler.obtainMessage();
				try {
					result = ExWebUtil.getInstance().getPlayList(
							channel.getId(), strDate);
					if (null == result || result.equals("")) {
						handler.sendEmptyMessage(FAIL);
					} else {

						ArrayList<ExPlayMenu> reslist = ExDataParse.instance(
								context).pasePlayList(result, date, channel,
								60 * 1000);

						msg.what = PROGRAM_UPLOAD;
						msg.obj = reslist;
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * value is 1 to reserve and 0 to cancel. It travels back to handler in arg1 so the success
	 * path knows which database and alarm work to do.
	 */
	private void programReserve(final ExPlayMenu exPlayMenu, final int value) {

		ExAsyncPool.getAsyncPool().addTask(new Runnable() {

			@Override
			public void run() {
				String ret = ExWebUtil.getInstance().programReserve(
						exPlayMenu.getBusi_type(), exPlayMenu.getBusi_id(),
						value);
				try {
					JSONObject jsonObject = new JSONObject(ret);
					String err_code = jsonObject.getString("err_code");
					// err_code "0" means success and sends code 364 with the program. Any other
					// code sends 182 with the server's err_msg for a toast.
					if ("0".equals(err_code)) {
						Message msg = new Message();
						msg.what = 364;
						msg.obj = exPlayMenu;
						msg.arg1 = value;
						handler.sendMessage(msg);
					} else {
						String err_msg = jsonObject.getString("err_msg");
						Message msg = new Message();
						msg.what = 182;
						msg.obj = err_msg;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Hidden for every message, including timer refreshes and reservation replies, not
			// just the initial load.
			progressBar.setVisibility(View.GONE); // 无论请求哪一条，请求回来之后都应该将该进度条隐藏

			switch (msg.what) {
			case PROGRAM_RESULT: {
				ArrayList<ExPlayMenu> result = (ArrayList<ExPlayMenu>) msg.obj;
				if (null != result && !result.equals("")) { // 判断是否为空
					// Clears and refills the same list object rather than replacing it, because
					// the adapter holds that reference.
					list.removeAll(list);
					list.addAll(result);
					adapter.notifyDataSetChanged();

					String time = new SimpleDateFormat("yyyyMMdd")
							.format(date.getDate());
					List<ExPlayMenu> todaylist = exPlayMenuDao
							.getExPlayMenusByDates(time, channel.getId());
					// Rows are inserted only if the database still has none for this date and
					// channel, so a fetch that races with another fill does not duplicate rows.
					if (todaylist.isEmpty()) { // 数据库没有数据，则添加
						exPlayMenuDao.addExPlayMenuList(list);
					}
				}

				break;
			}

			case PROGRAM_UPLOAD: {
				ArrayList<ExPlayMenu> result2 = (ArrayList<ExPlayMenu>) msg.obj;
				if (null != result2 && !result2.equals("")) { // 判断是否为空
					list.removeAll(list);
					list.addAll(result2);
					adapter.notifyDataSetChanged();

					String time = new SimpleDateFormat("yyyyMMdd")
							.format(date.getDate());
					List<ExPlayMenu> todaylist = exPlayMenuDao
							.getExPlayMenusByDates(time, channel.getId());
					// A refresh only updates rows that already exist. If nothing was cached, the
					// fresh list is shown but not saved.
					if (!todaylist.isEmpty()) { // 数据库有数据，则更新
						exPlayMenuDao.updateAllExPlayMenuById(list);
					}
				}
				break;
			}

			case FAIL:
				try {
					ExTools.showToast(context, "获取失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 182:
				String err_pro = (String) msg.obj;
				ExTools.showToast(context, err_pro);
				break;

			case SERVER_ERR:
				String server_error = (String) msg.obj;
				ExTools.showToast(context, server_error);
				break;
				
			case 364:
				ExPlayMenu exPlayMenu = (ExPlayMenu) msg.obj;
				ExProgram program = ExBeanUtil.PlayMenuToExProgram(exPlayMenu);
				int value = msg.arg1;
				ExAlarmUtil alarmUtil = new ExAlarmUtil(context);
				if (value == 1) { // 预约
					if(null!=program){
						ExAlarm exAlarm = new ExAlarm();
						// Alarm type 0 is used for radio and 1 for tv. For any other pageType the
						// type is left at its default.
						if ("radio".equals(pageType)) {
							exAlarm.setAlarmType(0);
						} else if ("tv".equals(pageType)) {
							exAlarm.setAlarmType(1);
						}
						exAlarm.setCircle("0");
						exAlarm.setStatus(0);
						// The alarm row is stored first so its generated id can be saved on the
						// appointment and used to schedule the system alarm at the program's play
						// date.
						int _id = ExAlarmDao.getInstance(context).addAndGetId(exAlarm);
						program.setAlarm_id(_id);
						appointMentDao.addExProgram(program);
						exAlarm.set_id(_id);
						try {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(program.getPlayDate());
							alarmUtil.set(calendar.getTimeInMillis(), _id, exAlarm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				} else { // 取消预约
					if(null!=program){
						// The appointment is removed by business id, type and channel. The alarm
						// record is looked up only when the program carries a positive alarm id,
						// and is then cancelled and deleted by that id.
						appointMentDao.deleteExProgramById(program.getBusi_id(),program.getBusi_type(),program.getChnid());
						long alarm_id = program.getAlarm_id();
						ExAlarm al = null;
						if(alarm_id>0){
							al = ExAlarmDao.getInstance(context).getById((int)alarm_id);
						}
						alarmUtil.cancle((int)alarm_id,al);
						ExAlarmDao.getInstance(context).delete(String.valueOf(alarm_id));
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/*
	 * 定位到直播节目
	 */
	public void findLive(){
		// Asks the DAO which program is playing now, then selects the first row with the same play
		// date. If no row matches, the selection is left unchanged.
		ExPlayMenu exPlayMenu = exPlayMenuDao.getCurrentExPlayMenu(new Date(), channel.getId());
		for (int i = 0; i < list.size(); i++) {
			if(exPlayMenu.getPlayDate().equals(list.get(i).getPlayDate())){
				listview.setSelection(i);
				break;
			}
		}
	}
}
