/*
 * Shows a paged list of education resources from the server and opens a tapped one in
 * WebViewActivity. onCreate inflates the layout and calls initActionbar, which reads the intent
 * extras and then calls initView, which wires the list and requests page 1. Every request goes
 * through refresh with the current pageIndex. The reply reaches handler under what 10001, and
 * updatePage either replaces the list (page 1) or appends to it, then stores the page count from
 * the reply. Scrolling to the end asks for the next page while pages remain and no request is
 * running; pull to refresh starts again at page 1.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.EducationAdapter;
import com.peltatix.babyonline.bean.EducationItem;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Full, paged list of education resources: all of them ("isMore") or those of one category
 * ("tid"). Uses EducationActivity's layout without its "more" button.
 */
public class EducationMoreActivity extends BaseActivity {
    private Toolbar toolbar;
    private ListView list;
    private TextView internalEmpty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout listContainer;
    private LinearLayout progressContainer;
    /**
     * Backing list shared by the adapter and the click listener; it is cleared and refilled in
     * place, so the adapter keeps seeing the same instance.
     */
    List<EducationItem> educationItems;
    EducationAdapter educationAdapter;
    /**
     * True, which is also the default when the extra is absent, lists every resource; false with a
     * non-null tid limits the request to that category.
     */
    boolean isMore;
    String tid;

    /**
     * Page the next request asks for, starting at 1. The scroll listener raises it, a cancelled
     * load lowers it again, and pull to refresh resets it to 1.
     */
    int pageIndex = 1;
    /**
     * Page count taken from the last reply's "page" field; starting at 1 means no further page is
     * requested before the first reply arrives.
     */
    int pageCount = 1;
    /**
     * Latest request; the scroll listener waits for it to finish before asking for another page,
     * and the snackbar's action cancels it.
     */
    RequestHandle requestHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.toolbar_refresh_list_content, null);
        setContentView(rootView);
        // initActionbar ends by calling initView, so the whole setup, including the first request,
        // runs from here in that order.
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be the support action bar before the base class sets the action bar
        // up.
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getIntent().getStringExtra("title"));
        // The extras are read before initView because its first refresh already uses isMore and
        // tid.
        isMore = getIntent().getBooleanExtra("isMore", true);
        tid = getIntent().getStringExtra("tid");
        initView();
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
        findViewById(R.id.to_more).setVisibility(View.GONE);
        // Spinner shown and list hidden until the first reply; updatePage swaps them.
        progressContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);

        educationAdapter = new EducationAdapter(educationItems);
        list.setAdapter(educationAdapter);
        list.setOnScrollListener(scrollListener);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // Built from the tapped row's rid and the current user id; a row with rid 2 gives
                // a URL containing "?rid=2&user_id=".
                intent.putExtra("url", "http://server.example/baby/index.php/Index/Action/resource_detail" + "?rid=" + educationItems.get(position).getRid() + "&" +
                        "user_id=" + Util.UserInfo.user_id + "&user_type=" + "1");
                intent.putExtra("title", educationItems.get(position).getRe_title());
                startActivity(intent);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so that updatePage clears the list instead of appending to it.
                pageIndex = 1;
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        // tid is sent only for a category list; with isMore true it is ignored even when present.
        if (!isMore && tid != null) {
            params.put("tid", tid);
        }
        // The reply is handled by handler's case 10001, which passes it to updatePage.
        requestHandle = Post("http://server.example/baby/index.php/Index/Action/resource", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // Page 1 replaces the rows, later pages append: with 10 rows shown, a page 2 reply of 10
        // rows leaves 20.
        if (pageIndex == 1) {
            educationItems.clear();
        }
        // A reply without "resource" leaves the rows as they were; if they are then empty, the
        // empty text below is shown.
        if (rootObject.get("resource") != null) {
            educationItems.addAll(JSON.parseArray(rootObject.getString("resource"), EducationItem.class));
        }
        educationAdapter.notifyDataSetChanged();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        if (educationItems.isEmpty()) {
            internalEmpty.setVisibility(View.VISIBLE);
            internalEmpty.setText("没有教育资源");
        } else {
            internalEmpty.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // getIntValue gives 0 when "page" is missing, and then pageIndex < pageCount fails, so no
        // further page is requested.
        pageCount = rootObject.getIntValue("page");
        // Closes the load-more snackbar shown by the scroll listener.
        SnackbarManager.dismiss();
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Any other what value is ignored.
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
                // A failure stops the spinner and the pull indicator but leaves the list container
                // hidden or shown as it was.
                case 404:
                    progressContainer.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    SnackbarManager.dismiss();
                    break;
            }
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads only when pages remain, the last row is visible and the previous request has
            // finished. Example: pageCount 3 and pageIndex 1 with the first reply in; reaching the
            // end requests page 2, and the next load waits for that reply.
            if (pageIndex < pageCount && (firstVisibleItem + visibleItemCount) >= totalItemCount && requestHandle.isFinished()) {
                pageIndex++;
                // Indefinite, so it stays until updatePage or the 404 case dismisses it, or its
                // action is used.
                Snackbar loadingSnackBar = Snackbar.with(mContext).text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Only a running request is cancelled; taking the increment back
                                // means the next scroll asks for the same page again.
                                if (requestHandle != null && !requestHandle.isFinished()) {
                                    requestHandle.cancel(true);
                                    pageIndex--;
                                }
                            }
                        }).actionColor(getResources().getColor(R.color.primary));
                // The request is sent before the snackbar is shown.
                refresh();
                SnackbarManager.show(loadingSnackBar);
            }
        }
    };
}
