/*
 * Adapts a typed item list to the AdapterDelegates library: isForViewType takes the item at the
 * given position and asks the subclass's isForViewTypeItem. onBindViewHolder first offers the
 * binding to an optional UserViewHolder, and falls back to the subclass's onBindViewHolderItem
 * when no binder is set or the binder returns false. The constructors chain from four arguments
 * down to the base view-type constructor, storing the context, an optional layout resource and the
 * optional binder for subclasses to use.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates.AbsAdapterDelegate;

import java.util.List;

/**
 * 通用适配委托基类，具体子类实现必须复写isForViewTypeItem()、onCreateViewHolder()、onBindViewHolderItem()
 * 如果不能满足场景需求，可实现UserViewHolder<T, V >自定义视图适配实现
 * 自定义视图适配实现先于自定义实现
 * @param <T> 数据类型
 * @param <V> 视图保持类型
 */
public abstract class KBaseAdapterDelegate<T, V extends RecyclerView.ViewHolder> extends AbsAdapterDelegate<List<T>> {

    private Context mContext;
    /**
     * Zero means no layout was given, as the two-argument constructor leaves it at its default,
     * and isUseLayout then reports false.
     */
    @LayoutRes
    private int mUseLayout;

    /**
     * Optional binder that is tried before the subclass; while it is null, every bind goes to
     * onBindViewHolderItem.
     */
    private UserViewHolder<T, V> mUserViewHolder;

    public KBaseAdapterDelegate(Context context, int viewType, @LayoutRes int useLayout, UserViewHolder<T, V> userViewHolder) {
        this(context, viewType, useLayout);
        mUserViewHolder = userViewHolder;
    }

    public KBaseAdapterDelegate(Context context, int viewType, @LayoutRes int useLayout) {
        this(context, viewType);
        this.mUseLayout = useLayout;
    }

    public KBaseAdapterDelegate(Context context, int viewType) {
        super(viewType);
        this.mContext = context;
    }

    public UserViewHolder<T, V> getUserViewHolder() {
        return mUserViewHolder;
    }

    public void setUserViewHolder(UserViewHolder<T, V> userViewHolder) {
        this.mUserViewHolder = userViewHolder;
    }

    public boolean isUseLayout() {
        return mUseLayout != 0;
    }

    @LayoutRes
    public int getUseLayout() {
        return mUseLayout;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * With a null root, the attributes on the layout's root view are not turned into layout
     * params.
     */
    public View inflate(int resource) {
        return LayoutInflater.from(getContext()).inflate(resource, null);
    }

    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(getContext()).inflate(resource, root, attachToRoot);
    }

    @Override
    public boolean isForViewType(@NonNull List<T> items, int position) {
        // The position must index into items, because the item is looked up directly with no
        // bounds check.
        return isForViewTypeItem(items.get(position));
    }

    /**
     * 进行逻辑适配
     * @param items 数据集合
     * @param position 当前项索引
     * @param holder 视图保持
     */
    @Override
    public void onBindViewHolder(@NonNull List<T> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // Returning true from the user binder consumes the bind. The casts to V are unchecked, so
        // the holder made by onCreateViewHolder must really be a V.
        if (mUserViewHolder == null || !mUserViewHolder.onBindViewHolder(items, position, (V)holder)) {
            onBindViewHolderItem(items.get(position), position, (V)holder);
        }
    }

    /**
     * 是否为此项数据的视图类型
     * @param item 将要绑定视图的数据项
     */
    public abstract boolean isForViewTypeItem(T item);

    /**
     * 创建视图持有类实例
     */
    @NonNull
    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * 进行逻辑适配
     * @param item 数据项
     * @param position 当前项索引
     * @param holder 视图保持
     */
    public abstract void onBindViewHolderItem(@NonNull T item, int position, @NonNull V holder);

    public interface UserViewHolder<T, V extends RecyclerView.ViewHolder> {
        boolean onBindViewHolder(@NonNull List<T> items, int position, @NonNull V holder);
    }
}
