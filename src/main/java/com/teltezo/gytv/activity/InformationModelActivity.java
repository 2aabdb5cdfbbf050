/*
 * Shows one news module. The column id and title come from the launching Intent, and a background
 * task loads that column's sub-columns, whose names fill a navigation bar. Selecting a nav entry,
 * or the first entry after loading, points the list holder at that sub-column and reloads the
 * media list; with no sub-columns, the list loads with subtype 0. mLoadTask keeps a second column
 * query from starting while one is still running.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.UDroidLib;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.MediaListViewHolder;
import com.teltezo.gytv.control.NavBarViewHolder;
import com.teltezo.gytv.control.OnMediaListListener;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻模块
 */
public class InformationModelActivity extends FragmentActivity implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private ImageView back;
	private TextView title;
	private MediaListViewHolder mListHolder;
	// 当前模块下的所有栏目
	private List<MediaItem> mSubItems = new ArrayList<MediaItem>();
	private NavBarViewHolder mNavHolder;
	/**
	 * Shared query whose subtype selects which sub-column loadMediaData fetches.
	 */
	private MediaQuery mQuery = new MediaQuery();
    private CategoryLoadTask mLoadTask = null;
	private int item_id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_information);

		UDroidLib.initialize(this, "资讯", false);
		inflater = LayoutInflater.from(this);

		title = (TextView) findViewById(R.id.title_gy);
		back = (ImageView) findViewById(R.id.back_gy);
		back.setOnClickListener(this);

		mNavHolder = new NavBarViewHolder();
		View navBarView = inflater.inflate(R.layout.layout_page_navbar, null);
		mNavHolder.attach(navBarView);
		mNavHolder.setOnNavItemClickListener(new NavBarViewHolder.OnNavItemClickListener() {

			@Override
			public void onNavItemClick(int position) {
				mListHolder.column_id = mSubItems.get(position).id;
				loadMedias(position);
			}
		});

		Intent intent = getIntent();
		item_id = intent.getIntExtra("column_id", 0);
		name = intent.getStringExtra("name");
		title.setText(name);
		mListHolder = new MediaListViewHolder("新闻");
		mListHolder.isNews = true;
		mListHolder.attach((ListView) findViewById(R.id.media_list_new), 0,
				new OnMediaListListener() {

					@Override
					public void onLoading(boolean isLoading) {
					}

				}, new View[] { navBarView }, this, mListHolder.isNews, "news",
				item_id);
		startLoadTask();

	}

	// 请求数据
	protected void startLoadTask() {

		// A call while a task is running does nothing; the field is cleared in onPostExecute and
		// onCancelled.
		if (mLoadTask == null) {
			mLoadTask = new CategoryLoadTask();
			mLoadTask.execute();
		}
	}

	// 切换新闻数据
	private void loadMedias(int position) {
		if (position >= 0 && position < mSubItems.size()) {
			MediaItem item = mSubItems.get(position);
			// Picking a different sub-column queries its id, while picking the one already queried
			// resets subtype to 0. For example, with subtype 5, a tap on item 5 queries 0 and a
			// further tap queries 5 again. Both paths reload the list.
			if (mQuery.subtype != item.id) {
				mListHolder.column_id = item.id;
				mQuery.subtype = item.id;
				mListHolder.loadMediaData(mQuery, true);
			} else {
				mListHolder.column_id = item.id;
				mQuery.subtype = 0;
				mListHolder.loadMediaData(mQuery, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gy:
			onBackPressed();
			break;
		}
	}

	private class CategoryLoadTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Runs on a background thread; the list is replaced only when error is 0 and the task
			// wasn't cancelled.
			PortalMediaListRsp rsp = GytvPortal.query_column_list(item_id);
			if (rsp.error == 0) {
				if (!isCancelled()) {
					mSubItems.clear();
					mSubItems.addAll(rsp.items);
				}
			}
			// The error message is the task's result; onPostExecute treats an empty one as
			// success.
			return rsp.errmsg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			mLoadTask = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (KUtil.isEmptyString(result)) {
				// 没有子分类时加载当前分类下的媒体列表
				if (mSubItems.size() <= 0) {
					mQuery.subtype = 0;
					mListHolder.loadMediaData(mQuery, true);
				}

				// Builds one label per sub-column in list order, so nav position i maps to
				// mSubItems index i in onNavItemClick.
				CharSequence[] texts = new CharSequence[mSubItems.size()];
				for (int idx = 0; idx < mSubItems.size(); ++idx) {
					MediaItem item = mSubItems.get(idx);
					texts[idx] = item.name;
				}

				mNavHolder.setItemTexts(texts);
				if (!mSubItems.isEmpty()) {
					// After a successful fetch, the first sub-column is highlighted and loaded.
					mNavHolder.setSelection(0);
					loadMedias(0);
				}

			} else {
				// On failure the message is shown and the nav bar is left unchanged.
				Toast.makeText(InformationModelActivity.this, result,
						Toast.LENGTH_LONG).show();
			}
			// Cleared after either outcome so startLoadTask can run again.
			mLoadTask = null;
			super.onPostExecute(result);
		}
	}

}
