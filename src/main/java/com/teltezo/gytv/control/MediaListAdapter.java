/*
 * Binds media items to list rows in one of two modes. Big mode uses a single layout with title and
 * thumbnail. Small mode picks the row layout from the item's post_type. The row's view helper is
 * attached to the view and then fetched with the stored context before its setters fill in the
 * item's data.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.MediaItem;

public class MediaListAdapter extends AbsMediaListAdapter {

    private LayoutInflater mInflater;
    private boolean mBigMode;

    /**
     * Stays null when the one-argument constructor is used, which also gives no header views and
     * small mode.
     */
    private Context context;

    /**
     * 创建一个用于“小”模式显示的adaper（没有表头）
     */
    public MediaListAdapter(LayoutInflater inflater) {
        super(new View[0]);
        mInflater = inflater;
        mBigMode = false;

    }

    public MediaListAdapter(LayoutInflater inflater, boolean bigMode,
            View[] headerviews,Context ctx) {
        super(headerviews);
        mInflater = inflater;
        mBigMode = bigMode;
        this.context=ctx;

    }

    @Override
    protected View getViewOfIndex(int viewType, int index, View convertView,
            ViewGroup parent) {
        MediaItem item = mMediaItems.get(index);

        // Big mode reuses recycled views and attaches the helper only to newly inflated ones.
        if (mBigMode) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.media_list_item_big,
                        parent, false);
                MeidaItemViewHolder.attach(convertView, this);
            }

            MeidaItemViewHolder holder = MeidaItemViewHolder.from(convertView,context);
            holder.setMediaItem(item)
                    .setTitle(item.title)
                    .setImage(item.url_thumb, null, null, null, 0, null, null);

        }else{
            // In small mode convertView is not reused. Each call inflates the layout for the
            // item's post_type: images, ad, or any other value.
            if (item.post_type.equals("images")) {
                convertView = mInflater.inflate(R.layout.images_list_item,parent,false);
                MeidaItemViewHolder.attach(convertView,this);
                MeidaItemViewHolder holder = MeidaItemViewHolder.from(convertView,context);
                // Up to three thumbnails are passed, with empty strings in missing slots:
                // image_count 2 passes images 0 and 1 and an empty third. With image_count of 0 or
                // less, setMediaItem and setImage are not called.
                if(item.image_count>=3) {
                    holder.setMediaItem(item)
                            .setImage(item.url_thumb, item.images.get(0).thumb_url, item.images.get(1).thumb_url
                                    , item.images.get(2).thumb_url, item.image_count, null, null);
                }else if(item.image_count==2) {
                    holder.setMediaItem(item)
                            .setImage(item.url_thumb, item.images.get(0).thumb_url, item.images.get(1).thumb_url
                                    , "", item.image_count, null, null);
                }else if(item.image_count==1) {
                    holder.setMediaItem(item)
                            .setImage(item.url_thumb, item.images.get(0).thumb_url, ""
                                    , "", item.image_count, null, null);
                }
                holder.setTitle(item.title);
                // Content is blanked when the item has a vote, meaning vote_id is above zero.
                holder.setContent(item.vote_id>0?"":item.content);
                holder.setExtras(item.from);
            }else if(item.post_type.equals("ad")){
                convertView = mInflater.inflate(R.layout.media_listad_item,
                        parent, false);
                MeidaItemViewHolder.attach(convertView, this);
                MeidaItemViewHolder holder = MeidaItemViewHolder.from(convertView,context);
                // Ad rows pass their thumbnail and title only in the last two setImage slots and
                // set no title or content through the other setters.
                holder.setMediaItem(item)
                        .setImage(null, null, null, null, 0, item.url_thumb, item.title);
            }else{
                convertView = mInflater.inflate(R.layout.media_list_item,
                        parent, false);
                MeidaItemViewHolder.attach(convertView, this);
                MeidaItemViewHolder holder = MeidaItemViewHolder.from(convertView,context);
                holder.setMediaItem(item)
                        .setImage(item.url_thumb, null, null, null, 0, null, "");
                holder.setTitle(item.title);
                holder.setContent(item.vote_id>0?"":item.content);
                // The null checks let this layout leave out the count views and the type icon.
                if(holder.mExtra3!=null) holder.mExtra3.setText(""+item.comment_count);
                if(holder.mExtra4!=null) holder.mExtra4.setText(""+item.scan_count);
                // Only video and act_sign items get a type icon, and other types leave icon_type
                // as inflated.
                if(item.post_type.equals("video")){
                    if(holder.icon_type!=null)holder.icon_type.setBackgroundResource(R.drawable.icon_video);
                }else if(item.post_type.equals("act_sign")){
                    if(holder.icon_type!=null)holder.icon_type.setBackgroundResource(R.drawable.icon_baoming);
                }
            }
        }

        return convertView;
    }

}
