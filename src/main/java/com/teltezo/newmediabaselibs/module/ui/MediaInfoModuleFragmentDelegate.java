/*
 * Shows a column's media items as a pull-to-refresh, load-more list, optionally with a banner
 * header built from up to five items of the same column. The column comes from the fragment
 * arguments under the "column" key, which getBundle writes. Calls must run in order: onCreateView
 * builds the list helper, banner and query; then setAdapter; then loadData, which wires the
 * adapter and starts the first loads. Later loads come from the swipe and load-more callbacks.
 * Clicking an item posts a MediaItemEvent on the default EventBus.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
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
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.adapter.MediaListAdapter;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.event.MediaItemEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

/**
 * Fragment delegate
 */
public class MediaInfoModuleFragmentDelegate {
    /**
     * Log tag handed to ResponseUtils.onError by both network error callbacks.
     */
    private final String TAG = MediaInfoModuleFragmentDelegate.class.getSimpleName();

    /**
     * The list helper and query are created in onCreateView and stay null if the "column" argument
     * is missing.
     */
    private KListHelper mListHelper;
    private MediaListAdapter mMediaListAdapter;
    private Query mQuery;

    /**
     * Created only when banners are on at the time onCreateView runs.
     */
    private KLanternSlidesHelper mBannerHelper;

    public KListHelper getListHelper() {
        return mListHelper;
    }

    /**
     * Read when onCreateView runs and again on every loadBanner call. A column code containing
     * "app_column_" forces it to false, overriding setOpenLanternSlides.
     */
    private boolean openLanternSlides = true;

    /**
     * Writes the column under the same "column" key that onCreateView reads back.
     */
    public static Bundle getBundle(Column column) {
        Bundle args = new Bundle();
        args.putSerializable("column",column);
        return args;
    }

    /**
     * Inflates with attachToRoot false because the fragment framework attaches the returned view
     * itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Fragment fragment) {
        View view = inflater.inflate(R.layout.teltezo_mm_layout_media_info, container, false);
        onCreateView(savedInstanceState, fragment, view);
        return view;
    }

    public void setOpenLanternSlides(boolean openLanternSlides) {
        this.openLanternSlides = openLanternSlides;
    }

    /**
     * With no column argument, this only shows a toast, and every field stays null.
     */
    public void onCreateView(Bundle savedInstanceState, final Fragment fragment, View view) {
        Column column = (Column) fragment.getArguments().getSerializable("column");
        if (column == null) {
            KUIUtils.showToast(fragment.getActivity(),"参数错误！");
        } else {
            mQuery = new Query(column.getId());
            mListHelper = new KListHelper.Builder(fragment.getActivity())
                    .attach(view);
            // Checked after the setter, so this code always turns the banner off for such columns.
            if (column.getCode().contains("app_column_")) {
                openLanternSlides = false;
            }
            if (openLanternSlides) {
                mBannerHelper = KLanternSlidesHelper.with();
                mBannerHelper.init(fragment.getActivity(),mListHelper.getRecyclerView());
                mListHelper.addHeaderView(mBannerHelper.getContentView());

                // The banner is a third of the screen height, with integer division. For example,
                // 1920 px gives 640 px.
                int screenHeight = KScreenUtils.getScreenHeight(fragment.getActivity());
                int h = screenHeight/3;
                mBannerHelper.setHeight(h);
                mBannerHelper.getProgressHelper().GONE();
            }
            // The load-more footer has to exist before onLoadMore can be triggered by scrolling.
            mListHelper.addonLoadMoreFooterView(fragment.getActivity());
            mListHelper.setPullToRefreshCallback(new KListHelper.PullToRefresh() {
                @Override
                public void onLoadMore() {
                    // Load-more reuses the shared mQuery, and its results are appended at the end
                    // of the adapter.
                    load(mQuery, false, fragment);
                }
                @Override
                public void onRefresh() {
                    // Refresh passes mQuery.copy() rather than the shared mQuery that load-more
                    // uses, and it reloads the banner as well as the list.
                    load(mQuery.copy(), true, fragment);
                    loadBanner(mQuery.copy(), fragment);
                }
            });
        }
    }


