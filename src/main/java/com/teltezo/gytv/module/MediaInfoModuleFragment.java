/*
 * Shows a column's media list by delegating to MediaInfoModuleFragmentDelegate, with the column
 * passed in the fragment arguments. The delegate is made in onCreate, so it exists before lazy
 * view creation. That step inflates the layout and lets the delegate bind to it. It then gives the
 * list a white background and a YanTvMediaListAdapter, and finally starts loading.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.ui.KLazyFragment;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.YanTvMediaListAdapter;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.ui.MediaInfoModuleFragmentDelegate;

public class MediaInfoModuleFragment extends KLazyFragment{

    private MediaInfoModuleFragmentDelegate fragmentDelegate;

    public static Fragment newInstance(Context context, Column column) {
        MediaInfoModuleFragment fragment = new MediaInfoModuleFragment();
        fragment.setArguments(MediaInfoModuleFragmentDelegate.getBundle(column));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDelegate = new MediaInfoModuleFragmentDelegate();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        setContentView(R.layout.teltezo_mm_layout_media_info);
        fragmentDelegate.onCreateView(savedInstanceState, this, getContentView());
        fragmentDelegate.getListHelper().getRecyclerView().setBackgroundResource(R.color.teltezo_white);
        YanTvMediaListAdapter mediaListAdapter = new YanTvMediaListAdapter(getActivity(), null);
        fragmentDelegate.setAdapter(mediaListAdapter);
        fragmentDelegate.loadData(this);
    }
}
