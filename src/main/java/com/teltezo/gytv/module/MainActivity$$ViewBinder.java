/*
 * Connects MainActivity's bound fields and click method to the views of a given source. Each view
 * is fetched with findRequiredView, cast to the field's type and assigned, and the right-hand
 * toolbar view also gets a click listener that calls userMain. unbind sets the same five fields
 * back to null.
 */
package com.teltezo.gytv.module;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SegmentTabLayout;
import com.teltezo.gytv.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.tv_main_tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tv_main_tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tv_main_tab_view_pager, "field 'mMainViewPager'");
    target.mMainViewPager = finder.castView(view, R.id.tv_main_tab_view_pager, "field 'mMainViewPager'");
    view = finder.findRequiredView(source, R.id.tv_main_top_tab_layout, "field 'mTopTabLayout'");
    target.mTopTabLayout = finder.castView(view, R.id.tv_main_top_tab_layout, "field 'mTopTabLayout'");
    view = finder.findRequiredView(source, R.id.tv_main_logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.tv_main_logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.teltezo_toolbar_right, "field 'userButton' and method 'userMain'");
    // No cast here because userButton is declared as a plain View.
    target.userButton = view;
    // DebouncingOnClickListener ignores a click that closely follows another before handing it to
    // userMain.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.userMain();
      }
    });
  }

  /**
   * Clears every field set in bind so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.mMainViewPager = null;
    target.mTopTabLayout = null;
    target.mLogo = null;
    target.userButton = null;
  }
}
