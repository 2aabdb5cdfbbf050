/*
 * Lists all columns. ColumnListModuleDelegate builds the screen from this activity in onCreate,
 * and onStart and onStop pair BaseActivity's event registration so that column clicks navigate.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;

import com.teltezo.newmediabaselibs.module.ui.ColumnListModuleDelegate;

/**
 * 全部栏目列表ModuleActivity
 *
 */
public class ColumnModuleActivity extends BaseActivity {
    /**
     * on create.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColumnListModuleDelegate tab = new ColumnListModuleDelegate();
        tab.onCreate(savedInstanceState, this);
    }


    @Override
    protected void onStart() {
        // Registers before super.onStart so the event handlers are live while the screen is
        // visible.
        onBaseStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        onBaseStop();
        super.onStop();
    }
}
