/*
 * Lays out positions as header views, then the wrapped adapter's items, then footer views, and
 * maps every adapter call onto one of those three ranges. Each header or footer view gets its own
 * view type from a counter, recorded in mStaticViewTypes, so onCreateViewHolder can find the view
 * again from the type alone. All other types, and all binding of inner items, go to the wrapped
 * adapter. The inner observer shifts the wrapped adapter's change notices by the header count so
 * RecyclerView sees them at the outer positions.
 */
package com.teltezo.baselibs.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包装另一个 RecyclerView.Adapter，在其数据前后加头部、底部 View；被包装适配器的刷新通知按偏移转发
 */
public class KHeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 头部、底部的视图类型从这里起按序号递增，避开被包装适配器常用的小数值
     */
    private static final int HEADERS_START = Integer.MIN_VALUE;
    /**
     * Footer types start 10000 above header types, so the two ranges stay apart while fewer than
     * 10000 header views have been added.
     */
    private static final int FOOTERS_START = Integer.MIN_VALUE + 10000;

    private RecyclerView.Adapter mWrappedAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    /**
     * Maps each header and footer view to its view type; findStaticView searches it the other way,
     * from type back to view.
     */
    private final Map<View, Integer> mStaticViewTypes = new HashMap<>();
    /**
     * The counters only grow, so a type freed by a removal is never issued to another view.
     */
    private int mNextHeaderType = HEADERS_START;
    private int mNextFooterType = FOOTERS_START;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with 2 headers, a change at inner position 0 for 3 items is reported as
            // outer positions 2 to 4.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerCount = getHeaderCount();
            // RecyclerView 只支持单项移动
            notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }
    };

    public KHeaderViewRecyclerAdapter() {
    }

    public KHeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    /**
     * 设置被包装的适配器，替换原来的
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first so its later notices no longer reach this wrapper.
        if (mWrappedAdapter != null) {
            mWrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrappedAdapter = adapter;
        if (mWrappedAdapter != null) {
            mWrappedAdapter.registerAdapterDataObserver(mDataObserver);
        }
        // Counts and view types change with the inner adapter, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        mStaticViewTypes.put(view, mNextHeaderType++);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        mStaticViewTypes.put(view, mNextFooterType++);
        notifyDataSetChanged();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = mHeaderViews.remove(view);
        if (removed) {
            // The type entry is kept while the same view is still listed as a header or footer,
            // because its rows still need that type.
            if (!mHeaderViews.contains(view) && !mFooterViews.contains(view)) {
                mStaticViewTypes.remove(view);
            }
            notifyDataSetChanged();
        }
        return removed;
    }

    public boolean removeFooterView(View view) {
        boolean removed = mFooterViews.remove(view);
        if (removed) {
            if (!mHeaderViews.contains(view) && !mFooterViews.contains(view)) {
                mStaticViewTypes.remove(view);
            }
            notifyDataSetChanged();
        }
        return removed;
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }

    public boolean hasHeader() {
        return !mHeaderViews.isEmpty();
    }

    public boolean hasFooter() {
        return !mFooterViews.isEmpty();
    }

    private int getWrappedItemCount() {
        return mWrappedAdapter == null ? 0 : mWrappedAdapter.getItemCount();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        // Example: 2 headers, 5 inner items and 1 footer give 8 positions, and only position 7 is
        // a footer.
        return position >= getHeaderCount() + getWrappedItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getWrappedItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return mStaticViewTypes.get(mHeaderViews.get(position));
        }
        int wrappedCount = getWrappedItemCount();
        // Position 7 in that example gives inner position 5, which is not below 5, so it falls to
        // footer index 5 - 5 = 0.
        int wrappedPosition = position - getHeaderCount();
        if (wrappedPosition < wrappedCount) {
            return mWrappedAdapter.getItemViewType(wrappedPosition);
        }
        return mStaticViewTypes.get(mFooterViews.get(wrappedPosition - wrappedCount));
    }

    @Override
    public long getItemId(int position) {
        int wrappedPosition = position - getHeaderCount();
        // Headers and footers report NO_ID, so stable ids apply to inner items only.
        if (mWrappedAdapter != null && wrappedPosition >= 0 && wrappedPosition < getWrappedItemCount()) {
            return mWrappedAdapter.getItemId(wrappedPosition);
        }
        return RecyclerView.NO_ID;
    }

    private boolean isHeaderType(int viewType) {
        // Only types already issued count, since the upper bound is the next unused value.
        return viewType >= HEADERS_START && viewType < mNextHeaderType;
    }

    private boolean isFooterType(int viewType) {
        return viewType >= FOOTERS_START && viewType < mNextFooterType;
    }

    private View findStaticView(int viewType) {
        for (Map.Entry<View, Integer> entry : mStaticViewTypes.entrySet()) {
            if (entry.getValue() == viewType) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderType(viewType)) {
            // Both branches hand back the header or footer view itself, first taken off any parent
            // it kept from an earlier holder.
            return new StaticViewHolder(detach(findStaticView(viewType)));
        } else if (isFooterType(viewType)) {
            return new StaticViewHolder(detach(findStaticView(viewType)));
        }
        // Any other type came from the wrapped adapter's getItemViewType, so that adapter creates
        // the holder.
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int wrappedPosition = position - getHeaderCount();
        if (wrappedPosition >= 0 && wrappedPosition < getWrappedItemCount()) {
            mWrappedAdapter.onBindViewHolder(holder, wrappedPosition);
        } else {
            // Header and footer views carry no data to bind.
            fullSpan(holder.itemView);
        }
    }

    /**
     * 头部、底部 View 只会有一个 ViewHolder；再次创建时先从旧父容器移除
     */
    private View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * 瀑布流布局中头部、底部占满一行
     */
    private void fullSpan(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Static holders were built here, not by the wrapped adapter, so their recycling is not
        // passed on.
        if (!(holder instanceof StaticViewHolder) && mWrappedAdapter != null) {
            mWrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Forwarded so the wrapped adapter's own attach and detach hooks still run while it is
        // wrapped.
        if (mWrappedAdapter != null) {
            mWrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mWrappedAdapter != null) {
            mWrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Marks holders around header and footer views so onViewRecycled can tell them from the
     * wrapped adapter's holders.
     */
    static class StaticViewHolder extends RecyclerView.ViewHolder {
        StaticViewHolder(View itemView) {
            super(itemView);
        }
    }
}
