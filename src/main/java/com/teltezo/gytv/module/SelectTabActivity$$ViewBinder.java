/*
 * Binds SelectTabActivity's two tag containers by view id. bind finds each required view in the
 * source, casts it to TagContainerLayout and stores it on the target's field, while unbind clears
 * both fields. The quoted field names appear in the binder's error messages.
 */
package com.teltezo.gytv.module;

import android.view.View;

import butterknife.ButterKnife;

import co.lujun.androidtagview.TagContainerLayout;

import com.teltezo.gytv.R;

public class SelectTabActivity$$ViewBinder<T extends com.teltezo.gytv.module.SelectTabActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_main_selected_tab, "field 'mSelectedTagLayout'");
    target.mSelectedTagLayout = finder.<TagContainerLayout>castView(view, R.id.tv_main_selected_tab, "field 'mSelectedTagLayout'");
    view = finder.findRequiredView(source, R.id.tv_main_unselected_tab, "field 'mUnSelectedTagLayout'");
    target.mUnSelectedTagLayout = finder.<TagContainerLayout>castView(view, R.id.tv_main_unselected_tab, "field 'mUnSelectedTagLayout'");
  }

  @Override public void unbind(T target) {
    target.mSelectedTagLayout = null;
    target.mUnSelectedTagLayout = null;
  }
}
