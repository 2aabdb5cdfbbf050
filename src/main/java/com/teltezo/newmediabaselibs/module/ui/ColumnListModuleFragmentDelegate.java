/*
 * Fills a fragment view with a paged list of child columns and, optionally, a slide banner as its
 * header. onCreateView reads the column from the fragment arguments and builds a Query from its id
 * and code. It wires up the list helper, adapter, divider and scroll listener, then starts the
 * first banner and list loads. Pull-to-refresh reloads both using copies of the query, while
 * load-more passes the shared mQuery. Item clicks are posted as ColumnEvent on the default
 * EventBus. setOpenLanternSlides must be called before onCreateView to change whether the banner
 * is built.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KLanternSlidesHelper;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.adapter.ColumnListAdapter;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.event.ColumnEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

/**
 * 栏目列表Fragment提供者
 */
public class ColumnListModuleFragmentDelegate {
    private final String TAG = ColumnListModuleFragmentDelegate.class.getSimpleName();
    private Query mQuery;
    private ColumnListAdapter mColumnListAdapter;
    private KListHelper mListHelper;
    private KLanternSlidesHelper mBannerHelper;
    /**
     * Read at setup, to decide whether the banner header is built, and again on every banner load.
     */
    private boolean openLanternSlides = true;

    /**
     * The key "column" must match the one read back in onCreateView.
     */
    public static Bundle getBundle(Column column) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("column", column);
        return bundle;
    }
    /**
     * Inflates the media-info layout without attaching it and runs the setup on it before
     * returning it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,Fragment fragment) {
        View view = inflater.inflate(R.layout.teltezo_mm_layout_media_info, container, false);
        onCreateView(savedInstanceState, fragment, view);
        return view;
    }

    /**
     * Null until onCreateView has run with a column present.
     */
    public KListHelper getListHelper() {
        return mListHelper;
    }

    public void setOpenLanternSlides(boolean openLanternSlides) {
        this.openLanternSlides = openLanternSlides;
    }

    public void onCreateView(Bundle savedInstanceState, final Fragment fragment, View view) {
        Column column = (Column) fragment.getArguments().getSerializable("column");
        // Without a column, a toast is shown and setup stops, so the list helper stays null and
        // nothing is loaded.
        if (column == null) {
            KUIUtils.showToast(fragment.getActivity(), "参数错误！");
            return;
        }
        mQuery = new Query( column.getId()).setCode(column.getCode());
        mListHelper = new KListHelper.Builder(fragment.getActivity()).attach(view);
        //如果打开循环幻灯片功能，则添加幻灯片头部
        if (openLanternSlides) {
            // The banner is created on the list's RecyclerView and added as a header before the
            // load-more footer. Its own progress indicator is hidden.
            mBannerHelper = KLanternSlidesHelper.with();
            mBannerHelper.init(fragment.getActivity(), mListHelper.getRecyclerView());
            mListHelper.addHeaderView(mBannerHelper.getContentView());
            mBannerHelper.setHeight(fragment.getActivity());
            mBannerHelper.getProgressHelper().GONE();
        }
        mListHelper.addonLoadMoreFooterView(fragment.getActivity());
        mListHelper.setPullToRefreshCallback(new KListHelper.PullToRefresh() {

            @Override
            public void onLoadMore() {
                // Load-more passes mQuery itself; refresh below passes copies of it.
                load(mQuery, false,fragment);
            }

            @Override
            public void onRefresh() {
                load(mQuery.copy(), true,fragment);
                loadBanner(mQuery.copy(),fragment);
            }
        });

        mColumnListAdapter = new ColumnListAdapter(fragment.getActivity(), null);
        mColumnListAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<Column>() {
            @Override
            public void onItemClick(Column item, View view, int position) {
               // A click only posts a ColumnEvent; whatever subscribes to it decides what happens
               // next.
               EventBus.getDefault().post(new ColumnEvent(item));
            }
        });

        mListHelper.setAdapter(mColumnListAdapter);

        // 15 dp converted to pixels is used as both the left and right margin of each divider.
        int margin = KDensityUtils.dp2px(fragment.getActivity(), 15);
        mListHelper.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(fragment.getActivity()).color(fragment.getResources().getColor(R.color.teltezo_mm_list_line)).margin(margin, margin).build());
        mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(fragment.getActivity(), KPicassoUtils.get().getPicasso()));
        // The first load goes through the refresh path, so it shows the swipe spinner and inserts
        // at the top.
        loadBanner(mQuery,fragment);
        load(mQuery, true,fragment);

    }

    private void load(Query query,final boolean isRefresh, final Fragment fragment) {

        NetworkClient.get().getChildColumnPage(Init.get().getUrl(), fragment, query,  new KCallback.EmptyKCallback<BaseResponseParameters<Column>>() {

            @Override
            public void onPreExecute() {
                // The indicator matches the request kind: the swipe spinner for a refresh, the
                // list's loading flag for load-more. onPostExecute resets the same one.
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                } else {
                    mListHelper.setLoading(true);
                }

            }

            @Override
            public void onSuccess(BaseResponseParameters<Column> response) {
                // Compares the page index of mQuery, not of the query passed in, with the server's
                // page total, e.g. index 3 with total 3 marks all items as loaded.
                mListHelper.sethasLoadedAllItems(
                        mQuery.getPageIndex() >= response.getPage_total());
                if (isRefresh) {
                    // A refresh inserts the new items at position 0, ahead of the current ones;
                    // load-more appends them.
                    mColumnListAdapter.addAll(0, response.getItems());
                } else {
                    mColumnListAdapter.addAll(response.getItems());
                }
                mColumnListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(KSystemException e) {
                ResponseUtils.onError(fragment.getActivity(), TAG, e);
            }

            @Override
            public void onPostExecute() {
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    mListHelper.setLoading(false);
                }
            }
        });
    }

    private void loadBanner(Query query,final Fragment fragment) {
        if (openLanternSlides) {
            // The banner asks for 5 posts for the query's id, independent of the list's page
            // state.
            PostListRequestParameters parameters = new PostListRequestParameters(query.getIntId()).setPage_size(5l);
            NetworkClient.get().getLanternSlides(Init.get().getUrl(), fragment, parameters, new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>() {
                @Override
                public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> response) {
                    KLanternSlides button = new KLanternSlides();
                    // Each post becomes one slide built from its thumbnail and title, with the
                    // post itself attached.
                    for (BaseMediaItem item : response.getItems()) {
                        button.setLanternSlides(item.getThumb(), item.getTitle(), item);
                    }
                    // The child fragment manager is passed because the banner is hosted inside
                    // this fragment.
                    mBannerHelper.setAdapter(fragment.getActivity(), fragment.getChildFragmentManager(), button.getLanternSlides());
                }

                @Override
                public void onError(KSystemException e) {
                    ResponseUtils.onError(fragment.getActivity(), TAG, e);
                }
            });
        }
    }

}
