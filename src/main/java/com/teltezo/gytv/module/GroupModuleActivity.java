/*
 * Screen whose whole content is built by ModuleGroupModuleDelegate, given the saved state, this
 * activity and the application's column template map.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.newmediabaselibs.module.ui.ModuleGroupModuleDelegate;

public class GroupModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModuleGroupModuleDelegate groupModule = new ModuleGroupModuleDelegate();
        groupModule.onCreate(savedInstanceState, this, ExAPPlication.getColumnsTplMap());
    }

    @Override
    protected void onStart() {
        // Base start and stop hooks run before the framework callbacks.
        onBaseStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        onBaseStop();
        super.onStop();
    }
}
