/*
 * Sets up a detail screen in a KBaseActivity. It reads a Column from the launching Intent, wraps
 * it in a MediaInfoModuleFragment, and puts that fragment into a toolbar layout whose title comes
 * from the "title" extra.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.newmediabaselibs.module.model.Column;

import java.io.Serializable;

/**
 * <详情页访问代理对象>
 */
public class MediaInfoModuleDelegate {


    /**
     * 以Intent中的栏目创建详情页Fragment
     * @param savedInstanceState
     * @param activity
     */
    public void onCreate(Bundle savedInstanceState, KBaseActivity activity) {

        Column column = getIntentExtraColumn(activity.getIntent());
        onCreate(savedInstanceState,activity, MediaInfoModuleFragment.newInstance(activity,column));
    }

    /**
     * 设置布局、标题并加载指定的Fragment
     * @param savedInstanceState
     * @param activity
     * @param mContent
     */
    public void onCreate(Bundle savedInstanceState, KBaseActivity activity, Fragment mContent){

        // The content view and toolbar are set up before the title is applied and before the
        // fragment replace runs against the activity's support fragment manager.
        ToolbarFragmentLayoutHelper delegate = ToolbarFragmentLayoutHelper.with();
        delegate.setContentView(activity);

        activity.initToolBar();

        String title = activity.getIntent().getStringExtra("title");
        activity.setMTitle(title);

        delegate.replace(activity.getSupportFragmentManager(),mContent);
    }

    /**
     * 从Intent中取栏目，没有则按id新建
     * @param intent
     * @return
     */
    public Column getIntentExtraColumn(Intent intent){
        Column column;
        Serializable columnSerializable = intent.getSerializableExtra("column");
        // With no "column" extra, it builds a Column from the "id" extra, which defaults to 0 when
        // absent. A stored value of another Serializable type fails the cast.
        if (columnSerializable == null) {
            int id = intent.getIntExtra("id", 0);
            column = new Column(
                    id);
        } else {
            column = (Column) columnSerializable;
        }

        return column;
    }
}
