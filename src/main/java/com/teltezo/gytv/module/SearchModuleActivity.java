/*
 * Searches for one keyword across six fixed content columns, each shown as a tab. onCreate
 * connects the Enter key and the search button to search and fills the column list. search trims
 * the input, writes the keyword into every Column and builds one tab per column. It then hides the
 * keyboard and resets the tab pager so each tab shows a SearchPageFragment for its column.
 */
package com.teltezo.gytv.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KInputMethodUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.model.Column;

import java.util.ArrayList;
import java.util.List;

public class SearchModuleActivity extends BaseActivity {

    private KTabPagerHelper mTabPagerHelper;
    private List<Column> columns = new ArrayList<>();
    private TextView searchEdit;

    /**
     * Empty or whitespace-only input shows a toast and leaves the current tabs untouched. The
     * keyword is written into the shared Column objects themselves, so each search overwrites the
     * previous keyword before the pager is rebuilt.
     */
    void search() {
        //  读取搜索文本，如果不为空，执行搜索动作
        String searchString = searchEdit.getText().toString();
        searchString = searchString.trim();
        if (TextUtils.isEmpty(searchString)) {
            KUIUtils.showToast(getActivity(), "请输入搜索关键字！");
        } else {
            KTab ktab = new KTab();
            for (Column column : columns) {
                column.setKeyword(searchString);
                ktab.setTabs(column.getName(), column);
            }

            KInputMethodUtils.hideSoftInput(getActivity());
            // A new adapter is set on each search, and getItem builds each page from the Column
            // stored on its tab.
            mTabPagerHelper.setAdapter(getSupportFragmentManager(), getActivity(), ktab.getTabs(), new KTabPagerHelper.TabPagerOperation() {

                @Override
                public Fragment getItem(KTab tab, int position) {
                    return SearchPageFragment.newInstance((Column) tab.getObject());
                }
            });

        }
    }

    private Column addColumn(String code, String name) {
        // Every column gets id 0; only the code and the name differ.
        return new Column(0,code, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_search);
        initToolBar();

        mTabPagerHelper = new KTabPagerHelper();
        mTabPagerHelper.attach(getActivity());

        searchEdit = (TextView) findViewById(R.id.teltezo_mm_search_box_edit);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey returns whatever isEnter reports, and search runs from its success
                // callback when the key counts as Enter.
                return KInputMethodUtils.isEnter(v, keyCode, event, new KCallback.EmptyKCallback<View>() {

                    @Override
                    public void onSuccess(View v) {
                        search();
                    }

                });
            }
        });
        View search = findViewById(R.id.teltezo_mm_search_box_btn);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        columns.add(addColumn("app_news", "新闻"));
        columns.add(addColumn("app_break_news", "爆料"));
        columns.add(addColumn("app_qiye", "企业"));
        columns.add(addColumn("app_danwei", "单位"));
        columns.add(addColumn("app_huodong", "活动"));
        columns.add(addColumn("app_lanmu", "栏目"));

    }

}
