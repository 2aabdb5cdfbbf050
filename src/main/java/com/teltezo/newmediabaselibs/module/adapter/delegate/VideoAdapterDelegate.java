/*
 * Renders video entries of the media list. isForViewTypeItem picks VideoMediaItem,
 * onCreateViewHolder inflates a custom layout or the shared media row, and onBindViewHolderItem
 * passes the item to VideoViewHolder.load. load writes title, thumbnail and scan count without
 * visibility checks. It always shows the type icon with the teltezo_mm_icon_video_type drawable.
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
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.VideoMediaItem;

/**
 * 视频事件
 */
public class VideoAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,VideoAdapterDelegate.VideoViewHolder> {


    public VideoAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public VideoAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches VideoMediaItem and its subclasses; a null item gives false.
        return item instanceof VideoMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A custom layout must carry all four shared row ids, because load touches each of those
        // views without null checks.
        return isUseLayout()?new VideoViewHolder(inflate(getUseLayout(),parent,false)):
                new VideoViewHolder(inflate(R.layout.teltezo_mm_layout_media_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull VideoViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((VideoMediaItem) item);
    }

    public class VideoViewHolder extends KRVBaseListViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView typeIcon;
        private TextView scanCount;


        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_image);
            typeIcon = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_icon_type);
            scanCount = (TextView) findViewById(R.id.teltezo_mm_media_list_item_scan_count);
        }


        public void load(VideoMediaItem item){
            title.setText(item.getTitle());
            // The thumbnail is fetched only when KPicassoUtils' urlError check on the thumb and
            // view returns true. It is then resized to dp200ToPx by dp100ToPx, with no compression
            // transform.
            if(KPicassoUtils.get().urlError(item.getThumb(),image))
            {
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
