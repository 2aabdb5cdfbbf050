/*
 * Sets up an activity to host a column list. A ToolbarFragmentLayoutHelper provides the content
 * view, and the intent extras "id" and "name" give the column id and title. A
 * ColumnListModuleFragment built for that id is then put into the helper's container.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.newmediabaselibs.module.model.Column;

/**
 * 栏目列表功能模块提供者，将栏目列表功能作为Fragment嵌入其他界面
 * 
 */
public class ColumnListModuleDelegate {


  

    public void onCreate(Bundle savedInstanceState, KBaseActivity activity) {
        ToolbarFragmentLayoutHelper delegate = ToolbarFragmentLayoutHelper.with();
        delegate.setContentView(activity);
        activity.initToolBar();
       
        Intent intent = activity.getIntent();
        // A missing "id" extra falls back to 0. The Column built below carries only this id, with
        // no code.
        int id = intent.getIntExtra("id", 0);
        String name = intent.getStringExtra("name");

        activity.setMTitle(name);

        Column column = new Column();
        column.setId(id);

        delegate.replace(activity.getSupportFragmentManager(), ColumnListModuleFragment.newInstance(activity,column));
    }



}
