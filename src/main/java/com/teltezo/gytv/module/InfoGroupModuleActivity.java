/*
 * Thin host activity. onCreate hands all setup to a MediaInfoTabStripModuleDelegate, and the start
 * and stop callbacks run the base class hooks before the framework's own.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;

import com.teltezo.newmediabaselibs.module.ui.MediaInfoTabStripModuleDelegate;

/**
 * 文章模板加分类(tpl_content_plus_column)：子栏目分页显示其内容
 */
public class InfoGroupModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is held only in a local, so this class keeps no reference to it after
        // onCreate.
        MediaInfoTabStripModuleDelegate tabStripModuleDelegate = new MediaInfoTabStripModuleDelegate();
        tabStripModuleDelegate.onCreate(savedInstanceState, this);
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
