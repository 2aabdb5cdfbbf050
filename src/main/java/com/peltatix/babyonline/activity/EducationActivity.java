/*
 * Builds an education home page: a list headed by a banner pager and a row of category tags,
 * showing at most four resource items. initActionbar sets the title from the Intent and calls
 * initView, which adds the header, shows a progress view and sends the first request. Replies
 * arrive on the handler as message 10001, and updatePage rebuilds the banner, tags and items
 * before showing the list. Message 404 only hides the progress and refresh indicators. Tapping a
 * tag or the "more" link opens EducationMoreActivity, and tapping an item opens its detail page in
 * WebViewActivity.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.BannerAdapter;
import com.peltatix.babyonline.adapter.EducationAdapter;
import com.peltatix.babyonline.bean.EducationItem;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EducationActivity extends BaseActivity{
	private Toolbar toolbar;
	private ListView list;
	List<EducationItem> educationItems;
	private TextView internalEmpty;
	EducationAdapter educationAdapter;
	JSONArray resource_type;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private FrameLayout listContainer;
	private LinearLayout progressContainer;
	ViewPager mViewPager;

	/**
	 * pageIndex is the next page to request, and pageCount is the page total read from the last
	 * reply.
	 */
	int pageIndex = 1;
	int pageCount = 1;
	RequestHandle requestHandle;

	View list_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(mContext,R.layout.toolbar_refresh_list_content,null);
		setContentView(rootView);
		// The header is inflated here, before initView, because initView looks up the banner pager
		// inside it and adds it to the list.
		list_head = View.inflate(mContext,R.layout.item_of_education_head,null);
		initActionbar();
	}

	@Override
	public void initView() {
		super.initView();
		educationItems = new ArrayList<>();

		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		list = (ListView) findViewById(R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		internalEmpty = (TextView) findViewById(R.id.internalEmpty);
		listContainer = (FrameLayout) findViewById(R.id.listContainer);
		// Progress stays visible and the list hidden until the first reply reaches updatePage.
		progressContainer.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		mViewPager = (ViewPager) list_head.findViewById(R.id.mViewPager);

		educationAdapter = new EducationAdapter(educationItems);
		list.addHeaderView(list_head);
		list.setAdapter(educationAdapter);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh always restarts from page 1, so its reply replaces the items
				// instead of appending to them.
				pageIndex = 1;
				refresh();
			}
		});
		refresh();

		findViewById(R.id.to_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,EducationMoreActivity.class);
				intent.putExtra("isMore",true);
				intent.putExtra("title","更多");
				startActivity(intent);
			}
		});

		list.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * The handle is stored so the scroll listener can tell whether a request is still running and
	 * the Snackbar action can cancel it.
	 */
	private void refresh(){
		RequestParams params = new RequestParams();
		params.put("page",pageIndex);
		requestHandle =Post("http://server.example/baby/index.php/Index/Action/resource", null,handler,10001);
	}

	private void updatePage(String data){
		JSONObject rootObject = JSON.parseObject(data);
		BannerAdapter bannerAdapter = new BannerAdapter(rootObject.getJSONArray("banner"));
		mViewPager.setAdapter(bannerAdapter);

		((SmartTabLayout)findViewById(R.id.viewpagertab)).setViewPager(mViewPager);

		LinearLayout tagGroup = (LinearLayout) list_head.findViewById(R.id.tagGroup);
		// Tags are rebuilt on every reply, and clearing first keeps repeated refreshes from
		// stacking duplicate rows.
		tagGroup.removeAllViews();

		resource_type = rootObject.getJSONArray("resource_type");
		for(int i=0;i<resource_type.size();i++){
			ViewGroup tagView = (ViewGroup) View.inflate(mContext, R.layout.item_of_education_tag, null);
			// Each listener keeps only its index and reads resource_type on click, so it uses the
			// array from the latest reply.
			tagView.setOnClickListener(new TagGroup(i));
			ViewGroup view = (ViewGroup) tagView.getChildAt(0);
			Glide.with(mContext).load("http://server.example/baby/"+resource_type.getJSONObject(i).getString("logo")).into((ImageView) view.getChildAt(0));
			((TextView)view.getChildAt(1)).setText(resource_type.getJSONObject(i).getString("name"));
			tagGroup.addView(tagView);
		}

		// Page 1 replaces the items, and later pages append to them.
		if(pageIndex==1) {
			educationItems.clear();
		}
		if(rootObject.get("resource")!=null){
			educationItems.addAll(JSON.parseArray(rootObject.getString("resource"), EducationItem.class));
		}

		// Keep only the first four items
		for(int i=educationItems.size()-1;i>3;i--){
			// With 10 items, i runs from 9 down to 4, leaving indexes 0 to 3. With four or fewer
			// items the loop does not run.
			educationItems.remove(i);
		}

		educationAdapter.notifyDataSetChanged();
		listContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		mSwipeRefreshLayout.setRefreshing(false);
		// getIntValue gives 0 when "page" is missing, and then no further page passes the
		// pageIndex < pageCount check.
		pageCount = rootObject.getIntValue("page");
		SnackbarManager.dismiss();
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what){
				case 10001:
					updatePage(msg.obj.toString());
					break;
				case 404:
					progressContainer.setVisibility(View.GONE);
					mSwipeRefreshLayout.setRefreshing(false);
					SnackbarManager.dismiss();
					break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header view takes position 0, so item positions are shifted by one: position 1
			// maps to educationItems index 0.
			if (position < list.getHeaderViewsCount()) {
				return;
			}
			Intent intent = new Intent(mContext,WebViewActivity.class);
			// The detail URL carries the item's rid, the current user's id and a fixed user_type
			// of 1.
			intent.putExtra("url","http://server.example/baby/index.php/Index/Action/resource_detail"+"?rid="+educationItems.get(position-1).getRid()+"&"+
					"user_id="+Util.UserInfo.user_id+"&user_type="+ "1");
			startActivity(intent);
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads the next page only when more pages remain, the last row is visible and the
			// previous request has finished. pageIndex moves forward before refresh so the request
			// asks for the new page.
			if (pageIndex < pageCount && (firstVisibleItem+visibleItemCount)>=totalItemCount && requestHandle.isFinished()) {
				pageIndex ++;
				Snackbar loadingSnackBar = Snackbar.with(mContext).text("正在加载更多...")
						.actionLabel("取消")
						.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
						.color(0xFF434142)
						.actionListener(new ActionClickListener() {
							@Override
							public void onActionClicked(Snackbar snackbar) {
								// Cancelling a pending request undoes the increment, so the same
								// page is requested again on the next scroll to the bottom.
								if(requestHandle!=null && !requestHandle.isFinished()) {
									requestHandle.cancel(true);
									pageIndex--;
								}
							}
						}).actionColor(getResources().getColor(R.color.primary));
				refresh();
				SnackbarManager.show(loadingSnackBar);
			}
		}
	};
	@Override
	public void initActionbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		super.initActionbar();
		setTitle(getIntent().getStringExtra("title"));
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class TagGroup implements View.OnClickListener{
		int index;

		public TagGroup(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,EducationMoreActivity.class);
			// A tag sends its tid with isMore false to open one category, whereas the "more" link
			// sends isMore true with no tid.
			intent.putExtra("tid",resource_type.getJSONObject(index).getString("tid"));
			intent.putExtra("isMore",false);
			intent.putExtra("title",resource_type.getJSONObject(index).getString("name"));
			startActivity(intent);
		}
	}
}
