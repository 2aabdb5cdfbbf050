/*
 * Binds camera entries to grid cells through a ViewHolder kept in each cell's tag. Each cell shows
 * the snapshot loaded from the server root, the camera's name and a status label.
 */
package com.peltatix.babyonline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Camera;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of the class cameras: snapshot, name and whether the camera is open now (status 1).
 */
public class CameraListAdapter extends BaseAdapter {
    List<Camera> cameraList;

    public CameraListAdapter(List<Camera> cameraList) {
        this.cameraList = cameraList;
    }

    @Override
    public int getCount() {
        return cameraList.size();
    }

    @Override
    public Object getItem(int position) {
        return cameraList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The cell position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A cell is inflated only when none is offered for reuse; a reused cell gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_of_camera, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Camera camera = cameraList.get(position);
        Glide.with(parent.getContext()).load("http://server.example/baby/" + camera.getCo_img()).into(viewHolder.imageView);
        viewHolder.name.setText(camera.getCo_name());
        // Only status 1 reads as open ("开放中"); any other value, such as 0 or 2, shows the closed
        // label ("未开放").
        viewHolder.status.setText(camera.getStatus() == 1 ? "开放中" : "未开放");
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView status;

        ViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.imageView);
            name = (TextView) root.findViewById(R.id.name);
            status = (TextView) root.findViewById(R.id.status);
        }
    }
}
