/*
 * Renders link entries of the media list. isForViewTypeItem picks LinkMediaItem,
 * onCreateViewHolder inflates a custom layout or the shared media row, and onBindViewHolderItem
 * passes the item to LinkViewHolder.load. load sets only the title and thumbnail; the holder never
 * looks up or touches the row's type icon and scan count views.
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
import com.teltezo.newmediabaselibs.module.model.LinkMediaItem;

/**
 * 链接事件
 */
public class LinkAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,LinkAdapterDelegate.LinkViewHolder> {

    public LinkAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public LinkAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches LinkMediaItem and its subclasses; a null item gives false.
        return item instanceof LinkMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A custom layout needs only the title and image ids of the shared row, since those are
        // the only views this holder uses.
        return isUseLayout()?new LinkViewHolder(inflate(getUseLayout(),parent,false)):
                new LinkViewHolder(inflate(R.layout.teltezo_mm_layout_media_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull LinkViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((LinkMediaItem) item);
    }

    public class LinkViewHolder extends KRVBaseListViewHolder {
        private TextView title;
        private ImageView image;

        public LinkViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_image);
        }

        public void load(LinkMediaItem item){
            title.setText(item.getTitle());
            // The thumbnail is fetched only when KPicassoUtils' urlError check on the thumb and
            // view returns true. It is then resized to dp200ToPx by dp100ToPx, with no compression
            // transform.
            if(KPicassoUtils.get().urlError(item.getThumb(),image)){
                KPicassoUtils.get().placeImage(item.getThumb())
                        .resize(KCommon.dp200ToPx,KCommon.dp100ToPx).into(image);
            }
        }
    }
}
