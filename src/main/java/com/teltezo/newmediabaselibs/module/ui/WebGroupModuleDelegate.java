/*
 * Shows one web page per child column of a parent column, chosen from the toolbar spinner.
 * onCreate sets the layout through a lazily created KWebHelper, hides the toolbar title and shows
 * the spinner. load fetches the child columns of the column_id extra and builds one spinner item
 * per column, with an H5 URL carrying the app key and the column code. It then installs the
 * adapter and preselects the first item whose name contains the district text. Selecting an item
 * loads its URL into the shared web view; getBundle builds the extras load reads.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.AdapterView;

import com.teltezo.baselibs.adapter.KToolBarSpinnerAdapter;
import com.teltezo.baselibs.core.KWebHelper;
import com.teltezo.baselibs.model.KToolBarSpinnerItem;
import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.LinkedList;
import java.util.List;

public class WebGroupModuleDelegate {

    private final String TAG = WebGroupModuleDelegate.class.getSimpleName();

    private WebGroupModuleDelegate(){}

    /*
        ◆◆◆◆◆ 创建实例 ◆◆◆◆◆
     */
    static public WebGroupModuleDelegate with(){
        return new WebGroupModuleDelegate();
    }

    /*
        ◆◆◆◆◆ onCreate ◆◆◆◆◆
     */
    public void onCreate(Bundle savedInstanceState, KBaseActivity activity){
        onCreate(savedInstanceState, activity, R.layout.teltezo_mm_layout_web_gurop);
    }

    public void onCreate(Bundle savedInstanceState, final KBaseActivity activity, @LayoutRes int layout){
        getWebDelegate().setContentView(activity, layout);

        activity.initToolBar();
        activity.getToolbarTitle().setVisibility(View.GONE);
        activity.getToolbarSpinner().setVisibility(View.VISIBLE);
        activity.getToolbarSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter field, which load fills in its success callback.
                KToolBarSpinnerItem item = adapter.getList().get(position);
                getWebDelegate().getKWebView().loadUrl(item.getUrl());
                getWebDelegate().getKWebView().getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // One second after the new URL starts loading, the web view's back history
                        // is cleared, so back navigation does not lead into pages of earlier
                        // selections.
                        getWebDelegate().getKWebView().getWebView().clearHistory();
                    }
                }, 1000);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*
        ◆◆◆◆◆ 数据加载 ◆◆◆◆◆
     */
    public void load(final KBaseActivity activity, final String district){
        // A missing extra gives column id 0.
        int column_id = activity.getIntent().getIntExtra("column_id", 0);
        NetworkClient.get().getChildColumn(Init.get().getUrl(), activity,
                new ColumnRequestParameters(column_id, ""), new KCallback.EmptyKCallback<List<Column>>(){
            @Override
            public void onSuccess(List<Column> o) {
                List<KToolBarSpinnerItem> list = new LinkedList<KToolBarSpinnerItem>();
                for(Column column : o){
                    // String.format below fills the two %s slots in order: first the app key, then
                    // the column's code.
                    String url = Init.get().getIp() + "/h5/?mod=web&ctl=cms&act=column_list&app_key=%s&column_code=%s";
                    url = String.format(url, Init.get().getAppKey(), column.getCode());
                    list.add(new KToolBarSpinnerItem(column.getId(), column.getName(), url));
                }
                // The adapter field is replaced on every successful load.
                adapter = activity.getToolBarUtils().setSpinnerAdapter(activity, list);

                for(int i = 0; i < list.size(); i++){
                    KToolBarSpinnerItem item = list.get(i);
                    if(item.getName().contains(district)){
                        // Only the first match is selected; e.g. district "North" against names
                        // ["Center", "North Bay", "North"] picks index 1. The second argument asks
                        // the spinner to animate the change.
                        activity.getToolbarSpinner().setSelection(i, true);
                        break;
                    }
                }
            }

            @Override
            public void onError(KSystemException e) {
                // Errors go to ResponseUtils with this class's tag; the spinner is left as it was.
                ResponseUtils.onError(activity, TAG, e);
            }
        });
    }

    /*
        ◆◆◆◆◆ 传递数据 ◆◆◆◆◆
     */
    static public Bundle getBundle(int column_id){
        Bundle bundle = new Bundle();
        bundle.putInt("column_id", column_id);
        return bundle;
    }

    /*
        ◆◆◆◆◆ WebDelegate ◆◆◆◆◆
     */
    private KWebHelper mWebDelegate;
    /**
     * Created on first use and then reused, so onCreate and the spinner listener work on the same
     * web view.
     */
    public final KWebHelper getWebDelegate() {
        if(mWebDelegate == null){
            mWebDelegate = KWebHelper.with();
        }
        return mWebDelegate;
    }

    /*
        ◆◆◆◆◆ 全局 ◆◆◆◆◆
     */
    private KToolBarSpinnerAdapter adapter;
}
