/*
 * Renders audio entries of the media list. isForViewTypeItem picks AudioMediaItem,
 * onCreateViewHolder inflates a custom layout or the shared media row, and onBindViewHolderItem
 * passes the item to AudioViewHolder.load. Unlike the article holder, load writes every field
 * without visibility checks. It always shows the type icon with the teltezo_mm_icon_video_type
 * drawable.
 */
package com.teltezo.newmediabaselibs.module.adapter.delegate;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.adapter.KBaseAdapterDelegate;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.AudioMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;

/**
 * 音频事件
 */
public class AudioAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,AudioAdapterDelegate.AudioViewHolder> {
    public AudioAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public AudioAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches AudioMediaItem and its subclasses; a null item gives false.
        return item instanceof AudioMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A custom layout must carry all four shared row ids, since load touches each of those
        // views without null checks.
        return isUseLayout()?new AudioViewHolder(inflate(getUseLayout(),parent,false)):
                        new AudioViewHolder(inflate(R.layout.teltezo_mm_layout_media_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull AudioViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((AudioMediaItem)item);
    }

    public class AudioViewHolder extends KRVBaseListViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView typeIcon;
        private TextView scanCount;


        public AudioViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_image);
            typeIcon = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_icon_type);
            scanCount = (TextView) findViewById(R.id.teltezo_mm_media_list_item_scan_count);
        }

        public void load(AudioMediaItem item){
            title.setText(item.getTitle());
            // The thumbnail calls below run only when KPicassoUtils' urlError check on the thumb
            // and view returns true. The placeImage request resizes to dp200ToPx by dp100ToPx.
            if(KPicassoUtils.get().urlError(item.getThumb(),image))
            {
                KPicassoUtils.get().displayImage(item.getThumb(),image);
                KPicassoUtils.get().placeImage(item.getThumb())
                        .resize(KCommon.dp200ToPx,KCommon.dp100ToPx).into(image);
            }
            // The count is converted to text so that setText receives a string and not a resource
            // id.
            scanCount.setText(String.valueOf(item.getScan_count()));

            // The icon is made visible on every bind, so it appears whatever visibility the layout
            // starts with. Its drawable is then set.
            KUIUtils.viewVisible(typeIcon);
            typeIcon.setImageResource(R.drawable.teltezo_mm_icon_video_type);
        }
    }
}
