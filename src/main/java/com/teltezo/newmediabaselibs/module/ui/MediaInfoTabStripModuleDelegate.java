/*
 * Sets up an activity with a toolbar-and-fragment layout and titles it from the intent's "title"
 * extra. It then shows a MediaInfoTabStripModuleFragment for a Column holding only the intent's
 * "id".
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.newmediabaselibs.module.model.Column;

/**
* Activity delegate
*/
public class MediaInfoTabStripModuleDelegate {

    public void onCreate(Bundle savedInstanceState,KBaseActivity activity) {
        ToolbarFragmentLayoutHelper fragmentLayoutHelper = ToolbarFragmentLayoutHelper.with();
        fragmentLayoutHelper.setContentView(activity);
        activity.initToolBar();
        Intent intent = activity.getIntent();
        // A missing "id" extra yields column id 0.
        int intExtra = intent.getIntExtra("id", 0);
        String stringExtra = intent.getStringExtra("title");
        activity.setMTitle(stringExtra);
        Column column = new Column();
        column.setId(intExtra);
        fragmentLayoutHelper.replace(activity.getSupportFragmentManager(),MediaInfoTabStripModuleFragment.newInstance(activity , column));
    }
}
