// Stand-in for the old Umeng social SDK (com.umeng.socialize.weixin.view.WXCallbackActivity):
// the activity WeChat calls back after a share or login; with no WeChat to answer it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
