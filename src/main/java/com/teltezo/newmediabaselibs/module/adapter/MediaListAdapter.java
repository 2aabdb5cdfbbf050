/*
 * Backs a RecyclerView feed of mixed media items: ads, articles, video, audio, image groups, links
 * and others. Choosing a row type, creating its holder and binding it are all handed to an
 * AdapterDelegatesManager. It holds seven delegates, each built with one MediaItemType code. As in
 * the column adapter, list changes go through a KListDuplicateHelper, here keyed by the item's
 * post id.
 */
package com.teltezo.newmediabaselibs.module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates.AdapterDelegatesManager;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListDuplicateHelper;
import com.teltezo.newmediabaselibs.module.adapter.delegate.AdAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.ArticleAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.AudioAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.GroupImageAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.LinkAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.OtherAdapterDelegate;
import com.teltezo.newmediabaselibs.module.adapter.delegate.VideoAdapterDelegate;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.MediaItemType;

import java.util.List;

public class MediaListAdapter extends KRVBaseListAdapter<BaseMediaItem, RecyclerView.ViewHolder> {

    private KListDuplicateHelper<BaseMediaItem> helper = new KListDuplicateHelper<BaseMediaItem>();

    private AdapterDelegatesManager<List<BaseMediaItem>> delegatesManager;

    @Override
    public void add(BaseMediaItem o) {
        // Uses the post id as the key, so o must not be null.
        helper.addDuplicate(getList(), o, o.getPost_id());
    }

    @Override
    public void addAll(List<BaseMediaItem> mList) {
        // Each overload passes the same key, getPost_id, so all three treat items the same way.
        helper.addAllDuplicate(getList(), mList, new KListDuplicateHelper.Key<BaseMediaItem>() {
            @Override
            public int getKey(BaseMediaItem mList) {
                return mList.getPost_id();
            }
        });
    }

    @Override
    public void addAll(int index, List<BaseMediaItem> mList) {
        // Inserts from the given index and keys items by post id.
        helper.addAllDuplicate(index, getList(), mList, new KListDuplicateHelper.Key<BaseMediaItem>() {
            @Override
            public int getKey(BaseMediaItem mList) {
                return mList.getPost_id();
            }
        });
    }

    @Override
    public void update(List<BaseMediaItem> mList) {
        // Updates the list in place, comparing items by post id.
        helper.updateDuplicate(getList(), mList, new KListDuplicateHelper.Key<BaseMediaItem>() {
            @Override
            public int getKey(BaseMediaItem mList) {
                return mList.getPost_id();
            }
        });
    }

    public MediaListAdapter(Context mContext, List<BaseMediaItem> mList) {
        super(mContext, mList);
        // Each delegate gets a distinct MediaItemType code, and that code is the view type it
        // handles. NULL goes to the delegate for other items.
        delegatesManager = new AdapterDelegatesManager<>();
        delegatesManager.addDelegate(new AdAdapterDelegate(mContext,MediaItemType.AD.getTypeCode()));
        delegatesManager.addDelegate(new ArticleAdapterDelegate(mContext,MediaItemType.ARTICLE.getTypeCode()));
        delegatesManager.addDelegate(new VideoAdapterDelegate(mContext,MediaItemType.VIDEO.getTypeCode()));
        delegatesManager.addDelegate(new AudioAdapterDelegate(mContext,MediaItemType.AUDIO.getTypeCode()));
        delegatesManager.addDelegate(new GroupImageAdapterDelegate(mContext,MediaItemType.IMAGES.getTypeCode()));
        delegatesManager.addDelegate(new LinkAdapterDelegate(mContext,MediaItemType.LINK.getTypeCode()));
        delegatesManager.addDelegate(new OtherAdapterDelegate(mContext,MediaItemType.NULL.getTypeCode()));
    }

    public AdapterDelegatesManager<List<BaseMediaItem>> getDelegatesManager() {
        return delegatesManager;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives the manager the whole list and the position, and it picks the delegate that claims
        // that item.
        return getDelegatesManager().getItemViewType(getList(), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType sends creation to the same delegate that claimed the
        // item.
        return getDelegatesManager().onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, BaseMediaItem baseMediaItem, int position) {
        // The manager reads the item again from getList() at position, so the list must still
        // match the positions the RecyclerView shows.
        getDelegatesManager().onBindViewHolder(getList(), position, holder);
    }

}
