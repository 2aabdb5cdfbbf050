/*
 * Hands creation of a web group screen to a WebGroupModuleDelegate, then loads it for the district
 * of the last known location, or for "" when no location is held.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;

import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.service.JRLocation;
import com.teltezo.newmediabaselibs.module.ui.WebGroupModuleDelegate;

public class WebGroupModuleActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebGroupModuleDelegate delegate = WebGroupModuleDelegate.with();
        delegate.onCreate( savedInstanceState, this );
        JRLocation location = GytvCenter.instance().getLocation();
        String area = (location == null ? "" : location.district);
        delegate.load( this, area );
    }
}
