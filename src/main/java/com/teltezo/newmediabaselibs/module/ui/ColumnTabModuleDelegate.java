/*
 * Drives a tabbed column screen. One of the onCreate overloads sets up a KTabPagerHelper on the
 * screen's views. loadData then fetches the child columns of a given column and turns each one
 * into a tab, and OperationCenter picks the fragment for each page. onCreate must run before
 * loadData, because the success callback writes to mTabPagerHelper. The input column and title
 * come from the Intent or Bundle extras "column" and "title".
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;

import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.android.app.AppObservable;

/**
 * <列表代理对象>
 */
public class ColumnTabModuleDelegate {

    private final String TAG = ColumnTabModuleDelegate.class.getSimpleName();


    /**
     * Created only by onCreate(Bundle, View) and null until then, so getTabPagerHelper and the
     * loadData callback depend on that call coming first.
     */
    private KTabPagerHelper mTabPagerHelper;

    public KTabPagerHelper getTabPagerHelper() {
        return mTabPagerHelper;
    }

    public void onCreate(Bundle savedInstanceState,FragmentActivity activity) {
       onCreate(savedInstanceState,activity, R.layout.teltezo_mm_layout_column_tab);
    }

    /**
     * Passes the window's decor view rather than the inflated layout root; the layout set by
     * setContentView lies inside it, so its views can still be found from there.
     */
    public void onCreate(Bundle savedInstanceState,FragmentActivity activity, @LayoutRes int layout) {
        activity.setContentView(layout);
        Window window = activity.getWindow();
        View contentView = window.getDecorView();
       onCreate(savedInstanceState, contentView);
    }

    public Column getExtraColumn(Intent intent) throws KSystemException{
        return getExtraColumn(intent.getExtras());
    }

    /**
     * Throws KSystemException when the bundle holds no "column" entry; a stored value of another
     * Serializable type fails the cast with ClassCastException instead.
     */
    public Column getExtraColumn(Bundle bundle) throws KSystemException{
        Serializable cSerializable = bundle
                .getSerializable("column");
        if (cSerializable!=null) {
            return (Column) cSerializable;
        }
        throw new KSystemException("参数错误！");
    }

    public String getExtraTitle(Intent intent) {
        return intent.getStringExtra("title");
    }

    public void onCreate(Bundle savedInstanceState,View contentView) {
        mTabPagerHelper = new KTabPagerHelper();
        mTabPagerHelper.init(contentView);
    }

    /**
     * The caller object sets the lifecycle binding of the request: a support Fragment or an
     * Activity. Any other object throws KSystemException before a request is made. The request
     * carries only the column's id and code.
     */
    public void loadData(Object object, final Context context, final FragmentManager manager, Column column) throws KSystemException {
            Observable<ColumnRequestParameters> cc;
            if(object instanceof Fragment){
               cc = AppObservable.bindFragment((Fragment)object,Observable.just(new ColumnRequestParameters(column.getId(), column.getCode())));
            }else if (object instanceof Activity) {
                cc = AppObservable.bindActivity((Activity)object,Observable.just(new ColumnRequestParameters(column.getId(), column.getCode())));
            }else {
                throw new KSystemException("内部错误！");
            }

        // On success every child column is forced to the template key "tpl_content_only" and added
        // to a KTab under its name, and the resulting tab list becomes the pager adapter.
        NetworkClient.get().getChildColumn(Init.get().getUrl(),cc,new KCallback.EmptyKCallback<List<Column>>(){
            @Override
            public void onSuccess(List<Column> arg) {
                KTab kTab = new KTab();
                for (Column c : arg) {
                    c.setTpl_key("tpl_content_only");
                    kTab.setTabs(c.getName(),c);
                }

                mTabPagerHelper.setAdapter(manager,context,kTab.getTabs(),
                        new KTabPagerHelper.TabPagerOperation() {
                            @Override
                            public Fragment getItem(KTab ktab,int position) {
                                // Each page reads the Column stored as its tab's object and asks
                                // OperationCenter for a fragment by module type. If that throws,
                                // the error is logged and shown as a toast, and a blank Fragment
                                // fills the page so the pager still gets a non-null item.
                                Fragment fragment;
                                try {
                                    //在这里通过模块类型取得列表对象

                                    Object tObject = ktab.getObject();
                                    fragment = OperationCenter.get().moduleTypeFragment(context, (Column)tObject);
                                } catch (KSystemException e) {
                                    Log.e(TAG, "", e);

                                    //如果异常就显示默认列表
                                    KUIUtils.showToast(context.getApplicationContext(),e.getMessage());
                                    fragment = new Fragment();
                                }
                                return fragment;
                            }
                        }
                );

            }
        });



    }

}
