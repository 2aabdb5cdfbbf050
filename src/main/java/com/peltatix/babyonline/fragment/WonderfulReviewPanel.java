/*
 * Shows a paged, pull-to-refresh list of review items fetched from the server for one type and
 * act_id, and opens a video or detail screen when an item is tapped. onCreateView reads the
 * arguments and initView wires the views, adapter and listeners before sending the first request.
 * refresh posts the current pageIndex with handler code 10001, and the handler passes those
 * replies to updatePage. updatePage replaces the list on page 1, appends on later pages and stores
 * the page count from the reply. Scrolling to the end asks for the next page while one remains and
 * no request is running; the like, collect and feedback actions each work on one list position.
 */
package com.peltatix.babyonline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.activity.FeelBackActivity;
import com.peltatix.babyonline.activity.VideoActivity;
import com.peltatix.babyonline.activity.WonderfulReviewDetailsActivity;
import com.peltatix.babyonline.adapter.WonderfulReviewListAdapter;
import com.peltatix.babyonline.bean.Review;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WonderfulReviewPanel extends BaseFragment {

    /**
     * These view references are found in initView, so they can only be used after onCreateView has
     * inflated rootView.
     */
    private TextView internalEmpty;
    private ListView list;
    private LinearLayout progressContainer;
    private FrameLayout listContainer;
    private SwipeRefreshLayout mSwipeRefresh;

    WonderfulReviewListAdapter wonderfulReviewListAdapter;
    /**
     * This list is handed to the adapter in initView, and updatePage changes the same instance
     * before calling notifyDataSetChanged.
     */
    List<Review> reviewList;
    int type;
    String act_id;
    /**
     * pageIndex is the 1-based page the next refresh sends. pageCount starts at 1, so no load-more
     * can happen before the first reply sets it.
     */
    int pageIndex = 1;
    int pageCount = 1;
    /**
     * This is the handle of the latest list request; the scroll listener and the cancel action
     * check isFinished on it.
     */
    RequestHandle requestHandle;

    /**
     * type and act_id go into both the fields and the arguments Bundle, so onCreateView can
     * restore them when the fields start out empty.
     */
    public static WonderfulReviewPanel getInstance(int type,String act_id){
        WonderfulReviewPanel wonderfulReviewPanel = new WonderfulReviewPanel();
        wonderfulReviewPanel.type = type;
        wonderfulReviewPanel.act_id = act_id;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("act_id", act_id);
        wonderfulReviewPanel.setArguments(args);
        return wonderfulReviewPanel;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Argument values take priority, and the current field values are the fallbacks.
        if (getArguments() != null) {
            type = getArguments().getInt("type", type);
            act_id = getArguments().getString("act_id", act_id);
        }
        rootView = inflater.inflate(R.layout.base_listview, null);
        initView();
        return rootView;
    }

    private void initView() {
        reviewList = new ArrayList<Review>();
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progressContainer);
        list = (ListView) rootView.findViewById(R.id.list);
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefresh);
        internalEmpty = (TextView) rootView.findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) rootView.findViewById(R.id.listContainer);
        mSwipeRefresh.setColorSchemeResources(R.color.actionbar_background_color);

        // The loading state stays until the first reply reaches updatePage, or a 404 message hides
        // the progress view.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        wonderfulReviewListAdapter = new WonderfulReviewListAdapter(reviewList,mContext);
        list.setAdapter(wonderfulReviewListAdapter);
        list.setOnScrollListener(scrollListener);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes updatePage clear the old items before it adds the
                // fresh ones.
                pageIndex = 1;
                refresh();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The file type is compared in lower case, so "MP4" also opens VideoActivity,
                // which gets only the first watermark image. Every other type opens the detail
                // screen with the content and the whole image array.
                if ("mp4".equals(reviewList.get(position).getFile_type().toLowerCase())){
                    intent.setClass(mContext, VideoActivity.class);
                    intent.putExtra("wm_img",reviewList.get(position).getWm_img()[0]);
                }else{
                    intent.setClass(mContext, WonderfulReviewDetailsActivity.class);
                    intent.putExtra("content",reviewList.get(position).getContent());
                    intent.putExtra("imageUrl",reviewList.get(position).getWm_img());
                }
                startActivity(intent);
            }
        });
        // The first page is requested only after the listeners are set, so a fast reply finds the
        // views and adapter ready.
        refresh();
    }

    /**
     * The page parameter comes from pageIndex, so callers set pageIndex first. The stored handle
     * is the one the load-more check looks at next.
     */
    public void refresh(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("type",type);
        requestParams.put("user_id", Util.UserInfo.user_id);
        requestParams.put("act_id",act_id);
        requestParams.put("page",pageIndex);
        requestHandle = Post("http://app.example/baby/index.php/Index/Action/hg",requestParams,handler,10001);
    }

    /**
     * Replies with code 10001 are parsed as list data, and 404 hides the progress view and the
     * snackbar. Other codes, such as 10002 and 10003 from the like and collect requests, do
     * nothing beyond the common step below.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                case 404:
                    progressContainer.setVisibility(View.GONE);
                    SnackbarManager.dismiss();
                    break;
                default:
                    break;
            }
            // This runs for every message, so any reply stops the pull-to-refresh spinner.
            mSwipeRefresh.setRefreshing(false);
        }
    };

    private void updatePage(String data){
        JSONObject rootObject = JSON.parseObject(data);
        // Example: on page 2 with 10 items shown and 10 returned, the list grows to 20. On page 1
        // it holds only the 10 new items.
        if (pageIndex == 1)reviewList.clear();
        // If the reply has no "list" key, the items stay as they were, but the empty check and the
        // page count still run.
        if(rootObject.get("list") != null)reviewList.addAll(JSON.parseArray(rootObject.getString("list"),Review.class));
        wonderfulReviewListAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        // With no items, the empty message replaces the swipe layout.
        if (reviewList.isEmpty()){
            mSwipeRefresh.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有精彩瞬间内容");
            internalEmpty.setVisibility(View.VISIBLE);
        }else{
            mSwipeRefresh.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.GONE);
        }
        // fastjson's getIntValue gives 0 when "page" is missing, which makes pageIndex < pageCount
        // false and stops load-more.
        pageCount = rootObject.getIntValue("page");
        // This dismisses the "loading more" snackbar shown by the scroll listener.
        SnackbarManager.dismiss();
    }

    AbsListView.OnScrollListener scrollListener =   new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //当滚动到底部时
            if (pageIndex < pageCount && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                // Only one list request runs at a time. Example: with pageIndex 1, pageCount 3 and
                // the last of 20 rows visible, pageIndex becomes 2 and page 2 is requested.
                if (requestHandle.isFinished()) {
                    pageIndex++;
                    Snackbar downLoadSnackBar = Snackbar.with(mContext)
                            .text("正在加载更多...")
                            .actionLabel("取消")
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xFF434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Cancelling a running request steps pageIndex back, so the
                                    // cancelled page is requested again on the next scroll.
                                    if (requestHandle != null && !requestHandle.isFinished()) {
                                        requestHandle.cancel(true);
                                        pageIndex--;
                                    }
                                }
                            })
                            .actionColor(getResources().getColor(R.color.primary));
                    // refresh replaces requestHandle before the snackbar is shown, so its cancel
                    // action targets this page's request.
                    refresh();
                    SnackbarManager.show(downLoadSnackBar);
                }
            }
        }
    };

    /**
     * This sends the item's wm_id with a fixed type of 2. The 10002 reply only ends the refresh
     * spinner.
     */
    public void doLikeTag(int position){
        RequestParams requestParams = new RequestParams();
        requestParams.put("id",reviewList.get(position).getWm_id());
        requestParams.put("user_id",Util.UserInfo.user_id);
        requestParams.put("type",2);
        Post("http://app.example/baby/index.php/Index/Action/zan",requestParams,handler,10002);
    }

    /**
     * An is_collect of 1 picks the collect endpoint, and any other value picks del_collect. The
     * 10003 reply is not otherwise handled.
     */
    public void doCollect(int position){
        RequestParams requestParams = new RequestParams();
        requestParams.put("rid",reviewList.get(position).getWm_id());
        requestParams.put("user_id",Util.UserInfo.user_id);
        requestParams.put("rc_type",2);
        String action = reviewList.get(position).getIs_collect() == 1?"http://app.example/baby/index.php/Index/Action/collect":"http://app.example/baby/index.php/Index/Action/del_collect";
        Post(action,requestParams,handler,10003);
    }

    /**
     * The whole item goes to FeelBackActivity as a JSON "data" extra, with a shared-element
     * transition from v named by a string resource.
     */
    public void doFeelBack(int position,View v){
        Intent intent = new Intent(mContext, FeelBackActivity.class);
        intent.putExtra("data",JSON.toJSONString(reviewList.get(position)));
        ActivityOptionsCompat activityOptions =
                ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,v,getString(R.string.title_activity_wonderful_review));
        ActivityCompat.startActivity(mContext, intent,activityOptions.toBundle());
    }
}
