/*
 * Shows Images entries as grid cells, each with a thumbnail loaded through KPicassoUtils and a
 * play overlay that is hidden or shown according to media_type.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltezo.baselibs.adapter.KBaseListAdapter;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.Images;

import java.util.List;

public class ImagesGridAdapter extends KBaseListAdapter<Images> {
    public ImagesGridAdapter(Context mContext, List<Images> mList) {
        super(mContext, mList);
    }


    @Override
    public View getItemView(final Images item, final int position, View convertView, ViewGroup parent) {
        // A fresh holder is created on every call, but it is only filled for a newly inflated
        // cell; for recycled views the holder stored in the tag replaces it.
        ImagesGridViewHolder holder = new ImagesGridViewHolder();
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_item,parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.video_item_image1);
            holder.play = (View) convertView.findViewById(R.id.video_item_image2);
            convertView.setTag(holder);
        }else{
            holder = (ImagesGridViewHolder) convertView.getTag();
        }
        // media_type 3 hides the overlay, and 2 on the item or 1 on the list entry at this
        // position shows it; any other value keeps the visibility the recycled cell already had.
        if(item.media_type == 3){
            KUIUtils.viewGone(holder.play);
        }else if(item.media_type == 2 || getList().get(position).media_type == 1){
            KUIUtils.viewVisible(holder.play);
        }

        // The thumbnail is loaded by URL into the cell's image view on every bind.
        KPicassoUtils.get().displayImage(item.thumb_url, holder.image);
        return convertView;
    }


    class ImagesGridViewHolder {
        public ImageView image;
        public View play;
    }
}
