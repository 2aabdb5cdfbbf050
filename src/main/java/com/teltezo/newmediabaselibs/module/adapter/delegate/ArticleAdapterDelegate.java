/*
 * Renders article entries of the media list. isForViewTypeItem picks ArticleMediaItem,
 * onCreateViewHolder inflates a custom layout or the shared media row, and onBindViewHolderItem
 * passes the item to ArticleViewHolder.load. load always hides the type icon, and it fills title,
 * thumbnail and scan count only in views that are visible, so a layout can hide any of them to
 * drop that field. The getters expose the holder's views to code outside it.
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
import com.teltezo.newmediabaselibs.module.model.ArticleMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;

/**
 * 文章事件
 */
public class ArticleAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,ArticleAdapterDelegate.ArticleViewHolder> {


    /**
     * Same as the custom-layout constructor, but it also hands a UserViewHolder to the base class.
     */
    public ArticleAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout, UserViewHolder<BaseMediaItem, ArticleViewHolder> mUserViewHolder) {
        super(context, viewTypeItem, useLayout, mUserViewHolder);
    }

    public ArticleAdapterDelegate(Context context, int viewTypeItem, @LayoutRes int useLayout) {
        super(context, viewTypeItem, useLayout);
    }

    public ArticleAdapterDelegate(Context context, int viewTypeItem) {
        super(context, viewTypeItem);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Matches ArticleMediaItem and its subclasses; a null item gives false.
        return item instanceof ArticleMediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The default is the same row that the audio, link, other and video delegates use, so all
        // these holders share its view ids.
        return isUseLayout()?new ArticleViewHolder(inflate(getUseLayout(),parent,false)):
                new ArticleViewHolder(inflate(R.layout.teltezo_mm_layout_media_list_item,parent,false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull ArticleViewHolder holder) {
        // The cast relies on isForViewTypeItem having accepted the item; another type throws
        // ClassCastException.
        holder.load((ArticleMediaItem)item);
    }

    public class ArticleViewHolder extends KRVBaseListViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView typeIcon;
        private TextView scanCount;


        public ArticleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.teltezo_mm_media_list_item_title);
            image = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_image);
            typeIcon = (ImageView) findViewById(R.id.teltezo_mm_media_list_item_icon_type);
            scanCount = (TextView) findViewById(R.id.teltezo_mm_media_list_item_scan_count);
        }

        public void load(ArticleMediaItem item){
            // The shared row has a type icon, but articles never show it, so it is hidden on every
            // bind.
            KUIUtils.viewGone(typeIcon);
            // load only reads the visibility of title, image and scan count and never changes it,
            // so a hidden view is skipped and keeps whatever it held.
            if (KUIUtils.isVisible(title)){
                title.setText(item.getTitle());
            }
            // Both checks must pass: the image is fetched only for a visible view whose urlError
            // check on the thumb returns true. It is then resized to dp200ToPx by dp100ToPx, with
            // no compression transform.
            if (KUIUtils.isVisible(image)&&KPicassoUtils.get().urlError(item.getThumb(),image))
            {
                KPicassoUtils.get().placeImage(item.getThumb())
                        .resize(KCommon.dp200ToPx,KCommon.dp100ToPx).into(image);
            }
            if (KUIUtils.isVisible(scanCount)){
                // If getScan_count returns an int, passing it straight to setText would pick the
                // resource-id overload, so it is turned into text first.
                scanCount.setText(String.valueOf(item.getScan_count()));
            }
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getScanCount() {
            return scanCount;
        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }
    }
}
