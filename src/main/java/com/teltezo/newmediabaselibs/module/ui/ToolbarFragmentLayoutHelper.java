/*
 * Wraps the two steps an activity needs to host a fragment under a toolbar: setting a content
 * layout (by default the library's toolbar-fragment layout), then swapping a fragment into that
 * layout's container view. replace needs that container in the layout, so setContentView must run
 * first.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.teltezo.newmediabaselibs.R;

public class ToolbarFragmentLayoutHelper {
    private ToolbarFragmentLayoutHelper(){}

    static public ToolbarFragmentLayoutHelper with(){
        return new ToolbarFragmentLayoutHelper();
    }

    public void setContentView(Activity activity, @LayoutRes int layout){
        activity.setContentView(layout);
    }

    public void setContentView(Activity activity){
        setContentView(activity, R.layout.teltezo_mm_layout_toolbar_fragment);
    }

    public void replace(FragmentManager fragmentManager, Fragment fragment){
        fragmentManager.beginTransaction()
                .replace(R.id.teltezo_mm_toolbar_fragment_view, fragment)
                .commit();
    }
}
