/*
 * Gives activities one KToolBarHelper, created by initToolBar, and null-safe getters that forward
 * to it; each getter returns null until initToolBar has run. The title, visibility and style
 * helpers go through those getters, so before initToolBar they change nothing but the action bar's
 * back icon. The home/up menu item is routed to back(), which subclasses can override to change
 * what leaving does.
 */
package com.teltezo.baselibs.ui;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltezo.baselibs.core.KToolBarHelper;

/**
 * Activity 基类：布局中带 id 为 teltezo_toolbar 的 Toolbar 时，setContentView 之后调用 initToolBar，
 * 之后可通过 getToolBarUtils 等取得标题、左右按钮等；返回（Toolbar 的返回键）调用 back()
 */
public class KBaseActivity extends AppCompatActivity {

    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();

    private KToolBarHelper mToolBarHelper;

    /**
     * 初始化 Toolbar，需在 setContentView 之后调用
     */
    public void initToolBar() {
        mToolBarHelper = new KToolBarHelper(this);
    }

    public KToolBarHelper getToolBarUtils() {
        return mToolBarHelper;
    }

    public Toolbar getToolbar() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbar();
    }

    public TextView getToolbarTitle() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarTitle();
    }

    public Spinner getToolbarSpinner() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarSpinner();
    }

    public View getToolbarLeft() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarLeft();
    }

    public View getToolbarRight() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarRight();
    }

    public View getToolbarLike() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarLike();
    }

    public View getToolbarShare() {
        return mToolBarHelper == null ? null : mToolBarHelper.getToolbarShare();
    }

    /**
     * 设置 Toolbar 中的标题
     */
    public void setMTitle(CharSequence title) {
        TextView toolbarTitle = getToolbarTitle();
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void setMTitle(@StringRes int title) {
        // Resolves the string resource, then takes the same path as the text version.
        setMTitle(getString(title));
    }

    public ActionBar getBaseActionBar() {
        return getSupportActionBar();
    }

    /**
     * 显示 Toolbar 右侧的分享和点赞两个按钮
     */
    public void setToolBarActionButtonVisible2() {
        // Each view is null-checked, so a missing button or missing toolbar helper is skipped.
        setVisible(getToolbarShare());
        setVisible(getToolbarLike());
    }

    private void setVisible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置 Toolbar 的样式：分享、点赞、返回图标，标题文字颜色和背景颜色
     */
    public void setToolbarStyle(@DrawableRes int share, @DrawableRes int like, @DrawableRes int back,
                                @ColorRes int titleColor, @ColorRes int backgroundColor) {
        // Icons are set only when the share and like views are ImageViews; other view types keep
        // their look.
        if (getToolbarShare() instanceof ImageView) {
            ((ImageView) getToolbarShare()).setImageResource(share);
        }
        if (getToolbarLike() instanceof ImageView) {
            ((ImageView) getToolbarLike()).setImageResource(like);
        }
        if (getSupportActionBar() != null) {
            // The back icon goes on the support action bar's up button, not on a toolbar view.
            getSupportActionBar().setHomeAsUpIndicator(back);
        }
        if (getToolbarTitle() != null) {
            // Colors are passed as resource ids and resolved here with ContextCompat.
            getToolbarTitle().setTextColor(ContextCompat.getColor(this, titleColor));
        }
        if (getToolbar() != null) {
            getToolbar().setBackgroundColor(ContextCompat.getColor(this, backgroundColor));
        }
    }

    /**
     * Toolbar 返回键的操作，默认结束当前 Activity
     */
    protected void back() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the action bar's home/up button.
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this with its KBaseActivity type.
     */
    public KBaseActivity getActivity() {
        return this;
    }
}
