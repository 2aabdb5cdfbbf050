/*
 * Thin host activity. onCreate hands setup to a MediaInfoModuleDelegate, and onStart and onStop
 * call onBaseStart and onBaseStop before the superclass methods.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;

import com.teltezo.newmediabaselibs.module.ui.MediaInfoModuleDelegate;

/**
 * 文章模板(tpl_content_only)：显示栏目下的内容
 */
public class InfoModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate lives only in this local variable.
        MediaInfoModuleDelegate infoModuleDelegate = new MediaInfoModuleDelegate();
        infoModuleDelegate.onCreate(savedInstanceState, this);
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
