/*
 * Shows each KToolBarSpinnerItem's name in a spinner, using the platform's simple_spinner_item for
 * the closed view and simple_spinner_dropdown_item for the open list, both filled by bindName.
 */
package com.teltezo.baselibs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.baselibs.model.KToolBarSpinnerItem;

import java.util.List;

/**
 * Toolbar 下拉框适配器，每项显示名称
 */
public class KToolBarSpinnerAdapter extends KBaseListAdapter<KToolBarSpinnerItem> {

    public KToolBarSpinnerAdapter(Context mContext, List<KToolBarSpinnerItem> mList) {
        super(mContext, mList);
    }

    @Override
    public View getItemView(KToolBarSpinnerItem item, int position, View convertView, ViewGroup parent) {
        return bindName(item, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindName(getItem(position), convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindName(KToolBarSpinnerItem item, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the parent's layout params apply while
            // the AdapterView adds the row itself; a recycled convertView is reused as is.
            convertView = inflate(layout, parent, false);
        }
        // Both platform layouts hold a TextView with id text1.
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setText(item.getName());
        return convertView;
    }
}
