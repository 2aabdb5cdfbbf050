/*
 * Binds a list of activities to rows of a list view. Each row layout is inflated once, and its
 * views are kept in a ViewHolder set as the row's tag, so a recycled row is rebound without
 * looking its views up again. The adapter keeps the list it was given by reference and reads it on
 * every call.
 */
package com.peltatix.babyonline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Activice;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows of kindergarten activities: picture, title, time and summary.
 */
public class ActiviceListAdapter extends BaseAdapter {
    List<Activice> activiceList;

    public ActiviceListAdapter(List<Activice> activiceList) {
        this.activiceList = activiceList;
    }

    @Override
    public int getCount() {
        return activiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return activiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the activity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free to reuse, so a new one is inflated and its
        // holder stored in the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_of_activice, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Activice activice = activiceList.get(position);
        // The picture path is appended to the server root. Every field is set on each call, so a
        // recycled row shows only the current activity.
        Glide.with(parent.getContext()).load("http://server.example/baby/" + activice.getAct_img()).into(viewHolder.imageView);
        viewHolder.title.setText(activice.getTitle());
        viewHolder.time.setText(activice.getAct_time());
        viewHolder.content_text.setText(activice.getAct_content());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView time;
        TextView content_text;

        ViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.imageView);
            title = (TextView) root.findViewById(R.id.title);
            time = (TextView) root.findViewById(R.id.time);
            content_text = (TextView) root.findViewById(R.id.content_text);
        }
    }
}
