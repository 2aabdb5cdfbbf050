/*
 * Renders ad entries of a mixed media list in a RecyclerView. isForViewTypeItem claims AdMediaItem
 * instances, onCreateViewHolder inflates either the caller's layout or the default ad row, and
 * onBindViewHolderItem hands the item to AdViewHolder.load. load shows the title only when it has
 * text and loads the thumbnail, compressed and sized to the KCommon pixel constants.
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
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;

/**
 *广告事件
 */
public class AdAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,AdAdapterDelegate.AdViewHolder> {

    public AdAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public AdAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // instanceof also matches subclasses of AdMediaItem and gives false for a null item.
        return item instanceof AdMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A layout passed to the three-argument constructor wins over the default. It must contain
        // both ad view ids, because load writes to those views without null checks.
        return isUseLayout()?new AdViewHolder(inflate(getUseLayout(),parent,false)):
                new AdViewHolder(inflate(R.layout.teltezo_mm_layout_media_ad_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull AdViewHolder holder) {
        // The cast holds only for items that passed isForViewTypeItem; any other BaseMediaItem
        // type throws ClassCastException here.
        holder.load((AdMediaItem)item);
    }

    public class AdViewHolder extends KRVBaseListViewHolder {

        private TextView title;
        private ImageView image;


        public AdViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_ad_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_ad_image);
        }

        public void load(AdMediaItem item){
            String titleStr = item.getTitle();
            // Visibility is set in both branches because holders are reused. A null or "" title
            // hides the view, and a later item titled "Sale" must make it visible again.
            if (titleStr!=null&&!titleStr.isEmpty()){
                KUIUtils.viewVisible(title);
                title.setText(titleStr);
            }else {
                KUIUtils.viewGone(title);
            }

            // The thumbnail is requested only when KPicassoUtils' urlError check on the thumb and
            // view returns true. It is then compressed with KCompressTransformation(800) and
            // resized to dp200ToPx by dp100ToPx.
            if(KPicassoUtils.get().urlError(item.getThumb(),image)){
                KPicassoUtils.get().placeImage(item.getThumb()).transform(new KCompressTransformation(800))
                        .resize(KCommon.dp200ToPx,KCommon.dp100ToPx).into(image);
            }
        }
    }

}
