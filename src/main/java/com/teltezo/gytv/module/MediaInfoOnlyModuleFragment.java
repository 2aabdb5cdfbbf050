/*
 * Shows a column's media list through MediaInfoModuleFragmentDelegate, like
 * MediaInfoModuleFragment but built on LazyFragment and with lantern slides turned off. The column
 * travels in the arguments made by the delegate's getBundle. The lazy view step inflates the
 * layout, binds the delegate, sets a white list background and a YanTvMediaListAdapter, then
 * starts loading.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.YanTvMediaListAdapter;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.ui.MediaInfoModuleFragmentDelegate;

public class MediaInfoOnlyModuleFragment extends LazyFragment{
    private MediaInfoModuleFragmentDelegate fragmentDelegate;
    public static Fragment newInstance(Context context, Column column) {
        return newInstance(new MediaInfoOnlyModuleFragment(),MediaInfoModuleFragmentDelegate.getBundle(column));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDelegate = new MediaInfoModuleFragmentDelegate();
        // Set in onCreate, so the setting is in place before onCreateViewLazy builds the view.
        fragmentDelegate.setOpenLanternSlides(false);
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
