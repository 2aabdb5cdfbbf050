/*
 * Binds EmergencyViewHolder's title, image and date fields to their views in an item layout, and
 * clears them again on unbind.
 */
package com.teltezo.gytv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teltezo.gytv.R;

public class EmergencyAdapterDelegate$EmergencyViewHolder$$ViewBinder<T extends EmergencyAdapterDelegate.EmergencyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout; castView then assigns the view as the field's declared type.
        view = finder.findRequiredView(source, R.id.tv_emergency_list_item_title, "field 'title'");
        target.title = finder.castView(view, R.id.tv_emergency_list_item_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.tv_emergency_list_item_icon, "field 'image'");
        target.image = finder.castView(view, R.id.tv_emergency_list_item_icon, "field 'image'");
        view = finder.findRequiredView(source, R.id.tv_emergency_list_item_date, "field 'date'");
        target.date = finder.castView(view, R.id.tv_emergency_list_item_date, "field 'date'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields stops the holder from keeping references to the unbound views.
        target.title = null;
        target.image = null;
        target.date = null;
    }
}
