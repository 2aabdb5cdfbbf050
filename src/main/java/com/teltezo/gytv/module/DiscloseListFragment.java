/*
 * Shows a topic's paged list of break items, with pull-to-refresh, load-more paging and per-item
 * share, detail and like actions. onCreateViewLazy reads the topic, prepares the shared MediaQuery
 * and the list helper, and calls load for the first page. The refresh and load-more callbacks then
 * call load again with different query objects. Results pass through BreakListAdapter, whose
 * addAll overrides skip items whose id is already listed. The create button sends users who are
 * not logged in to the login screen, and everyone else to BreakCreateActivity with the topic.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListDuplicateHelper;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakCreateActivity;
import com.teltezo.gytv.activity.BreakDetailActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.adapter.ImagesGridAdapter;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.handle.ImagesGridHandle;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.MyGridView;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Topic;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.List;

public class DiscloseListFragment extends LazyFragment {

    BreakListAdapter mAdapter;
    KListHelper mListHelper;
    /**
     * The paging query. Load-more passes this object itself, and onSuccess reads its page_index to
     * decide whether every page has been loaded.
     */
    MediaQuery mQuery = new MediaQuery();
    Topic mTopic;

    /**
     * Stores the topic under "TOPIC", the key onCreateViewLazy reads back.
     */
    public static Fragment newInstance(Context mContext, Topic topic) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("TOPIC", topic);
        return newInstance(new DiscloseListFragment(), arguments);
    }

    /**
     * Bound to the tv_disclose_create view by DiscloseListFragment$$ViewBinder. The topic is
     * handed on under the key "topic", which differs from this fragment's own "TOPIC" argument.
     */
    @OnClick(R.id.tv_disclose_create)
    void createDisclose() {
        if (!Init.get().isLogin()) {
            UserLoginActivity.login(getActivity());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("topic", mTopic);
            KUIUtils.showAcivity(getActivity(), BreakCreateActivity.class, bundle);
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_disclose_list);
        ButterKnife.bind(this, getContentView());
        mTopic = (Topic) getArguments().getSerializable("TOPIC");
        // Without a topic nothing is set up or loaded, so mListHelper and mAdapter stay null.
        if (mTopic == null) {
            KUIUtils.showToast(getApplicationContext(), "内部错误！");
        } else {
            // The query is scoped to the topic id and type "1" before the first request.
            mQuery.init(mTopic.getId());
            mQuery.type = "1";
            mListHelper = new KListHelper.Builder(getActivity())
                    .attach(getContentView());
            mListHelper.addonLoadMoreFooterView(getActivity());
            mListHelper.setPullToRefreshCallback(new KListHelper.PullToRefresh() {
                @Override
                public void onLoadMore() {
                    load(mQuery, false);
                }

                @Override
                public void onRefresh() {
                    // Refresh sends the result of mQuery.copy(), whereas load-more sends mQuery
                    // itself.
                    load(mQuery.copy(), true);
                }
            });
            // Pauses Picasso image loading while the list scrolls, through
            // KRVPauseOnScrollListener.
            mListHelper.getRecyclerView()
                    .addOnScrollListener(new KRVPauseOnScrollListener(getActivity(), KPicassoUtils.get().getPicasso()));
            mAdapter = new BreakListAdapter(getActivity(), null);
            mListHelper.setAdapter(mAdapter);
            load(mQuery, true);
        }
    }

    /**
     * isRefresh chooses which indicator is driven (the swipe spinner or the load-more footer) and
     * whether results are prepended or appended. onPostExecute clears the same indicator that
     * onPreExecute set.
     */
    private void load(MediaQuery query, final boolean isRefresh) {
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
            public void onSuccess(GytvPortalRsp rsp) {
                // This always compares mQuery's page index, even when the request used a copy. For
                // example, page_index 3 against page_total 3 marks all items as loaded.
                mListHelper.sethasLoadedAllItems(mQuery.page_index >= rsp.page_total);
                RspQueryList<BreakItem> rpts = (RspQueryList<BreakItem>) rsp.getData();
                // Refreshed items go to the top and paged items to the bottom. In both cases the
                // adapter's addAll overrides skip items whose id is already in the list.
                if (isRefresh) {
                    mAdapter.addAll(0, rpts.dataList);
                } else {
                    mAdapter.addAll(rpts.dataList);
                }
                mAdapter.notifyDataSetChanged();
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
     * 爆料列表适配器
     */
    public class BreakListAdapter extends KRVBaseListAdapter<BreakItem, BreakListAdapter.BreakItemViewHolder>{
        /**
         * One share helper per adapter, used by every row's share button.
         */
        private  ExShareUtil exShareUtil;
        /**
         * Checks incoming items against the current list by id before they are added.
         */
        KListDuplicateHelper<BreakItem> helper;

        /**
         * Both addAll overrides replace the base behaviour so that an item returned twice, by
         * overlapping pages or by a refresh, is listed once. The key is the item's id.
         */
        @Override
        public void addAll(List<BreakItem> mList) {
            helper.addAllDuplicate(getList(), mList, new KListDuplicateHelper.Key<BreakItem>() {
                @Override
                public int getKey(BreakItem data) {
                    return data.id;
                }
            });
        }

        @Override
        public void addAll(int location, List<BreakItem> mList) {
            helper.addAllDuplicate(location, getList(), mList, new KListDuplicateHelper.Key<BreakItem>() {
                @Override
                public int getKey(BreakItem data) {
                    return data.id;
                }
            });
        }

        public BreakListAdapter(Context context, List<BreakItem> items) {
            super(context, items);
            exShareUtil = new ExShareUtil(context);
            helper = new KListDuplicateHelper<BreakItem>();
        }
        @Override
        public BreakItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflate(R.layout.break_list_item, parent, false);
            return new BreakItemViewHolder(view);
        }

        /**
         * Every view is set on each bind because holders are recycled: visibility, selection,
         * texts and the image grid are all reset from the item.
         */
        @Override
        public void onBindViewHolderItem(BreakItemViewHolder holder, final BreakItem item, int position) {
            holder.data = item;
            if (KUtil.isEmptyString(item.place)) {
                holder.location_layout.setVisibility(View.GONE);
            } else {
                holder.location_layout.setVisibility(View.VISIBLE);
            }
            // The literal string "null" is treated the same as an empty name.
            if ("null".equals(item.username) || KUtil.isEmptyString(item.username)) {
                holder.username.setText("");
            } else {
                holder.username.setText(item.username);
            }
            holder.content.setText(item.content);
            holder.time.setText(ExTools.formatTimeToString(item.time));
            // The ding button's selected state mirrors liked, where 1 means liked.
            if (item.liked == 1) {
                holder.ding.setSelected(true);
            } else {
                holder.ding.setSelected(false);
            }
            holder.time.setTextColor(Color.parseColor("#aaaaaa"));
            holder.place.setText(item.place);
            holder.comment_count.setText(item.comment_count + "");
            holder.share_count.setText(item.share_count + "");
            holder.like_count.setText(item.like_count + "");
            KPicassoUtils.get().displayAvatarImage(item.headimg, holder.avatar);
            // A new ImagesGridAdapter is built on each bind from the item's images. Tapping one
            // opens the image at that position together with the item's whole image list.
            ImagesGridAdapter adapter = new ImagesGridAdapter(getContext(), item.images_item);
            holder.gridView.setAdapter(adapter);
            holder.gridView.setHaveScrollbar(false);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Images images = item.images_item.get(position);
                    ImagesGridHandle.viewGridInfo(getContext(), images.media_url, images.media_type, position, item.images_item);
                }
            });
        }

        /**
         * Handles every row action in a single onClick. data is set on each bind, so clicks act on
         * the item currently shown.
         */
        public class BreakItemViewHolder extends KRVBaseListViewHolder implements View.OnClickListener {

            public BreakItem data;

            public TextView content;
            public TextView time;
            public KToggleImageButton ding;
            public TextView username;
            public ImageView avatar;
            public TextView share_count;
            public TextView comment_count;
            public TextView like_count;
            public TextView place;
            public MyGridView gridView;
            public LinearLayout share_ex;
            public LinearLayout comment_ex;
            public LinearLayout ding_ex;
            public LinearLayout break_list_item;
            public ImageView location_icon;
            public LinearLayout location_layout;

            public BreakItemViewHolder(View itemView) {
                super(itemView);
                content = (TextView) findViewById(R.id.break_list_item_text);
                time = (TextView) findViewById(R.id.break_list_item_time);
                ding = (KToggleImageButton) findViewById(R.id.break_list_item_ding);
                username = (TextView) findViewById(R.id.username);
                avatar = (ImageView) findViewById(R.id.avatar);
                place = (TextView) findViewById(R.id.place);
                share_count = (TextView) findViewById(R.id.share_count);
                comment_count = (TextView) findViewById(R.id.comment_count);
                like_count = (TextView) findViewById(R.id.like_count);
                gridView = (MyGridView) findViewById(R.id.multi_photo_grid);
                share_ex = (LinearLayout) findViewById(R.id.share_ex);
                comment_ex = (LinearLayout) findViewById(R.id.comment_ex);
                ding_ex = (LinearLayout) findViewById(R.id.ding_ex);
                break_list_item = (LinearLayout) findViewById(R.id.break_list_item);
                location_icon = (ImageView) findViewById(R.id.location_icon);
                location_layout = (LinearLayout) findViewById(R.id.location_layout);
                // The button and its surrounding ding_ex area both route to onClick, and ding_ex
                // forwards to the button so that both end up in the like branch.
                ding.setOnClickListener(this);
                share_ex.setOnClickListener(this);
                comment_ex.setOnClickListener(this);
                ding_ex.setOnClickListener(this);
                break_list_item.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.share_ex) {
                    exShareUtil.ShareShow();
                    exShareUtil.setSharePragam("breaknews", "" + data.id);

                } else if (v.getId() == R.id.comment_ex || v.getId() == R.id.break_list_item) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", data);
                    KUIUtils.showAcivity(getContext(), BreakDetailActivity.class, bundle);

                } else if (v.getId() == R.id.ding_ex) {
                    // performClick runs ding's own click handling, which arrives back in this
                    // method with the id break_list_item_ding.
                    ding.performClick();

                } else if (v.getId() == R.id.break_list_item_ding) {
                    // The button's selected state at click time is sent as the like (true) or
                    // unlike (false) request. The item is captured here so the callback updates
                    // that item even if the holder is rebound in the meantime.
                    final boolean isLike = ding.isSelected();
                    final BreakItem item = data;
                    ExWebUtil.getInstance().like(getContext(), item.id, "breaknews", isLike,
                            new KCallback.EmptyKCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    // Example: like_count 4 becomes 5 on a like and 3 on an
                                    // unlike; at 0, an unlike leaves it at 0.
                                    int zan = item.like_count;
                                    item.liked = isLike ? 1 : 0;
                                    if (isLike) {
                                        item.like_count = ++zan;
                                    } else if (zan > 0) {
                                        item.like_count = --zan;
                                    }
                                    // The count text is changed only if this holder still shows
                                    // the same item; otherwise the new count appears at that
                                    // item's next bind.
                                    if (data == item) {
                                        like_count.setText(String.valueOf(item.like_count));
                                    }
                                    KUIUtils.showToast(getContext(), isLike ? "点赞成功" : "取消成功");
                                }

                                @Override
                                public void onError(KSystemException e) {
                                    // A failed request clears the button's selection, whichever
                                    // action was requested.
                                    ding.setSelected(false);
                                    if (e != null) {
                                        ResponseUtils.onError(getContext(), TAG, e);
                                    }
                                }
                            });
                }
            }
        }
    }
}
