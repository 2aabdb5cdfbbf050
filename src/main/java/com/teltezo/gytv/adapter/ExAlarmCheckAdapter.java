/*
 * Shared single-choice list adapter. Each row shows a title supplied by the subclass and a check
 * mark driven by a list of booleans. Tapping a row rewrites that list so that only the tapped
 * position is true. The list is the caller's own object and is changed in place, so the caller
 * reads the selection from it after the user's taps.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.gytv.R;

import java.util.List;

/**
 * 闹钟设置的单选列表适配器，选中状态按位置保存在 states 中；子类给出每行的标题
 */
public abstract class ExAlarmCheckAdapter<T> extends ExTotalBaseAdapter<T> {

    /**
     * Must support add and set, because check pads and rewrites it; an unmodifiable or fixed-size
     * list would throw on a tap.
     */
    private List<Boolean> states;

    public ExAlarmCheckAdapter(Context context, List<T> list, List<Boolean> states) {
        super(context, list);
        this.states = states;
    }

    protected abstract String getTitle(T item);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: the holder is made once per inflated view and reused through the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ex_layout_alarm_check_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_alarm_check_title);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_alarm_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(getTitle(mList.get(position)));
        // states may be shorter than the list: rows without an entry are unchecked
        boolean checked = position < states.size() && states.get(position);
        holder.imgCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

        // The listener is set again on every bind, so a recycled view always reacts with the
        // position it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(position);
            }
        });
        return convertView;
    }

    /**
     * 单选：只保留当前位置为选中
     */
    private void check(int position) {
        // Pads with false so every row has an entry before the loop. For example, 5 items and 2
        // states gain 3 false entries.
        while (states.size() < mList.size()) {
            states.add(false);
        }
        // Tapping position 2 of 5 leaves [false, false, true, false, false]; any entries past the
        // list size are also set to false.
        for (int i = 0; i < states.size(); i++) {
            states.set(i, i == position);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tvTitle;
        ImageView imgCheck;
    }
}
