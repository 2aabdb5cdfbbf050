/*
 * Renders OtherMediaItem entries of the media list. isForViewTypeItem picks that type,
 * onCreateViewHolder inflates a custom layout or the shared media row, and onBindViewHolderItem
 * passes the item to OtherViewHolder.load. load sets title, thumbnail and scan count. It looks up
 * the type icon but never changes it, so the icon keeps whatever state the layout gives it.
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
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.OtherMediaItem;

/**
 * 其他事件
 */
public class OtherAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,OtherAdapterDelegate.OtherViewHolder> {

    public OtherAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public OtherAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches OtherMediaItem and its subclasses; a null item gives false.
        return item instanceof OtherMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A custom layout must provide the title, image and scan count ids, because load writes to
        // those views without null checks.
        return isUseLayout()?new OtherViewHolder(inflate(getUseLayout(),parent,false)):
                new OtherViewHolder(inflate(R.layout.teltezo_mm_layout_media_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull OtherViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((OtherMediaItem)item);
    }

    public class OtherViewHolder extends KRVBaseListViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView typeIcon;
        private TextView scanCount;

        public OtherViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_image);
            typeIcon = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_icon_type);
            scanCount = (TextView) findViewById(R.id.teltezo_mm_media_list_item_scan_count);
        }

        public void load(OtherMediaItem item){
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
        }
    }

}
