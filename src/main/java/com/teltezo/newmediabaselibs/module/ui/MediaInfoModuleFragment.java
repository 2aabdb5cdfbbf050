/*
 * A lazily built detail page. newInstance stores the column in the fragment's arguments through
 * MediaInfoModuleFragmentDelegate.getBundle, and onCreate makes the delegate. onCreateViewLazy
 * inflates the layout, then has the delegate set up views, attach the adapter and load data, in
 * that order.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.ui.KLazyFragment;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.Column;

/**
 * 详情页Fragment
 */
public class MediaInfoModuleFragment extends KLazyFragment {


    /**
     * Created in onCreate and used by onCreateViewLazy.
     */
    private MediaInfoModuleFragmentDelegate fragmentDelegate;

    public static Fragment newInstance(Context context,Column column){

        MediaInfoModuleFragment fragment = new MediaInfoModuleFragment();
        // The column travels in the arguments bundle, which Android keeps when it re-creates the
        // fragment.
        Bundle bundle = MediaInfoModuleFragmentDelegate.getBundle(column );
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDelegate = new MediaInfoModuleFragmentDelegate();
    }

    /**
     * The views must exist before the adapter is attached and before data loading fills them.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        //========================铺设布局
        setContentView(R.layout.teltezo_mm_layout_media_info);
        //========================实现方法
        fragmentDelegate.onCreateView(savedInstanceState,this,getContentView());
        //========================添加自适应Adapter
        fragmentDelegate.setAdapter(getActivity());
        //========================加载数据
        fragmentDelegate.loadData(this);
    }
}
