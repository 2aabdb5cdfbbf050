/*
 * Renders group-image entries as a title, an image count and up to three thumbnails.
 * isForViewTypeItem picks GroupImageMediaItem, onCreateViewHolder inflates a custom layout or the
 * group-image row, and onBindViewHolderItem passes the item to GroupImageViewHolder.load. load
 * maps list index 0, 1 and 2 to image1, image2 and image3 and loads or clears each slot on its
 * own, so any image past the third is not drawn.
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
import com.teltezo.baselibs.utils.KCompressTransformation;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.GroupImageMediaItem;
import com.teltezo.newmediabaselibs.module.model.Image;

import java.util.List;

/**
 * 组图事件
 */
public class GroupImageAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,GroupImageAdapterDelegate.GroupImageViewHolder> {

    public GroupImageAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public GroupImageAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches GroupImageMediaItem and its subclasses; a null item gives false.
        return item instanceof GroupImageMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A custom layout must provide the five group-image view ids the holder looks up, because
        // load writes to each view without null checks.
        return isUseLayout()?new GroupImageViewHolder(inflate(getUseLayout(),parent,false)):
                new GroupImageViewHolder(inflate(R.layout.teltezo_mm_layout_media_group_image_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull GroupImageViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((GroupImageMediaItem)item);
    }

    public class GroupImageViewHolder extends KRVBaseListViewHolder {

        private TextView title;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView image_count;

        public GroupImageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_group_image_list_item_title);
            image1 = (ImageView)findViewById(R.id.teltezo_mm_media_group_image_list_item_image1);
            image2 = (ImageView)findViewById(R.id.teltezo_mm_media_group_image_list_item_image2);
            image3 = (ImageView)findViewById(R.id.teltezo_mm_media_group_image_list_item_image3);
            image_count = (TextView)findViewById(R.id.teltezo_mm_media_group_image_list_item_image_count);
        }

        public void load(GroupImageMediaItem item){
            title.setText(item.getTitle());
            // This shows the item's own image_count field. The code never compares it with the
            // list size, so the number shown can differ from the number of thumbnails drawn.
            image_count.setText(String.valueOf(item.getImage_count()));

            List<Image> images = item.getImage();
            // Each slot loads only if the list is long enough. With 2 images, image3 is
            // cleared so it shows nothing.
            if ( images.size()>=3){
                // Each thumbnail is compressed with KCompressTransformation(800) and resized to a
                // dp200ToPx square, unlike the dp200ToPx by dp100ToPx thumbnails of the other
                // rows.
                KPicassoUtils.get().placeImage(item.getImage().get(2).getThumbnail())
                        .transform(new KCompressTransformation(800))
                        .resize(KCommon.dp200ToPx,KCommon.dp200ToPx)
                        .into(image3);
            } else {
                // The pending request is cancelled before the slot is cleared. Otherwise a request
                // still running for a previously bound item could finish later and fill a slot
                // that this item leaves empty.
                KPicassoUtils.get().getPicasso().cancelRequest(image3);
                image3.setImageDrawable(null);
            }
            // The slots are independent, so the order image3, image2, image1 does not change the
            // result. With one image, only image1 loads and the other two are cleared.
            if (images.size()>=2){
                KPicassoUtils.get().placeImage(item.getImage().get(1).getThumbnail())
                        .transform(new KCompressTransformation(800))
                        .resize(KCommon.dp200ToPx,KCommon.dp200ToPx)
                        .into(image2);
            } else {
                KPicassoUtils.get().getPicasso().cancelRequest(image2);
                image2.setImageDrawable(null);
            }
            if (images.size()>=1){
                KPicassoUtils.get().placeImage(item.getImage().get(0).getThumbnail())
                        .transform(new KCompressTransformation(800))
                        .resize(KCommon.dp200ToPx,KCommon.dp200ToPx)
                        .into(image1);
            } else {
                KPicassoUtils.get().getPicasso().cancelRequest(image1);
                image1.setImageDrawable(null);
            }
        }
    }
}
