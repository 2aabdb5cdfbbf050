/*
 * Wires DiscloseListFragment's create button. bind looks up the required tv_disclose_create view
 * and calls createDisclose on each click, and DebouncingOnClickListener filters out rapid repeat
 * taps.
 */
package com.teltezo.gytv.module;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.teltezo.gytv.R;

// Generated code from Butter Knife. Do not modify!
public class DiscloseListFragment$$ViewBinder<T extends com.teltezo.gytv.module.DiscloseListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_disclose_create, "method 'createDisclose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createDisclose();
      }
    });
  }

  /**
   * There is nothing to release, since bind stores no views on the target.
   */
  @Override public void unbind(T target) {
  }
}
