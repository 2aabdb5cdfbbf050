/*
 * Looks up the title and icon views of a MoreViewHolder item by id and assigns them to the
 * holder's fields in bind, then sets both fields back to null in unbind.
 */
package com.teltezo.gytv.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teltezo.gytv.R;

public class MoreFragment$MoreAdapter$MoreViewHolder$$ViewBinder<T extends MoreFragment.MoreAdapter.MoreViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the id is not found in source, so
    // both views must exist in the item layout.
    view = finder.findRequiredView(source, R.id.tv_more_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_more_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_more_item_image, "field 'icon'");
    target.icon = finder.castView(view, R.id.tv_more_item_image, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.icon = null;
  }
}
