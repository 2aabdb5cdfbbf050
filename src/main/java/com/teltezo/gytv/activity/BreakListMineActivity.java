/*
 * Shows the signed-in user's own break-news items in a list, fetched one page of 10 at a time by a
 * background BreakListLoader. onCreate reads the "type" and "title" extras and starts the first
 * load, and scrolling to the end of the list calls startLoadTask again for the next page.
 * mLoadTask holds the task in flight, so only one load runs at a time, and mSelTopicID, mPageIndex
 * and mPageCount carry the paging state from one load to the next. After each page the loader
 * appends the rows, rebuilds the navigation buttons from topics and turns scroll loading on or
 * off.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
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

public class BreakListMineActivity extends BaseActivity implements  View.OnClickListener{

	/**
	 * Negative sentinel topic IDs; TOPIC_LATEST is the starting selection, and the loader swaps it
	 * for the first entry of topics when that list has any entries.
	 */
	public static final int TOPIC_LATEST = -1;
	public static final int TOPIC_HOT = -2;
	public static final int TOPIC_MINE = -3;

	public static final int MSG_BREAK_ITEM_OP = 0x51ee05a8;

	private ViewGroup mViewBar;
	private List<View> mNavBtns = new ArrayList<View>();
	private int position = -1;
	private List<MediaTopic> topics = new ArrayList<MediaTopic>();
	private LinearLayout layout_page_navbar;
	private ListView mBreakList;
	private BreakListAdapter  mBreakListAdapter;
	private KXListViewHolder  mBreakListHolder;
	/**
	 * The load task now running, or null; startLoadTask reads it to skip duplicate loads, and the
	 * task callbacks clear it.
	 */
	private AtomicReference<AsyncTask<?, ?, ?>> mLoadTask;

	private int               mSelTopicID;
	/**
	 * Next page to request: starts at 0, resets on a topic change and goes up by one after each
	 * successful page.
	 */
	private int               mPageIndex;
	private int               mPageCount;
	private ExShareUtil       exShareUtil = null;
	private MediaTopicCache   mTopicCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_breaks);

		initToolBar();
		setMTitle("我的爆料");
		layout_page_navbar = (LinearLayout) findViewById(R.id.layout_page_navbar);
		layout_page_navbar.setVisibility(View.GONE);
		exShareUtil = new ExShareUtil(BreakListMineActivity.this);

		// Shared cache held by GytvCenter, emptied each time this screen is created.
		mTopicCache = GytvCenter.instance().mBreakTopicCache;
		mTopicCache.clear();

		mLoadTask = new AtomicReference<AsyncTask<?,?,?>>(null);

		mBreakList = (ListView) findViewById(R.id.break_list_listview);
		mBreakListHolder = new KXListViewHolder();
		mBreakListHolder.attach(mBreakList);
		// Pull-to-refresh is off, so only the scroll-to-end load-more path (onLoadMore) fetches
		// data.
		mBreakListHolder.setEnablePullRefresh(false);

		mBreakListAdapter = new BreakListAdapter(LayoutInflater.from(this), this, exShareUtil);
		mBreakList.setAdapter(mBreakListAdapter);
		mBreakListHolder.setOnRefreshListener(new KXListViewHolder.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh only closes the indicator and loads nothing.
				mBreakListHolder.finishLoad();

			}

			@Override
			public void onLoadMore() {
				// Load-more keeps the current topic and type; startLoadTask returns at once if a
				// load is still running.
				startLoadTask(mSelTopicID,type);
			}
		});

		mSelTopicID = TOPIC_LATEST;
		mPageIndex = 0;
		mPageCount = 0;
		mViewBar = (ViewGroup) findViewById(R.id.navigation_bar);
		// The buttons go into the bar's first child, not into the bar itself.
		mViewBar = (ViewGroup) mViewBar.getChildAt(0);
		// Falls back to 1 when the extra is missing; the loader sends this value to the server as
		// a string.
		type = getIntent().getIntExtra("type", 1);
		String title = getIntent().getStringExtra("title");
		setMTitle(title);

		startLoadTask(mSelTopicID,type);
	}
	/**
	 * Rebuilds the navigation bar from scratch with one inflated navbar_item per text, storing
	 * each TextView in mNavBtns in the same order, so index i matches topics.get(i).
	 */
	public void setItemTexts(CharSequence[] texts) {
		mNavBtns.clear();
		mViewBar.removeAllViews();
		for (CharSequence text : texts) {
			View view = getLayoutInflater().inflate(R.layout.navbar_item, null);

			TextView navbtn = (TextView) view.findViewById(R.id.navigation_bar_item_text);
			navbtn.setText(text);
			navbtn.setOnClickListener(this);
			mNavBtns.add(navbtn);
			mViewBar.addView(view);

			mViewBar.scrollTo(0, 0);
		}
	}
	@Override
	public void onBackPressed() {
		// Cancels any running load before the screen closes.
		stopLoadTask();
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// The back key goes through onBackPressed so the load is cancelled, and it is still passed
		// on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes the result to the share library's SSO handler for this request code so a
		// third-party authorization can complete.
		UMSsoHandler ssoHandler = exShareUtil.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (resultCode == Activity.RESULT_OK){
			if(GytvCenter.isLogon()){

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	int type;

	/**
	 * A new topic cancels the current load and resets paging to page 0. For the same topic, a task
	 * in flight makes this return, so repeated load-more calls don't stack. For example, with
	 * mSelTopicID at -1 and a load running, startLoadTask(-1, type) does nothing.
	 */
	private void startLoadTask(int topicID,int type) {

		if (topicID != mSelTopicID) {
			stopLoadTask();

			mSelTopicID = topicID;
			mPageIndex = 0;
			mPageCount = 0;
		}
		else if (mLoadTask.get() != null) {
			return;
		}

		BreakListLoader task = new BreakListLoader();
		mLoadTask.set(task);
		// The loader reads its parameters by position: topic ID first, then type.
		task.execute(mSelTopicID,type);
	}
	private void stopLoadTask() {

		if (mLoadTask.get() != null) {
			// cancel(true) may interrupt the worker thread, and any exception is ignored; the
			// reference is cleared either way.
			try {mLoadTask.get().cancel(true);} catch (Exception e) {}
		}
		mLoadTask.set(null);
	}


	/**
	 * Sends an "add" recommend command for one item. On success it sets the item's my_recommand to
	 * 10 and returns an empty string; otherwise it returns the server's message. onPostExecute
	 * takes the empty string to mean success.
	 */
	private class BreakItemOPTask extends AsyncTask<Integer, Integer, String> {

		private BreakItem mItem;

		public BreakItemOPTask(BreakItem item) {
			mItem = item;
		}

		@Override
		protected String doInBackground(Integer... params) {

			if(params.length > 0){
				int index = params[0];
			}
			GytvPortalRsp r = GyPortalUser.cmd_recommend(mItem.id, "add", "breaknews");

			if (r.error == 0)
			{
				mItem.my_recommand = 10;
			}
			return (r.error == 0) ? "" :r.errmsg;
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

			mLoadTask.set(null);

			if (result.length() < 1) {
				Toast.makeText(BreakListMineActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				BreakListLoader task = new BreakListLoader();
				mLoadTask.set(task);
				// An unset position (-1) counts as the first topic, and that topic's ID is
				// reloaded with type 0.
				if (position == -1)
					position = 0;
				task.execute(topics.get(position).id,0);

				mBreakListAdapter.notifyDataSetChanged();
			} else {
				ExTools.showToast(BreakListMineActivity.this.getActivity(), "操作失败");
			}
			super.onPostExecute(result);
		}

	}


	/**
	 * Fetches the page at mPageIndex. It returns null when cancelled before or after the request,
	 * and onPostExecute then leaves the list as it is.
	 */
	private class BreakListLoader extends AsyncTask<Integer,Integer,GytvPortalRsp> {


		@Override
		protected GytvPortalRsp doInBackground(Integer... params) {
				
			if (isCancelled() == false) {

				int topicID = 0;
				if (params.length > 0) {
					topicID = params[0];
				}

				if (topics != null) {
					// Turns the TOPIC_LATEST sentinel into the first real topic's ID when topics
					// is not empty.
					if(topicID == TOPIC_LATEST){
						if (topics.size() > 0)
							topicID = topics.get(0).id;
					}
					
				}
				// Requests page mPageIndex with a page size of 10, passing the type parameter as a
				// string.
				GytvPortalRsp r = GyPortalUser.cmd_query_ex(0,
	                    "",
	                    String.valueOf(params[1]),                    
	                    true,
	                    0,
	                    mPageIndex,
	                    10);
				if (isCancelled() == false) {
					return r;
				}

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Only the first page shows the progress dialog, turns scroll loading back on and
			// jumps to the top; later pages load quietly.
			if (mPageIndex == 0) {
				GytvUtil.startProgressDialog(BreakListMineActivity.this);
				mBreakListHolder.setEnableScrollLoad(true);
				mBreakList.setSelection(0);
			}

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			GytvUtil.stopProgressDialog();
			// Clears the reference only if it still points to this task, so a newer task set by
			// startLoadTask is kept.
			mLoadTask.compareAndSet(this, null);
			mBreakListHolder.finishLoad();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(GytvPortalRsp rsp) {

			GytvUtil.stopProgressDialog();
			// Clears the in-flight marker so the next load-more can start.
			mLoadTask.set(null);
			mBreakListHolder.finishLoad();

			if (rsp != null) {
				if (rsp.error_code == 0) {
					CharSequence[] temp = new CharSequence[topics.size()];
					for(int i = 0;i < topics.size();i++){
						temp[i] = topics.get(i).name;
					}
					setItemTexts(temp);
					RspQueryList<BreakItem> rpts = (RspQueryList<BreakItem>) rsp.getData();

					// 对数据列表进行更新
					if (mPageIndex == 0) {
						// The first page records the page count and drops old rows; a ding value
						// other than -1 also clears the list before the new rows are added.
						mPageCount = rpts.page_cnt;
						mBreakListAdapter.clear();
					}

					if (rsp.ding != -1) {
						mBreakListAdapter.clear();
					}

					mBreakListAdapter.addItems(rpts.dataList);
					mBreakListAdapter.notifyDataSetChanged();
					mPageIndex = mPageIndex + 1;

					// 设置是否智能刷新
					boolean enable = false;

					// Scroll loading stays on only while the page had rows and mPageIndex ≤
					// page_total. For example, with page_total 3, after the fourth page mPageIndex
					// is 4 and loading stops; an empty page stops it as well.
					if (rpts.dataList.size() > 0 && mPageIndex <= rsp.page_total)
						enable = true;
					mBreakListHolder.setEnableScrollLoad(enable);
					// Highlights the chosen topic's button, or the first button when none has been
					// chosen.
					if(mNavBtns != null&&position!=-1){
						mNavBtns.get(position).setSelected(true);
					}
					if(position==-1&&mNavBtns.size()>0){
						mNavBtns.get(0).setSelected(true);
					}
				}
				else {
					// A server error code is reported through ResponseUtils along with the
					// server's message.
					ResponseUtils.onError(getActivity(), TAG, new KNetException(rsp.errmsg));
				}
			}

			super.onPostExecute(rsp);
		}
	}


}
