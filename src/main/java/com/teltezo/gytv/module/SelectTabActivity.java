/*
 * Lets the user choose which column tabs are shown, by moving tag chips between a selected and an
 * unselected container, and returns the choice to the caller. start opens it for a result with the
 * current and full tab sets. onCreate fills the selected container from the current set and the
 * other container with every remaining name, and a tap moves a tag across. Going back rebuilds the
 * selected KTab from the tag names in on-screen order and returns it with RESULT_OK, but a dialog
 * blocks leaving while no tag is selected.
 */
package com.teltezo.gytv.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.lujun.androidtagview.Tag;
import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.teltezo.baselibs.model.KTab;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.model.HomeItem;

import java.util.List;

public class SelectTabActivity extends BaseActivity {

    /**
     * Request code used by both start overloads; the caller matches it in its result callback.
     */
    public static int SELECT_TAB_RESULT = 596;
    /**
     * The same key carries the incoming selected set and the returned result.
     */
    public static String SELECT_TAB_PARAMETER_KEY = "SELECT_TAB";
    public static String ALL_TAB_PARAMETER_KEY = "ALL_TAB";

    @Bind(R.id.tv_main_selected_tab)
    TagContainerLayout mSelectedTagLayout;
    @Bind(R.id.tv_main_unselected_tab)
    TagContainerLayout mUnSelectedTagLayout;

    KTab mSelectedTab;
    KTab mAllTab;

    //     启动Activity
    public static void start(Activity activity, KTab selectTab, KTab allTab) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECT_TAB_PARAMETER_KEY, selectTab);
        bundle.putSerializable(ALL_TAB_PARAMETER_KEY, allTab);
        KUIUtils.startActivityForResult(activity, SelectTabActivity.class,
                bundle, SELECT_TAB_RESULT);
    }

    public static void start(Fragment fragment, KTab selectTab, KTab allTab) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECT_TAB_PARAMETER_KEY, selectTab);
        bundle.putSerializable(ALL_TAB_PARAMETER_KEY, allTab);
        KUIUtils.startActivityForResult(fragment, SelectTabActivity.class,
                bundle, SELECT_TAB_RESULT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_main_select_tab);
        initToolBar();
        getBaseActionBar().setHomeAsUpIndicator(R.drawable.ex_ico_back_white);
        ButterKnife.bind(this);

        mSelectedTab = (KTab) getIntent().getSerializableExtra(SELECT_TAB_PARAMETER_KEY);
        mAllTab = (KTab) getIntent().getSerializableExtra(ALL_TAB_PARAMETER_KEY);

        // With a missing extra the activity only shows a toast and stays open with empty
        // containers.
        if (mSelectedTab == null || mAllTab == null) {
            KUIUtils.showToast(getApplicationContext(), "参数错误！");
            return;
        }

        for (KTab tab : mSelectedTab.getTabs()) {
            // Each selected tab's object must be a HomeItem; any other type fails this cast.
            HomeItem item = (HomeItem) tab.getObject();
            // A notDelete of 0 gives the main text colour and passes true as the Tag's third
            // argument; any other value gives red and false.
            boolean del = item.getNotDelete() == 0;
            mSelectedTagLayout.addTag(new Tag(tab.getName(),
                    del ? getResources().getColor(R.color.yantv_main_text)
                            : getResources().getColor(R.color.teltezo_red), del));
        }

        // Example: with full set {A, B, C} and selected {A, C}, only B lands in the unselected
        // container, because names are compared by equals.
        for (KTab tab : mAllTab.getTabs()) {
            boolean exist = true;
            for (KTab kTab : mSelectedTab.getTabs()) {
                if (tab.getName().equals(kTab.getName())) {
                    exist = false;
                }
            }
            if (exist) {
                mUnSelectedTagLayout.addTag(tab.getName());
            }
        }

        mSelectedTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Only the text moves across, so a tag moved back arrives with addTag's default
                // style rather than its original colour.
                mSelectedTagLayout.removeTag(position);
                mUnSelectedTagLayout.addTag(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });

        mUnSelectedTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                mUnSelectedTagLayout.removeTag(position);
                mSelectedTagLayout.addTag(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the bound views before the activity is torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // The container's tag order becomes the new tab order.
        List<String> list = mSelectedTagLayout.getTags();
        if (KValidateUtils.isItemEmpty(list)) {
            KUIUtils.showAlertDialogV7(getActivity(), "最少选择一个栏目！");
        } else {
            // The same KTab object is cleared and refilled. Each shown name is matched to the
            // first tab in mAllTab with that name, and names with no match are skipped.
            mSelectedTab.getTabs().clear();
            for (int i = 0, j = list.size(); i < j; i++) {
                for (KTab tab : mAllTab.getTabs()) {
                    if (tab.getName().equals(list.get(i))) {
                        mSelectedTab.setTabs(tab);
                        break;
                    }
                }
            }
            Intent intent = new Intent();
            intent.putExtra(SELECT_TAB_PARAMETER_KEY, mSelectedTab);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }
}
