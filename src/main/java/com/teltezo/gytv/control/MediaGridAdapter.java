/*
 * Lays out media items three to a row after a set of header views. getCount counts the headers
 * plus the rows the items need. getViewOfIndex binds each row to three consecutive items through a
 * holder kept in the row's tag. A click on any cell is passed to the listener with that cell's
 * item.
 */
package com.teltezo.gytv.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.MediaItem;

/**
 * 带列表头的媒体项目列表  (用于网格显示模式)
 * 支持2大功能：
 *   1.支持头部显示View列表(一般放轮播图片，公告等)，
 *   2.支持媒体项目列表显示
 * */
public class MediaGridAdapter extends AbsMediaListAdapter implements
    View.OnClickListener {
    private static final int ROW_CELL_CNT = 3;

    private LayoutInflater mInflater;
    private OnMediaListListener mListener;
    public MediaGridAdapter(LayoutInflater inflater, OnMediaListListener listener,
            View[] headerviews) {
        super(headerviews);
        mInflater = inflater;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The row count is rounded up: 2 headers and 7 items give 2 + 2 + 1 = 5.
        int cnt = mTopviews.size() + mMediaItems.size() / ROW_CELL_CNT;
        // 最后一行无满行
        if (mMediaItems.size() % ROW_CELL_CNT > 0)
            cnt += 1;
        return cnt;
    }

    @Override
    public MediaItem getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private MediaItem getMediaItem(int idx) {
        // An index out of range gives null, which marks an empty cell in a partly filled last row.
        return (idx >= 0 && idx < mMediaItems.size()) ? mMediaItems.get(idx): null;
    }

    @Override
    protected View getViewOfIndex(int viewType, int index, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.media_grid_row, parent, 
                    false);
            new GridRowViewHolder(convertView, this);
        }
        
        GridRowViewHolder holder = (GridRowViewHolder)convertView.getTag();
        // index is treated as a row number, so row 2 starts at item 6. With 7 items only its first
        // cell is filled.
        holder.setDataByIndex(index * ROW_CELL_CNT);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object dto = v.getTag();
        // Empty cells carry a null tag and are ignored, and nothing happens when no listener is
        // set.
        if (dto != null && mListener != null && dto instanceof MediaItem)
            mListener.OnMediaItemClicked((MediaItem)dto);
    }

    private class GridRowViewHolder {
        ImageView[] cellImages = { null, null, null };

        public GridRowViewHolder(View v, View.OnClickListener clicker) {
            cellImages[0] = (ImageView) v.findViewById(R.id.media_grid_row_cell1);
            cellImages[1] = (ImageView) v.findViewById(R.id.media_grid_row_cell2);
            cellImages[2] = (ImageView) v.findViewById(R.id.media_grid_row_cell3);  
            for (int i = 0; i < cellImages.length; i++)
                cellImages[i].setOnClickListener(clicker);
            
            v.setTag(this);
        }

        public void setDataByIndex(int index){
    		for(int i=0;i<cellImages.length;i++) {
    		    MediaItem item = MediaGridAdapter.this.getMediaItem(i + index);
    		    // The tag holds the cell's item, or null, and is what onClick reads.
    		    cellImages[i].setTag(item);
    		    if (item != null) {
    		        // The placeholder is set before the lazy load, so a recycled cell does not
    		        // keep showing the previous item's image.
    		        cellImages[i].setImageResource(R.drawable.default_img);
    		        KLazyImageLoader.setImageLazily(cellImages[i], item.url_thumb);
    		    }
    		    else
    		        cellImages[i].setImageResource(android.R.color.transparent);
    		}		
    	}
    }
}
