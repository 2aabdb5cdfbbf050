/*
 * Binds a camera's comment list to list rows. A row is inflated only when the list view has no row
 * to reuse. Its views live in a ViewHolder kept in the row's tag, and each getView call fills them
 * from the comment at that position.
 */
package com.peltatix.babyonline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.CameraFeelback;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Comments under a camera: head image, name, time and text.
 */
public class CameraFeelbackAdapter extends BaseAdapter {
    /**
     * Kept by reference and read on every call, so changes to the list show up after the adapter
     * is told the data changed.
     */
    List<CameraFeelback> feelbackList;

    public CameraFeelbackAdapter(List<CameraFeelback> feelbackList) {
        this.feelbackList = feelbackList;
    }

    @Override
    public int getCount() {
        return feelbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return feelbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New row: inflate it and store its holder. Reused row: fetch the holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_of_feelback, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CameraFeelback feelback = feelbackList.get(position);
        // The commenter's head image path is appended to the server root, and the default head
        // shows until the image loads.
        Glide.with(parent.getContext()).load("http://server.example/baby/" + feelback.getUser_img())
                .placeholder(R.mipmap.ic_head_normal).into(viewHolder.iv_head_img);
        viewHolder.name.setText(feelback.getUser_name());
        viewHolder.time.setText(feelback.getComment_time());
        viewHolder.content_text.setText(feelback.getContent());
        return convertView;
    }

    static class ViewHolder {
        CircleImageView iv_head_img;
        TextView name;
        TextView time;
        TextView content_text;

        ViewHolder(View root) {
            // The head view is cast to CircleImageView, so the row layout must use that type for
            // this id.
            iv_head_img = (CircleImageView) root.findViewById(R.id.iv_head_img);
            name = (TextView) root.findViewById(R.id.name);
            time = (TextView) root.findViewById(R.id.time);
            content_text = (TextView) root.findViewById(R.id.content_text);
        }
    }
}
