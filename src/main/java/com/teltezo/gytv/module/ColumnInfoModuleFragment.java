/*
 * Embeds the column tab page in a lazily built fragment. The column travels in the arguments, the
 * toolbar container is hidden, and tab fragments go through the child fragment manager.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.ui.ColumnTabModuleDelegate;

/**
 * 展示列表详情的 Fragment
 */
public class ColumnInfoModuleFragment extends LazyFragment {

    ColumnTabModuleDelegate mColumnTabModuleDelegate;

    public static Fragment newInstance(Context context, Column column) {
        Bundle bundle = new Bundle();
        // Stored under "column" and read back with getExtraColumn(getArguments()).
        bundle.putSerializable("column", column);
        return newInstance(new ColumnInfoModuleFragment(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the delegate already exists when the lazy view is built.
        mColumnTabModuleDelegate = new ColumnTabModuleDelegate();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_column_info);
        View toolbar = KUIUtils.findViewById(getContentView(), R.id.teltezo_toolbar);
        // Hides the toolbar's grandparent view, removing the whole toolbar container from this
        // layout.
        KUIUtils.viewGone((View)toolbar.getParent().getParent());
        mColumnTabModuleDelegate.onCreate(savedInstanceState, getContentView());
        try {
            // Uses the child fragment manager because the tab fragments are nested inside this
            // fragment.
            mColumnTabModuleDelegate.loadData(this, getActivity(), getChildFragmentManager(), mColumnTabModuleDelegate
                    .getExtraColumn(getArguments()));
        } catch (KSystemException e) {
            Log.w(TAG, e);
            KUIUtils.showToast(getApplicationContext(), e.getMessage());
        }

    }

}
