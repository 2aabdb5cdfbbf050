/*
 * Shows a column's tab pages as a full activity. ColumnTabModuleDelegate inflates the layout and
 * reads the title and the column from the launching intent. onStart and onStop pair BaseActivity's
 * event registration.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;
import android.util.Log;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.ui.ColumnTabModuleDelegate;

/**
 * 列表详情的 TabModule
 */
public class ColumnInfoModuleActivity extends BaseActivity {

    /**
     * on create.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColumnTabModuleDelegate columnTabModuleDelegate = new ColumnTabModuleDelegate();
        columnTabModuleDelegate.onCreate(savedInstanceState, this, R.layout.module_layout_column_info);
        // The toolbar is set up after the delegate has set the content view, then titled from the
        // intent.
        initToolBar();
        setMTitle(columnTabModuleDelegate.getExtraTitle(getIntent()));
        try {
            // If reading the column or loading fails with KSystemException, the message is shown
            // as a toast and the tabs stay empty.
            columnTabModuleDelegate.loadData(this, this, getSupportFragmentManager(), columnTabModuleDelegate
                    .getExtraColumn(getIntent()));
        } catch (KSystemException e) {
            Log.w(TAG, e);
            KUIUtils.showToast(getApplicationContext(), e.getMessage());
        }
    }


    @Override
    protected void onStart() {
        onBaseStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        onBaseStop();
        super.onStop();
    }
}
