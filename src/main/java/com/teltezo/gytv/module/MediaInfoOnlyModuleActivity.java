/*
 * Hosts the fragment that ExURLJump picks for the column in the launching intent, and lets
 * MediaInfoModuleDelegate build the screen around it. If picking the fragment throws
 * KSystemException, it logs, shows a toast and skips the delegate's onCreate. onStart and onStop
 * call the base hooks before the superclass.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;
import android.util.Log;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.newmediabaselibs.module.ui.MediaInfoModuleDelegate;

public class MediaInfoOnlyModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaInfoModuleDelegate infoModuleDelegate = new MediaInfoModuleDelegate();
        try {
            infoModuleDelegate.onCreate(savedInstanceState, this, ExURLJump.getInstance().columnModelTypeFragment(this,infoModuleDelegate.getIntentExtraColumn(getIntent())));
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
