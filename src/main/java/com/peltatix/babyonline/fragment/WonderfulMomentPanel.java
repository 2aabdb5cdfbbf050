/*
 * Displays a paged server list of posts of one type, with pull-to-refresh, loading more on scroll,
 * and item actions. refresh posts the type, the user id and the page number with code 10001. The
 * handler passes the response text to updatePage, which replaces or appends reviewList and reads
 * the page count. The scroll listener reads pageIndex, pageCount and requestHandle, and asks for
 * the next page only after the previous request has finished.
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
public class WonderfulMomentPanel extends BaseFragment {
    /**
     * The kind of post to request; it is sent as the "type" parameter and kept in the arguments so
     * it survives recreation.
     */
    int type;
    /**
     * pageIndex is the 1-based page last requested, and pageCount is the total from the last
     * response. pageCount starts at 1, so no load-more fires before the first reply.
     */
    int pageIndex = 1, pageCount = 1;

    private LinearLayout progressContainer;
    private ListView list;
    private TextView internalEmpty;
    private FrameLayout listContainer;
    private SwipeRefreshLayout mSwipeRefresh;
    List<Review> reviewList ;
    WonderfulReviewListAdapter wonderfulReviewListAdapter;
    /**
     * Holds the last list request; only refresh assigns it. The scroll listener waits for it to
     * finish, and the Snackbar cancel action aborts it.
     */
    RequestHandle requestHandle;

    /**
     * 10001 carries the list response text in obj, and 404 hides the loading view and the
     * load-more Snackbar. Other codes, such as 10002 and 10003 from the like and collect posts,
     * only reach the final line that stops the refresh spinner.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                case 404:
                    progressContainer.setVisibility(View.GONE);
                    SnackbarManager.dismiss();
                    break;
            }
            mSwipeRefresh.setRefreshing(false);
        }
    };

    /**
     * Sets type both on the field and in the arguments; onCreateView prefers the argument and
     * falls back to the field.
     */
    public static WonderfulMomentPanel getInstance(int type) {
        WonderfulMomentPanel wonderfulMomentPanel = new WonderfulMomentPanel();
        wonderfulMomentPanel.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        wonderfulMomentPanel.setArguments(args);
        return wonderfulMomentPanel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) type = getArguments().getInt("type", type);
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

        // The list stays hidden behind the progress view until updatePage handles the first
        // response.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        wonderfulReviewListAdapter = new WonderfulReviewListAdapter(reviewList, mContext);

        list.setAdapter(wonderfulReviewListAdapter);
        list.setOnScrollListener(scrollListener);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updatePage clear the list before adding, instead of
                // appending.
                pageIndex = 1;
                refresh();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Items whose file_type is mp4, in any letter case, open the video screen with
                // only the first image. Others open the detail screen with the content and the
                // whole image array.
                if ("mp4".equals(reviewList.get(position).getFile_type().toLowerCase())) {
                    intent.setClass(mContext, VideoActivity.class);
                    intent.putExtra("wm_img", reviewList.get(position).getWm_img()[0]);
                }else {
                    intent.setClass(mContext, WonderfulReviewDetailsActivity.class);
                    intent.putExtra("content", reviewList.get(position).getContent());
                    intent.putExtra("imageUrl", reviewList.get(position).getWm_img());
                }
                startActivity(intent);
            }
        });
        refresh();
    }

    public void refresh() {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("user_id", Util.UserInfo.user_id);
        params.put("p", pageIndex);
        requestHandle = Post("http://baby-server.example/baby/index.php/Index/Action/wonderful_moment", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // Page 1 replaces the list and later pages append, so after two pages of 10 items the
        // adapter shows 20.
        if (pageIndex == 1) reviewList.clear();
        // A response without "list" adds nothing, but it still updates the visibility and
        // pageCount.
        if (rootObject.get("list")!=null)
        reviewList.addAll(JSON.parseArray(rootObject.getString("list"),Review.class));
        wonderfulReviewListAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        if (!reviewList.isEmpty()) {
            mSwipeRefresh.setVisibility(View.VISIBLE);
            internalEmpty.setVisibility(View.GONE);
        } else {
            mSwipeRefresh.setVisibility(View.GONE);
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有精彩瞬间内容");
            internalEmpty.setVisibility(View.VISIBLE);
        }
        // getIntValue yields 0 when "page" is absent, which stops load-more because pageIndex is
        // never below 0.
        pageCount = rootObject.getIntValue("page");
        SnackbarManager.dismiss();
    }

    /**
     * Posts a like with code 10002; the list item is not updated here.
     */
    public void doLikeTag(int position){
        RequestParams params = new RequestParams();
        params.put("id",reviewList.get(position).getWm_id());
        params.put("user_id", Util.UserInfo.user_id);
        params.put("type", 1);
        Post("http://baby-server.example/baby/index.php/Index/Action/zan",params,handler,10002);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more when pages remain, the last item is visible and the previous request is
            // done. Example: pageIndex 1, pageCount 3, first visible 15, 5 visible, total 20;
            // since 20 >= 20, page 2 is requested.
            if (pageIndex < pageCount && (visibleItemCount + firstVisibleItem >= totalItemCount) && requestHandle.isFinished()) {
                // Incremented before refresh so that the request carries the new page number.
                pageIndex++;
                Snackbar loadingSnackBar = Snackbar.with(mContext) // context
                        .text("正在加载更多...") // text to be displayed
                        .actionLabel("取消") // action button label
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Cancelling rolls pageIndex back, so the same page is requested
                                // again on the next scroll to the end.
                                if (requestHandle != null && !requestHandle.isFinished()) {
                                    requestHandle.cancel(true);
                                    pageIndex--;
                                }
                            }
                        })
                        .actionColor(getResources().getColor(R.color.primary)); // action button' text color
                refresh();
                SnackbarManager.show(loadingSnackBar);
            }
        }
    };

    /**
     * Passes the whole review as JSON to the feedback screen and animates the clicked view into it
     * as a shared element named by the title string.
     */
    public void doFeelBack(int position,View v) {
        Intent intent = new Intent(mContext,FeelBackActivity.class);
        intent.putExtra("data", JSON.toJSONString(reviewList.get(position)));
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                v, getString(R.string.title_activity_wonderful_review));
        ActivityCompat.startActivity(mContext, intent, activityOptions.toBundle());
    }

    /**
     * The URL depends on is_collect: 1 selects collect and any other value selects del_collect.
     * The list item is not changed here.
     */
    public void doCollect(int position){
        RequestParams params = new RequestParams();
        params.put("rid",reviewList.get(position).getWm_id());
        params.put("user_id", Util.UserInfo.user_id);
        params.put("rc_type", 1);
        Post(reviewList.get(position).getIs_collect()==1?"http://baby-server.example/baby/index.php/Index/Action/collect":"http://baby-server.example/baby/index.php/Index/Action/del_collect",params,handler,10003);
    }
}
