/*
 * Opens a web page inside a toolbar activity that hosts a MainWebFragment. start passes the URL
 * and title as extras, and onCreate reads them back to set the title and load the page. A null or
 * empty URL only shows a toast and launches nothing.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.module.ui.ToolbarFragmentLayoutHelper;

public class MainWebActivity extends BaseActivity{

    public static void start(Context context, String url, String title) {
        if(TextUtils.isEmpty(url)){
            KUIUtils.showToast(context,"url 地址为空！");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title",title);
            KUIUtils.startActivity(context, MainWebActivity.class, bundle);
        }
    }
    ToolbarFragmentLayoutHelper mLayoutHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutHelper = ToolbarFragmentLayoutHelper.with();
        mLayoutHelper.setContentView(this);
        initToolBar();
        setMTitle(getIntent().getStringExtra("title"));
        // false keeps the fragment from handing a parent fragment to its chrome client, since this
        // activity hosts it directly.
        mLayoutHelper.replace(getSupportFragmentManager(), MainWebFragment.newInstance(getIntent().getStringExtra("url"),false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the web view's file chooser before the normal handling.
        KWebViewLayout.onFileChooserResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
