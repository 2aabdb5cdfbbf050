/*
 * Shows one column's post list under a header holding banner slides, a scrolling marquee of
 * emergency items and a tab strip, and lets the user start an emergency report. onCreateViewLazy
 * reads the Column from the arguments, builds the header and the list, then starts three separate
 * requests: the marquee items, the banner slides (loadBanner) and the first page of posts
 * (netDefaultInfo). Every list load goes through netTabInfo, whose state argument picks which
 * spinner to show and whether the page replaces or extends the adapter's rows. mQuery is shared by
 * tab selection, refresh and load-more, so whichever set it last decides what they fetch. The
 * create button runs loadTopic, which fetches the topic list once, caches it in topic, then hands
 * it to openBreak.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KLanternSlidesHelper;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakCreateActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.adapter.YanTvMediaListAdapter;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.model.TabEntity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.view.MarqueeLayout;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.teltezo.newmediabaselibs.module.model.TopicRequestParameters;
import com.teltezo.newmediabaselibs.module.model.event.MediaItemEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 应急资讯列表
 *
 */
public class EmergencyListFragment extends LazyFragment {

    /**
     * Wraps the RecyclerView and its swipe-refresh layout; it is built in onCreateViewLazy, and
     * netTabInfo's callbacks use it, so list loads only start after it exists.
     */
    private KListHelper mListHelper;
    /**
     * Created with no rows; netTabInfo fills it with update to replace the rows or addAll to
     * append them.
     */
    private YanTvMediaListAdapter mMediaListAdapter;
    private KLanternSlidesHelper mBannerHelper;
    /**
     * Current list request. Tab selection and netDefaultInfo replace it with a new Query for a
     * column id, onRefresh only resets its page index in place, and onLoadMore reuses it as it is.
     */
    private Query mQuery = new Query();
    /**
     * Kept as a field so onDestroyViewLazy can stop the marquee.
     */
    MarqueeLayout emergencyMarquee;

