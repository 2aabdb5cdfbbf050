/*
 * Splits view creation into a final onCreateView that saves the inflater and container, a hook
 * onCreateView(Bundle) where subclasses set their layout, and a return of whatever view was set.
 * findViewById and the getters read that saved state, which onDestroyView clears so the next view
 * creation starts empty.
 */
package com.teltezo.baselibs.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：在 onCreateView(Bundle) 中用 setContentView 设置布局，再用 findViewById 查找控件
 */
public class KBaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        onCreateView(savedInstanceState);
        if (mContentView == null) {
            // No view was set, so the Fragment default result is returned.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return mContentView;
    }

    /**
     * 在这里调用 setContentView
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
        mContainer = null;
        mInflater = null;
    }

    public void setContentView(@LayoutRes int layoutResID) {
        // Falls back to an inflater from the activity when none is saved, as outside onCreateView;
        // the layout is inflated against the container without attaching, since the fragment
        // manager adds the returned view.
        LayoutInflater inflater = mInflater != null ? mInflater : LayoutInflater.from(getActivity());
        setContentView(inflater.inflate(layoutResID, mContainer, false));
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    /**
     * 在布局中查找控件，布局未设置时为 null
     */
    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    public Context getApplicationContext() {
        // Null while the fragment is not attached to an activity.
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    public Fragment getFragment() {
        return this;
    }
}