    public void setAdapter(MediaListAdapter mediaListAdapter) {
        this.mMediaListAdapter = mediaListAdapter;
    }

    /**
     * Builds a MediaListAdapter with null as its second argument. This is an alternative to
     * injecting a ready adapter.
     */
    public void setAdapter(Context context) {
        this.mMediaListAdapter = new MediaListAdapter(context,null);
    }

    /**
     * Requires one of the setAdapter overloads to have been called first, or it throws
     * IllegalArgumentException. The banner is requested before the list, and both use mQuery
     * itself.
     */
    public void loadData(final Fragment fragment) {
        if (this.mMediaListAdapter == null) {
            throw new IllegalArgumentException("MediaListAdapter is null");
        }
        mMediaListAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<BaseMediaItem>() {
            @Override
            public void onItemClick(BaseMediaItem object, View view, int position) {
                // Stamps the clicked item with this column's id before posting, so event
                // subscribers know the parent column.
                object.setPid(mQuery.getIntId());
                EventBus.getDefault().post(new MediaItemEvent(object));
            }
        });
        mListHelper.setAdapter(mMediaListAdapter);
        // 15 dp is converted to pixels and used as the divider's left and right inset. The divider
        // itself is 1 px thick.
        int dp15 = KDensityUtils.dp2px(fragment.getActivity(), 15f);
        mListHelper.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(fragment.getActivity())
                        .color(fragment.getResources().getColor(R.color.teltezo_mm_grid_border))
                        .margin(dp15,dp15)
                        .size(1)
                        .build());
        // The scroll listener receives the shared Picasso instance from KPicassoUtils.
        mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(fragment.getActivity(),
            KPicassoUtils.get().getPicasso() ));
        loadBanner(mQuery,fragment);
        load(mQuery, true, fragment);
    }

    /**
     * isRefresh decides two things: which indicator is shown (the swipe spinner or the load-more
     * flag), and whether the new items go to the front or the end of the adapter.
     */
    public void load(Query query, final boolean isRefresh, final Fragment fragment) {
        NetworkClient.get().getPostListPage(Init.get().getUrl(),fragment, query,new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>() {
            @Override
            public void onPreExecute() {
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                } else {
                    mListHelper.setLoading(true);
                }
            }

            @Override
            public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> postListInfoResponseParameters) {
                if (isRefresh) {
                    // On a refresh, items are inserted at index 0, ahead of the existing ones.
                    // Nothing already in the adapter is removed here.
                    mMediaListAdapter.addAll(0, postListInfoResponseParameters.getItems());
                } else {
                    mMediaListAdapter.addAll(postListInfoResponseParameters.getItems());
                }
                mMediaListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(KSystemException e) {
                // Errors go to ResponseUtils; the indicator is still reset in onPostExecute.
                ResponseUtils.onError(fragment.getActivity(),TAG, e);
            }

            @Override
            public void onPostExecute() {
                // Clears the same indicator that onPreExecute set, chosen by the same isRefresh
                // flag.
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    mListHelper.setLoading(false);
                }
            }
        });
    }

    /**
     * Does nothing when banners are off. Otherwise it requests page size 5 for the query's column
     * id.
     */
    public void loadBanner(Query query, final Fragment fragment) {
        if (openLanternSlides) {

            NetworkClient.get().getLanternSlides(Init.get().getUrl(),fragment,
                    new PostListRequestParameters(query.getIntId()).setPage_size(5L)
                    ,new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>(){
                @Override
                public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> postListInfoResponseParameters) {
                    KLanternSlides slides = new KLanternSlides();
                    // Each item contributes its thumbnail, its title and the item itself as one
                    // slide.
                    for (BaseMediaItem item : postListInfoResponseParameters.getItems()) {
                        slides.setLanternSlides(item.getThumb(),item.getTitle(),item);
                    }
                    // The banner pages are hosted by the fragment's child fragment manager.
                    mBannerHelper.setAdapter(fragment.getActivity(),fragment.getChildFragmentManager(),slides.getLanternSlides());
                }

                @Override
                public void onError(KSystemException e) {
                    ResponseUtils.onError(fragment.getActivity(),TAG, e);
                }
            });
        }
    }

}