    /**
     * Stores the column under the "column" key, the same key onCreateViewLazy reads back, so the
     * two keys must stay equal.
     */
    public static Fragment newInstance(Context context, Column column) {
        Fragment fragment = new EmergencyListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("column", column);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the create screen with the cached topic list and an edit title when the user is logged
     * in; otherwise it only opens the login screen.
     */
    private void openBreak() {
        if (Init.get().isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("topic", topic);
            bundle.putString("title", "编辑应急信息");
            KUIUtils.showAcivity(getActivity(), BreakCreateActivity.class, bundle);
        } else {
            UserLoginActivity.login(getActivity());
        }
    }

    /**
     * Each entry wraps its Column, so onTabSelect can turn a tab position back into a column id;
     * the list order must match the tab strip's order.
     */
    CommonTabLayout mTabLayout;
    List<CustomTabEntity> tabEntities = new LinkedList<>();

    /**
     * A non-null topic list means an earlier request already succeeded, so later taps go straight
     * to openBreak without a network call; after a failed request topics is still null and the
     * next tap tries again.
     */
    public void loadTopic() {
        if (topic.getTopics() != null) {
            openBreak();
        } else {
            // The dialog is built once and reused on retries; it can't be dismissed by touch or
            // the back key, so it stays up until onPostExecute closes it.
            if (progressDialog == null) {
                progressDialog = KCustomProgressDialog.createDialog(getActivity(), "加载应急信息中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            // Asks for type 3 topics with query_all and only_publish both 0; onPreExecute and
            // onPostExecute bracket the request with the dialog.
            NetworkClient.get().getTopicList(ExConstant.MURL, this, new TopicRequestParameters().setType(3).setQuery_all(0).setOnly_publish(0), new KCallback.EmptyKCallback<BaseResponseParameters<Topic>>() {
                @Override
                public void onPreExecute() {
                    KUIUtils.showDialog(progressDialog);
                }

                @Override
                public void onPostExecute() {
                    KUIUtils.dismissDialog(progressDialog);
                }

                @Override
                public void onSuccess(BaseResponseParameters<Topic> items) {
                    // The list is cached in the shared topic field before openBreak reads it.
                    topic.setTopics(items.getItems());
                    openBreak();
                }

                @Override
                public void onError(KSystemException ex) {
                    ResponseUtils.onError(getActivity(), TAG, ex);
                }
            });
        }
    }

    KCustomProgressDialog progressDialog;
    /**
     * Shared by loadTopic and openBreak; it starts with no topic list, which is what makes the
     * first tap fetch one.
     */
    Topic topic = new Topic();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.module_layout_emergency_list);
        Column column = (Column) getArguments().getSerializable("column");
        // Without a column only a toast is shown and nothing else is set up, so the header, list
        // and requests below never start.
        if (column == null) {
            KUIUtils.showToast(getActivity(), "参数错误！");
            return;
        }


        View view = KUIUtils.findViewById(getContentView(), R.id.tv_emergency_create);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTopic();
            }
        });

        // attach binds the helper to views inside the content layout, so setContentView above has
        // to run first.
        mListHelper = new KListHelper.Builder(getActivity()).attach(getContentView());

        mBannerHelper = new KLanternSlidesHelper();
        // Inflated with the RecyclerView as parent for its layout params but not attached (false);
        // addHeaderView further down is what puts it into the list.
        final View head = KUIUtils.inflate(getApplicationContext(), R.layout.module_layout_emergency_list_head, mListHelper.getRecyclerView(), false);
        mBannerHelper.init(head, null);
        emergencyMarquee = (MarqueeLayout) KUIUtils.findViewById(head, R.id.tv_emergency_marquee);

        mTabLayout = (CommonTabLayout) KUIUtils.findViewById(head, R.id.tv_emergency_tab_layout);
        // Picking a tab starts a fresh Query for that tab's column and replaces the list with it
        // (state 1); reselecting the current tab does nothing.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Column column = (Column) tabEntities.get(position).getObject();
                mQuery = new Query(column.getId());
                netTabInfo(mQuery, 1);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // Marquee items load on their own: an empty result hides the marquee's parent view,
        // otherwise one centred white TextView per item is added and scrolling starts once all are
        // added. Tapping a line opens that item through ExURLJump.
        ExWebUtil.getInstance().getEmergency(getFragment(), new KCallback.EmptyKCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                if (KValidateUtils.isItemEmpty(result)) {
                    KUIUtils.viewGone((View) emergencyMarquee.getParent());
                } else {
                    KUIUtils.viewVisible((View) emergencyMarquee.getParent());
                    for (final MediaItem mediaItem : result) {
                        TextView textView = emergencyMarquee.getTextView(getApplicationContext(), mediaItem.title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExURLJump.getInstance().detachedPostType(getActivity(), mediaItem);
                            }
                        });
                        textView.setTextColor(getResources().getColor(R.color.ex_white));
                        textView.setGravity(Gravity.CENTER);
                        emergencyMarquee.addTextView(textView);
                    }
                    emergencyMarquee.updateStart();
                }
            }

            @Override
            public void onError(KSystemException ex) {
                ResponseUtils.onError(getApplicationContext(), TAG, ex);
            }
        });

        // Banner height and its hidden progress view are set on the header before the header is
        // added to the list.
        mBannerHelper.setHeight(getActivity());
        mBannerHelper.getProgressHelper().GONE();
        mListHelper.addHeaderView(head);
        mListHelper.addonLoadMoreFooterView(getActivity());

        // onRefresh resets the page index to 0 and reloads with state 0; onLoadMore reloads the
        // same query with state 2, which takes the append branch in netTabInfo.
        mListHelper.setPullToRefreshCallback(new KListHelper.PullToRefresh() {
            @Override
            public void onLoadMore() {
                netTabInfo(mQuery, 2);
            }

            @Override
            public void onRefresh() {
                mQuery.setPageIndex(0);
                netTabInfo(mQuery, 0);
            }
        });

        mMediaListAdapter = new YanTvMediaListAdapter(getActivity(), null);
        // Item taps are not handled here: each one is posted as a MediaItemEvent on the default
        // EventBus for whichever subscriber is registered.
        mMediaListAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<BaseMediaItem>() {


            @Override
            public void onItemClick(BaseMediaItem item, View view, int position) {
                EventBus.getDefault().post(new MediaItemEvent(item));
            }
        });

        // Dividers are 1 px in the grid border colour; the one at position 0 runs full width and
        // every other one is inset by 15 dp (converted by dp2px) on both sides, so position 3 gets
        // the inset on left and right.
        final int margin = KDensityUtils.dp2px(getActivity(), 15);
        mListHelper.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(getResources().getColor(R.color.teltezo_mm_grid_border)).size(1)
                        .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                            @Override
                            public int dividerLeftMargin(int position, RecyclerView parent) {
                                return position == 0 ? 0 : margin;
                            }

                            @Override
                            public int dividerRightMargin(int position, RecyclerView parent) {
                                return position == 0 ? 0 : margin;
                            }
                        }).build());
        mListHelper.setAdapter(mMediaListAdapter);
        mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(getActivity(),
                KPicassoUtils.get().getPicasso()));


        // Both use the column from the arguments; netDefaultInfo also points mQuery at it, so
        // refresh and load-more target this column until a tab is picked.
        loadBanner(column.getId());
        netDefaultInfo(column.getId());

    }

    private void netTab(final int id) {
        NetworkClient.get().getChildColumn(ExConstant.MURL, this, new ColumnRequestParameters(id, ""), new KCallback.EmptyKCallback<List<Column>>() {
            @Override
            public void onPreExecute() {
                mListHelper.getSwipeRefreshLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                    }
                });
            }

            @Override
            public void onSuccess(final List<Column> columns) {
                if (!KValidateUtils.isItemEmpty(columns)) {
                    tabEntities.clear();
                    for (Column column : columns) {
                        tabEntities.add(new TabEntity(column.getName(), 0, 0, column));
                    }
                    mTabLayout.setTabData(tabEntities);
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mQuery.setIntId(columns.get(0).getId());
                            netTabInfo(mQuery, 1);
                        }
                    });
                }
            }

            @Override
            public void onError(KSystemException ex) {
                ResponseUtils.onError(getActivity(), TAG, ex);
            }
        });
    }

    /**
     * Replaces mQuery so later refresh and load-more use this column, then loads with state 1 to
     * replace the rows.
     */
    private void netDefaultInfo(int defaultId) {
        mQuery = new Query(defaultId);
        netTabInfo(mQuery, 1);
    }

    // state: 0 = pull to refresh (prepend), 1 = replace the list, other = load more (append)
    private void netTabInfo(Query query, final int state) {

        // Posts come from Init's URL rather than ExConstant.MURL. States 0 and 1 drive the
        // swipe-refresh spinner and any other state drives the load-more footer; onPostExecute
        // turns off the same indicator onPreExecute turned on.
        NetworkClient.get().getPostListPage(
                Init.get().getUrl(),
                getFragment(),
                query,
                new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>() {
                    @Override
                    public void onPreExecute() {
                        if (state == 0 || state == 1) {
                            // 只有状态还没开启的时候才设置
                            if (!mListHelper.getSwipeRefreshLayout().isRefreshing()) {
                                mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                            }
                        } else {
                            mListHelper.setLoading(true);
                        }
                    }

                    @Override
                    public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> items) {
                        // The end-of-list flag compares the page index of the field mQuery, not of
                        // the query argument, with page_total from the response: index 3 with
                        // page_total 3 sets it, index 1 with page_total 3 clears it.
                        mListHelper.sethasLoadedAllItems((long) mQuery.getPageIndex()
                                >= items.getPage_total());
                        if (state == 0) {
                            // A refresh replaces the shown rows with the fetched page, so no
                            // row appears twice.
                            mMediaListAdapter.update(items.getItems());
                        } else if (state == 1) {
                            mMediaListAdapter.update(items.getItems());
                        } else {
                            // Any state other than 0 or 1 appends the page after the rows already
                            // shown.
                            mMediaListAdapter.addAll(items.getItems());
                        }
                        // Redraws the list after whichever of the three branches ran.
                        mMediaListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(KSystemException ex) {
                        ResponseUtils.onError(getActivity(), TAG, ex);
                    }

                    @Override
                    public void onPostExecute() {
                        if (state == 0 || state == 1) {
                            mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                        } else {
                            mListHelper.setLoading(false);
                        }
                    }
                }
        );
    }

    private void loadBanner(int id) {
        // Asks for a page of 5 of the column's posts; each item's thumbnail and title become one
        // slide that carries the item itself. An empty result leaves the banner untouched.
        NetworkClient.get().getLanternSlides(Init.get().getUrl(), getFragment(), new PostListRequestParameters(id).setPage_size(5), new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>() {

            @Override
            public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> result) {
                if (!KValidateUtils.isItemEmpty(result.getItems())) {
                    KLanternSlides banner = new KLanternSlides();
                    for (BaseMediaItem mediaItem : result.getItems()) {
                        banner.setLanternSlides(mediaItem.getThumb(), mediaItem.getTitle(), mediaItem);
                    }
                    mBannerHelper.setAdapter(getActivity(), getChildFragmentManager(),
                            banner.getLanternSlides());
                }
            }

            @Override
            public void onError(KSystemException ex) {
                ResponseUtils.onError(getActivity(), TAG, ex);
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        // The marquee is still null if onCreateViewLazy returned early on a missing column, hence
        // the check; it is stopped before the base class tears the view down.
        if (emergencyMarquee != null) {
            emergencyMarquee.end();
        }
        super.onDestroyViewLazy();

    }
}
