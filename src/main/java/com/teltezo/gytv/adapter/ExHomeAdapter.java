/*
 * Renders home-page entries as a title plus a thumbnail loaded through the application's shared
 * image loader. Items flagged as default get a placeholder drawable chosen by their position, from
 * def_0 up to def_16. All other items use the launcher icon as their placeholder. The list and
 * inflater come from ExTotalBaseAdapter, and the handler given to the constructor is only stored
 * in a public field.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExHomeItem;
import com.teltezo.gytv.util.ExUniversalImageLoaderOptions;

import java.util.List;

/**
 * 首页适配器
 *
 */
public class ExHomeAdapter extends ExTotalBaseAdapter<ExHomeItem> {
    /**
     * Public and never assigned in this class; any value must be set directly by the caller.
     */
    public Activity activity;
    public Handler handler = null;

    public ExHomeAdapter(Context context, List<ExHomeItem> mList, Handler handler) {
        super(context, mList);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; its title and image views are
        // cached in the holder kept in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayout(position, convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(mList.get(position).getTitle());

        // The default flag decides whether the placeholder depends on the position or is the fixed
        // launcher icon.
        boolean isdefu = mList.get(position).isDefult();
        if (isdefu) {
            // Each case passes the same thumbnail URL and differs only in the drawable. For
            // example, a default item at position 3 loads with def_3. Positions 17 and higher have
            // no case, so a default item there gets no displayImage call and its recycled
            // ImageView keeps the image it had before.
            switch (position) {
                case 0:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_0));
                    break;
                case 1:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_1));
                    break;
                case 2:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_2));
                    break;
                case 3:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_3));
                    break;
                case 4:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_4));
                    break;
                case 5:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_5));
                    break;
                case 6:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_6));
                    break;
                case 7:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_7));
                    break;
                case 8:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_8));
                    break;
                case 9:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_9));
                    break;
                case 10:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_10));
                    break;
                case 11:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_11));
                    break;
                case 12:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_12));
                    break;
                case 13:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_13));
                    break;
                case 14:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_14));
                    break;
                case 15:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_15));
                    break;
                case 16:
                    ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.getListOptions(R.drawable.def_16));
                    break;
            }
        } else {

            // Non-default items share one placeholder whatever their position.
            ExAPPlication.getApplication().getImageLoader().displayImage(mList.get(position).getThumb(), holder.img_head, ExUniversalImageLoaderOptions.
                    getListOptions(R.drawable.ic_launcher));
        }

        return convertView;
    }

    /**
     * Package-visible holder; its fields are filled once by getLayout and then read on each bind.
     */
    class ViewHolder {
        private TextView tv_title;// 频道名称
        private ImageView img_head;

    }

    /**
     * The position and incoming view arguments are ignored; a new row is always inflated.
     */
    private View getLayout(int position, View view, ViewHolder holder) {
        // Inflating with a null parent means the root layout parameters in the XML are not applied
        // against the list's container.
        view = mInflater.inflate(R.layout.ex_layout_home_item, null);

        holder.tv_title = (TextView) view.findViewById(R.id.name);
        holder.img_head = (ImageView) view.findViewById(R.id.img);
        return view;
    }

}
