/*
 * Lists break-news items by topic, one page at a time. onCreate wires a list that only loads more
 * on scroll, then loads the latest topic. BreakListLoader fetches the topic list once while the
 * shared cache is empty, then queries one page. It rebuilds the navigation buttons from the
 * topics, appends or replaces rows and advances mPageIndex. mLoadTask holds the single running
 * load: changing topic cancels it, and asking again for the same topic while it runs does nothing.
 * BreakItemOPTask sends a recommend add or cancel and on success reloads the selected topic from
 * page 0.
 */
package com.teltezo.gytv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
import com.teltezo.baselibs.utils.KListPauseOnScrollListener;
import com.teltezo.baselibs.utils.KNetException;
import com.teltezo.comm.control.KXListViewHolder;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.BreakListAdapter;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.MediaTopic;
import com.teltezo.gytv.entry.MediaTopicCache;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.GytvUtil;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class BreakListActivity extends BaseActivity implements View.OnClickListener {
	public static final int MSG_BREAK_ITEM_OP = 1374553512;
	/**
	 * Negative pseudo topic IDs. In the loader, LATEST sorts by "time", HOT by "hot", and MINE
	 * sets the mine flag.
	 */
	public static final int TOPIC_LATEST = -1;
	public static final int TOPIC_HOT = -2;
	public static final int TOPIC_MINE = -3;

	/**
	 * Built in the same order as topics, so a button's index here is also its index in topics.
	 */
	private List<View> mNavBtns = new ArrayList<View>();
	private ViewGroup mViewBar;
	/** 专题缓存 */
	private MediaTopicCache mTopicCache;
	private ListView mBreakList;
	private BreakListAdapter mBreakListAdapter;
	private KXListViewHolder mBreakListHolder;
	/** 正在读取的任务 */
	private AtomicReference<AsyncTask<?, ?, ?>> mLoadTask;
	/** 已选择的专题目录 */
	private int mSelTopicID;
	/** 下一页要读取的页号 */
	private int mPageIndex;
	/** 总页数 */
	private int mPageCount;
	// 表示position的值，初始化id的值为-1
	private int position = -1;
	//爆料列表中所有专题
	private List<MediaTopic> topics = new ArrayList<MediaTopic>();
	private ImageButton add_breaks;
	/**
	 * Shared with the list adapter; onActivityResult also uses its controller to finish SSO
	 * authorisation.
	 */
	private ExShareUtil exShareUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_breaks);
		initToolBar();
		setMTitle("微热点");
		exShareUtil = new ExShareUtil(this);
		// The toolbar's right button opens the create screen when logged on, otherwise the login
		// screen.
		add_breaks = (ImageButton) getToolbarRight();
		add_breaks.setImageResource(R.drawable.new_breaks);
		add_breaks.setVisibility(View.VISIBLE);
		add_breaks.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GytvCenter.isLogon()) {
					Intent intent = new Intent(BreakListActivity.this,
							BreakCreateActivity.class);
					startActivity(intent);
				} else {
					UserLoginActivity.login(getActivity());
				}
			}
		});
		mTopicCache = GytvCenter.instance().mBreakTopicCache;
		// Clearing the shared topic cache makes the first loader fetch the topic list again.
		mTopicCache.clear();
		// A null value means no load is running.
		mLoadTask = new AtomicReference<AsyncTask<?, ?, ?>>(null);
		mBreakList = (ListView) findViewById(R.id.break_list_listview);
		mBreakListHolder = new KXListViewHolder();
		mBreakListHolder.attach(mBreakList);
		mBreakListHolder.setEnablePullRefresh(false);
		mBreakListHolder.setOnScrollListener(new KListPauseOnScrollListener(
				getActivity()));
		mBreakListAdapter = new BreakListAdapter(LayoutInflater.from(this),
				this, exShareUtil);
		mBreakList.setAdapter(mBreakListAdapter);
		mBreakListHolder
				.setOnRefreshListener(new KXListViewHolder.OnRefreshListener() {
					// Pull refresh is disabled, so a refresh only ends the refresh state.
					public void onRefresh() {
						mBreakListHolder.finishLoad();
					}

					public void onLoadMore() {
						// Passing the current topic keeps paging instead of resetting to page 0.
						startLoadTask(mSelTopicID);
					}
				});
		mSelTopicID = TOPIC_LATEST;
		mPageIndex = 0;
		mPageCount = 0;
		mViewBar = (ViewGroup) findViewById(R.id.navigation_bar);
		// Buttons go into the bar's first child, not the bar itself.
		mViewBar = (ViewGroup) mViewBar.getChildAt(0);
		/* 为页面控件设定需要显示的值 */
		startLoadTask(mSelTopicID);
	}

	/**
	 * 导航栏选项的显示
	 */
	public void setItemTexts(CharSequence[] texts) {
		// Called after every successful load, so buttons are recreated and their selection must be
		// reapplied afterwards.
		mNavBtns.clear();
		mViewBar.removeAllViews();
		for (CharSequence text : texts) {
			View view = getLayoutInflater()
					.inflate(R.layout.navbar_item, null);
			TextView navbtn = (TextView) view
					.findViewById(R.id.navigation_bar_item_text);
			navbtn.setText(text);
			navbtn.setOnClickListener(this);
			mNavBtns.add(navbtn);
			mViewBar.addView(view);
			mViewBar.scrollTo(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Dismisses the progress dialog and cancels any running load before leaving.
		GytvUtil.stopProgressDialog();
		stopLoadTask();
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 导航栏的点击事件
	 */
	@Override
	public void onClick(View v) {
		// 获取控件id
		int id = v.getId();

		// Finds the tapped button's index and selects only it. For example, tapping the third
		// button sets position to 2 and loads topics.get(2).id.
		if (id == R.id.navigation_bar_item_text) {
			for (int i = 0; i < mNavBtns.size(); i++) {
				if (v == mNavBtns.get(i)) {
					position = i;
					mNavBtns.get(i).setSelected(true);
				} else {
					mNavBtns.get(i).setSelected(false);
				}
			}
			startLoadTask(topics.get(position).id);
		}

	}

	/**
	 * 拿到分享的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = exShareUtil.getmController().getConfig()
				.getSsoHandler(requestCode);
		// Forwards the result to the share SSO handler registered for this request code so its
		// login can complete.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (resultCode == Activity.RESULT_OK) {
			if (GytvCenter.isLogon()) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 启动某专题的数据读取
	 * 
	 * @param topicID
	 *            专题ID
	 */
	private void startLoadTask(int topicID) {
		// A new topic cancels the running load and restarts paging at 0. The same topic returns
		// early while a load runs, so repeated scroll triggers do not send duplicate requests.
		if (topicID != mSelTopicID) {
			stopLoadTask();
			mSelTopicID = topicID;
			mPageIndex = 0;
			mPageCount = 0;

		} else {
			if (mLoadTask.get() != null)
				return;
		}

		BreakListLoader task = new BreakListLoader();
		mLoadTask.set(task);
		task.execute(mSelTopicID);
	}

	/**
	 * 尝试停止正在进行的数据读取，如果当前无正在进行的读取，不执行任何操作
	 */
	private void stopLoadTask() {
		if (mLoadTask.get() != null) {
			try {
				// cancel(true) may interrupt the background thread; any exception is ignored
				// because the slot is cleared below either way.
				mLoadTask.get().cancel(true);
			} catch (Exception e) {
			}
		}
		mLoadTask.set(null);
	}

	/**
	 * 内部类，用于操作爆料
	 * 
	 */
	private class BreakItemOPTask extends AsyncTask<Integer, Integer, String> {
		private BreakItem mItem;

		public BreakItemOPTask(BreakItem item) {
			super();
			this.mItem = item;
		}

		@Override
		protected String doInBackground(Integer... params) {
			String action = "";
			// An argument of 1 cancels the recommendation; any other value adds it.
			if (params[0] == 1) {
				action = "cancel";
			} else {
				action = "add";
			}
			GytvPortalRsp rsp = GyPortalUser.cmd_recommend(mItem.id, action,
					"breaknews");

			if (rsp.error == 0) {
				mItem.my_recommand = 10;
			}
			// An empty string signals success; onPostExecute tests its length.
			return (rsp.error == 0) ? "" : rsp.errmsg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			mLoadTask.set(null);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The slot is shared with the loader; after a success a fresh loader is stored there,
			// so startLoadTask treats a load as running.
			mLoadTask.set(null);
			if (result.length() < 1) {
				Toast.makeText(BreakListActivity.this, "操作成功", Toast.LENGTH_LONG)
						.show();
				BreakListLoader task = new BreakListLoader();
				mLoadTask.set(task);
				// With no tab tapped yet, the reload uses the first topic.
				if (position == -1) {
					position = 0;
				}
				// The second argument makes the loader request page 0 and record ding = 0, so
				// onPostExecute clears the list rather than appending.
				task.execute(topics.get(position).id, 0);
				mBreakListAdapter.notifyDataSetChanged();
			} else {
				ExTools.showToast(getActivity(), "操作失败");
			}
			super.onPostExecute(result);
		}
	}

	private class BreakListLoader extends
			AsyncTask<Integer, Integer, GytvPortalRsp> {

		@Override
		protected GytvPortalRsp doInBackground(Integer... params) {
			// The topic list is fetched only while the cache is empty; a null result becomes an
			// empty list so later size checks work.
			if (mTopicCache.size() < 1) {
				GytvPortalRsp rsp = GyPortalUser.cmd_topiclist();
				topics = (List<MediaTopic>) rsp.getData();
				if (topics != null) {
					mTopicCache.putAll(topics);
				} else {
					topics = new ArrayList<MediaTopic>();
				}
			}
			if (isCancelled())
				return null;
			int topic_id = 0;
			// Without arguments the query uses topic 0.
			if (params.length > 0) {
				topic_id = params[0];
			}

			boolean mine = false;
			if (topic_id == TOPIC_MINE) {
				mine = true;
			}
			String orderby = "";
			if (topic_id == TOPIC_LATEST) {
				orderby = "time";
			} else if (topic_id == TOPIC_HOT) {
				orderby = "hot";
			}

			// LATEST is sent as the first real topic with time ordering. For example, topics [7,
			// 9] turn -1 into topic 7 with orderby "time". HOT stays -2 with "hot".
			if (topics != null)
				if (topic_id == TOPIC_LATEST && topics.size() > 0) {
					topic_id = topics.get(0).id;
				}
			GytvPortalRsp rsp;

			// 带有第二个参数时从第一页重新读取，并记录该参数
			if (params.length > 1) {
				rsp = GyPortalUser.cmd_query_ex(topic_id, mine, orderby, 0);
				// Records the reload marker for onPostExecute.
				rsp.ding = params[1];
			} else {
				rsp = GyPortalUser.cmd_query_ex(topic_id, mine, orderby,
						mPageIndex);
			}
			if (isCancelled())
				return null;
			return rsp;

		}

		@Override
		protected void onPreExecute() {
			// On the first page it shows the progress dialog, re-enables scroll loading and jumps
			// to the top row.
			if (mPageIndex == 0) {
				GytvUtil.startProgressDialog(BreakListActivity.this);
				mBreakListHolder.setEnableScrollLoad(true);
				mBreakList.setSelection(0);
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// compareAndSet keeps a cancelled loader from clearing a newer loader's slot.
			mLoadTask.compareAndSet(this, null);
			mBreakListHolder.finishLoad();
			super.onCancelled();
		}

		protected void onPostExecute(GytvPortalRsp rsp) {
			GytvUtil.stopProgressDialog();
			mLoadTask.set(null);
			mBreakListHolder.finishLoad();
			if (rsp != null) {
				if (rsp.error_code == 0) {
					CharSequence[] texts = new CharSequence[topics.size()];
					for (int i = 0; i < topics.size(); i++) {
						texts[i] = topics.get(i).name;
					}
					setItemTexts(texts);
					@SuppressWarnings("unchecked")
					RspQueryList<BreakItem> rpts = (RspQueryList<BreakItem>) rsp
							.getData();
					// Page 0 takes the page count and starts from an empty list.
					if (mPageIndex == 0) {
						mPageCount = rpts.page_cnt;
						mBreakListAdapter.clear();
					}
					// A ding other than -1, such as the 0 set by a reload, also replaces the rows.
					if (rsp.ding != -1) {
						mBreakListAdapter.clear();
					}
					mBreakListAdapter.addItems(rpts.dataList);

					mBreakListAdapter.notifyDataSetChanged();
					// 更新下一页索引和状态
					mPageIndex++;
					// More pages load only if this page had rows and the next index is below
					// page_total. For example, with page_total 3, loading page 2 makes mPageIndex
					// 3 and turns scroll loading off.
					boolean com = rpts.dataList.size() > 0
							&& mPageIndex < rsp.page_total;
					mBreakListHolder.setEnableScrollLoad(com);
					// Reapplies the selection lost when setItemTexts recreated the buttons,
					// defaulting to the first button.
					if (mNavBtns != null && position != -1) {
						mNavBtns.get(position).setSelected(true);
					}
					if (position == -1 && mNavBtns.size() > 0) {
						mNavBtns.get(0).setSelected(true);
					}
				} else {
					ResponseUtils.onError(getActivity(), TAG,
							new KNetException(rsp.errmsg));
				}
			}
			super.onPostExecute(rsp);
		}
	}
}
