/*
 * Binds education resources to list rows, keeping each row's views in a ViewHolder stored as its
 * tag so recycled rows skip the view lookups. Each row shows the picture loaded from the server
 * root, then the title, summary and time.
 */
package com.peltatix.babyonline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.EducationItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows of education resources: picture, title, summary and time.
 */
public class EducationAdapter extends BaseAdapter {
    List<EducationItem> educationItems;

    public EducationAdapter(List<EducationItem> educationItems) {
        this.educationItems = educationItems;
    }

    @Override
    public int getCount() {
        return educationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return educationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row and not the resource.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and tagged only when none is offered for reuse; a reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_of_education, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row never keeps the picture or text of
        // its earlier item.
        EducationItem educationItem = educationItems.get(position);
        Glide.with(parent.getContext()).load("http://server.example/baby/" + educationItem.getRe_img()).into(viewHolder.imageView);
        viewHolder.title.setText(educationItem.getRe_title());
        viewHolder.content_text.setText(educationItem.getRe_content());
        viewHolder.time.setText(educationItem.getRe_time());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView content_text;
        TextView time;

        ViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.imageView);
            title = (TextView) root.findViewById(R.id.title);
            content_text = (TextView) root.findViewById(R.id.content_text);
            time = (TextView) root.findViewById(R.id.time);
        }
    }
}
