/*
 * Shows search results for one column as a pull-to-refresh list, choosing at creation between
 * breaking-news items and media items by the column code. onCreateViewLazy reads the Column
 * argument, builds the KListHelper, picks the adapter and starts the first load. Later pulls and
 * scroll-to-end go through the same callback into loadBreak or loadInfo, according to isBreak.
 * Both loaders share mQuery and mListHelper. They switch the refresh or load-more indicator around
 * the request, mark whether paging is finished, and hide the list while nothing has arrived.
 * Otherwise they merge the results through adapters that hand each item's id to
 * KListDuplicateHelper as its key.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListDuplicateHelper;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakDetailActivity;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class SearchPageFragment extends LazyFragment {

    /**
     * Bundle key under which newInstance stores the Column and onCreateViewLazy reads it back.
     */
    public static final String COLUMN = "column";

    KListHelper mListHelper;
    /**
     * Shared query: keyword, code and type are set once in onCreateViewLazy and reused as-is by
     * load-more. Both onSuccess handlers read its page_index, even when a refresh sent a separate
     * copy.
     */
    MediaQuery mQuery = new MediaQuery();
    TextView searchEmpty;
    /**
     * Created only for a non-break column and left null otherwise, so only the isBreak == false
     * path may use it.
     */
    PagerAdapter mPagerAdapter;
    /**
     * Created only for the breaking-news column and left null otherwise, so only the isBreak ==
     * true path may use it.
     */
    BreakListAdapter mAdapter;
    /**
     * Fixed once from the column code; every later load-more and refresh is routed by it to
     * loadBreak (true) or loadInfo (false).
     */
    boolean isBreak;

    /**
     * Arguments are kept by the framework when the fragment is recreated, so the column is read
     * back from them rather than passed to a constructor.
     */
    public static SearchPageFragment newInstance(Column column) {
        Bundle args = new Bundle();
        args.putSerializable(COLUMN, column);
        SearchPageFragment pageFragment = new SearchPageFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_search_pager);

        searchEmpty = (TextView) findViewById(R.id.tv_search_empty);

        // Set before any load, so both the first request and every refresh copy carry the same
        // type.
        mQuery.type = "1";
        mListHelper = new KListHelper.Builder(getActivity())
                .attach(getContentView());

        mListHelper.addonLoadMoreFooterView(getActivity());
        mListHelper.setPullToRefreshCallback(new KListHelper.PullToRefresh() {
            @Override
            public void onLoadMore() {
                // Load-more passes mQuery itself rather than a copy, so the request sees the
                // shared paging state.
                if (isBreak) {
                    loadBreak(mQuery, false);
                } else {
                    loadInfo(mQuery, false);
                }
            }

            @Override
            public void onRefresh() {
                // A refresh builds a fresh query that copies only keyword, code and type, so mQuery's
                // paging fields are left untouched.
                MediaQuery query = new MediaQuery();
                query.keyword = mQuery.keyword;
                query.code = mQuery.code;
                query.type = mQuery.type;
                if (isBreak){
                    loadBreak(query, true);
                } else {
                    loadInfo(query, true);
                }
            }
        });

        // Expects the fragment to come from newInstance. With a null column no adapter is attached
        // and nothing loads.
        Column column = (Column) getArguments().getSerializable(COLUMN);
        if (column != null) {
            // Only the exact code "app_break_news" selects breaking news; any other code,
            // including null, takes the media path.
            if ("app_break_news".equals(column.getCode())) {
                isBreak = true;
                mAdapter = new BreakListAdapter(getActivity(), null);
                mAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<BreakItem>() {
                    @Override
                    public void onItemClick(BreakItem item, View view, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("item", item);
                        // The detail screen receives the whole item under the "item" key.
                        KUIUtils.showAcivity(getActivity(), BreakDetailActivity.class, bundle);
                    }
                });
                mListHelper.setAdapter(mAdapter);
                // The break path sets only keyword, so mQuery.code stays unset for these requests.
                mQuery.keyword = column.getKeyword();
                loadBreak(mQuery, true);

            } else {
                isBreak = false;
                mPagerAdapter = new PagerAdapter(getActivity(), null);
                mPagerAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<MediaItem>() {
                    @Override
                    public void onItemClick(MediaItem item, View view, int position) {
                        // ExURLJump chooses the destination screen from the tapped item.
                        ExURLJump.getInstance().detachedPostType(getActivity(), item);
                    }
                });

                // 15dp is converted to pixels and used as the margin of the 1-pixel divider lines
                // drawn between media rows only.
                int margin = KDensityUtils.dp2px(getActivity(), 15);
                mListHelper.getRecyclerView().addItemDecoration(
                        new HorizontalDividerItemDecoration.Builder(getActivity())
                                .color(getResources().getColor(R.color.teltezo_mm_grid_border))
                                .size(1).margin(margin)
                                .build());
                mListHelper.setAdapter(mPagerAdapter);
                mQuery.keyword = column.getKeyword();
                mQuery.code = column.getCode();
                loadInfo(mQuery, true);
            }
        }
    }

    private void loadInfo(final MediaQuery query, final boolean isRefresh) {
        // The request is tied to the fragment through getFragment(), while loadBreak passes the
        // activity.
        ExWebUtil.getInstance().getPostListPage(getFragment(), query, new KCallback.EmptyKCallback<PortalMediaListRsp>() {

            @Override
            public void onPreExecute() {
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                } else {
                    mListHelper.setLoading(true);
                }
            }

            @Override
            public void onPostExecute() {
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                } else {
                    mListHelper.setLoading(false);
                }
            }

            @Override
            public void onSuccess(PortalMediaListRsp rsp) {
                // Example: page_index 3 with page_count 3 marks every item as loaded and stops
                // further load-more, while page_index 2 leaves it open.
                mListHelper.sethasLoadedAllItems(mQuery.page_index >= rsp.page_count);
                // An empty page hides the list and the refresh layout only when no items are
                // already shown.
                if (KValidateUtils.isItemEmpty(rsp.items) && KValidateUtils.isItemEmpty(mPagerAdapter.getList())) {
                    KUIUtils.viewGone(mListHelper.getRecyclerView());
                    KUIUtils.viewGone(mListHelper.getSwipeRefreshLayout());
                } else {
                    KUIUtils.viewVisible(mListHelper.getRecyclerView());
                    KUIUtils.viewVisible(mListHelper.getSwipeRefreshLayout());
                    // Refresh results are inserted at index 0, above the items already shown;
                    // load-more results are appended at the end.
                    if (isRefresh){
                        mPagerAdapter.addAll(0, rsp.items);
                    } else {
                        mPagerAdapter.addAll(rsp.items);
                    }
                    mPagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(KSystemException e) {
                // Failures are reported through ResponseUtils with this fragment's TAG; the list
                // contents are left unchanged.
                ResponseUtils.onError(getActivity(), TAG, e);
            }
        });
    }

    private void loadBreak(final MediaQuery query, final boolean isRefresh) {
        ExWebUtil.getInstance().getBreakListPage(getActivity(), query, new KCallback.EmptyKCallback<GytvPortalRsp>() {
            @Override
            public void onPreExecute() {
                if (isRefresh) {
                    mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                } else {
                    mListHelper.setLoading(true);
                }
            }

            @Override
            public void onSuccess(GytvPortalRsp o) {
                // Break responses report the page total as page_total, and the check again
                // compares it with mQuery.page_index.
                mListHelper.sethasLoadedAllItems(mQuery.page_index >= o.page_total);
                // Expects getData() to hold a RspQueryList of BreakItem; any other payload fails
                // this cast.
                RspQueryList<BreakItem> rpts = (RspQueryList<BreakItem>) o.getData();
                // As in loadInfo, the list is hidden only when both the response and the adapter
                // hold no items.
                if (KValidateUtils.isItemEmpty(rpts.dataList) && KValidateUtils.isItemEmpty(mAdapter.getList())) {
                    KUIUtils.viewGone(mListHelper.getRecyclerView());
                    KUIUtils.viewGone(mListHelper.getSwipeRefreshLayout());
                } else {
                    KUIUtils.viewVisible(mListHelper.getRecyclerView());
                    KUIUtils.viewVisible(mListHelper.getSwipeRefreshLayout());
                    if (isRefresh) {
                        mAdapter.addAll(0, rpts.dataList);
                    } else {
                        mAdapter.addAll(rpts.dataList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(KSystemException e) {
                ResponseUtils.onError(getActivity(), TAG, e);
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

    /**
     * A single holder type serves both adapters over the same item layout, with a load overload
     * for each item kind.
     */
    public class PagerViewHolder extends KRVBaseListViewHolder {

        TextView title;
        ImageView image;
        TextView scanCount;

        public PagerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.tv_search_list_item_title);
            image = (ImageView) findViewById(R.id.tv_search_list_item_image);
            scanCount = (TextView) findViewById(R.id.tv_search_list_item_scan_count);
        }

        public void load(MediaItem item) {
            title.setText(item.title);
            KPicassoUtils.get().displayImage(item.url_thumb, image);
            scanCount.setText(String.valueOf(item.scan_count));
        }

        /**
         * Break items reuse the media layout: their content fills the title, a fixed drawable
         * replaces the thumbnail, and the view-count text is hidden.
         */
        public void load(BreakItem item){
            title.setText(item.content);
            image.setImageResource(R.drawable.tv_def_break);
            KUIUtils.viewGone(scanCount);
        }
    }


    /**
     * Both addAll overrides hand the merge to KListDuplicateHelper, keyed by MediaItem.id, instead
     * of inserting directly into the base list.
     */
    public class PagerAdapter extends KRVBaseListAdapter<MediaItem, PagerViewHolder> {

        /**
         * One helper per adapter, used by both insert overloads.
         */
        KListDuplicateHelper<MediaItem> mDuplicateHelper = new KListDuplicateHelper<>();

        public PagerAdapter(Context mContext, List<MediaItem> mList) {
            super(mContext, mList);
        }
        @Override
        public void addAll(int index, List<MediaItem> mList) {
            // The index overload is what a refresh uses to put new items at the top.
            mDuplicateHelper.addAllDuplicate(index, getList(), mList, new KListDuplicateHelper.Key<MediaItem>() {
                @Override
                public int getKey(MediaItem obj) {
                    return obj.id;
                }
            });
        }

        @Override
        public void addAll(List<MediaItem> mList) {
            mDuplicateHelper.addAllDuplicate(getList(), mList, new KListDuplicateHelper.Key<MediaItem>() {
                @Override
                public int getKey(MediaItem obj) {
                    return obj.id;
                }
            });
        }

        @Override
        public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.module_layout_search_list_item);
            return new PagerViewHolder(view);
        }

        @Override
        public void onBindViewHolderItem(PagerViewHolder holder, MediaItem item, int position) {
            holder.load(item);
        }
    }

    /**
     * Mirrors PagerAdapter for BreakItem, keying merges by BreakItem.id and reusing
     * PagerViewHolder.
     */
    public class BreakListAdapter extends KRVBaseListAdapter<BreakItem, PagerViewHolder> {

        KListDuplicateHelper<BreakItem> helper = new KListDuplicateHelper<>();

        @Override
        public void addAll(List<BreakItem> mList) {
            helper.addAllDuplicate(getList(), mList, new KListDuplicateHelper.Key<BreakItem>() {
                @Override
                public int getKey(BreakItem obj) {
                    return obj.id;
                }
            });
        }

        @Override
        public void addAll(int index, List<BreakItem> mList) {
            helper.addAllDuplicate(index, getList(), mList, new KListDuplicateHelper.Key<BreakItem>() {
                @Override
                public int getKey(BreakItem obj) {
                    return obj.id;
                }
            });
        }

        public BreakListAdapter(Context mContext, List<BreakItem> mList) {
            super(mContext, mList);
        }

        @Override
        public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same row layout as PagerAdapter, so both lists look alike.
            View view = inflate(R.layout.module_layout_search_list_item);
            return new PagerViewHolder(view);
        }

        @Override
        public void onBindViewHolderItem(PagerViewHolder holder, BreakItem item, int position) {
            holder.load(item);
        }
    }
}
