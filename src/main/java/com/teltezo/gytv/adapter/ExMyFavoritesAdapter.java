/*
 * Shows favorite channels as rows with the channel name and its logo, loaded through the
 * application's image loader with ex_shouchang as the placeholder. The constructor also reads the
 * video image size from dimension resources and the channel directory from ExFileTools, storing
 * them in fields.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.util.ExFileTools;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.ExUniversalImageLoaderOptions;

import java.util.List;

/**
 * 我的收藏适配器
 *
 */
public class ExMyFavoritesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ExChannel> channels;
    private Context context;

    private String saveDir;
    private int width;
    private int height;

    public ExMyFavoritesAdapter(Context context, List<ExChannel> channels) {
        this.channels = channels;
        this.context = context;
        // getDimensionPixelSize turns the dimension resource into whole pixels for the current
        // screen density.
        width = context.getResources().getDimensionPixelSize(R.dimen.ex_video_image_width);
        height = context.getResources().getDimensionPixelSize(R.dimen.ex_video_image_hight);
        saveDir = ExFileTools.getInstance(context).channelDir;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return channels.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed position, not the ExChannel, so callers must index the channel list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExChannel channel = channels.get(position);

        ViewHorld horld;
        if (convertView == null) {
            horld = new ViewHorld();
            convertView = inflater.inflate(R.layout.ex_layout_my_favorites_item, null);
            horld.title = (TextView) convertView.findViewById(R.id.title);
            horld.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(horld);
        } else {
            horld = (ViewHorld) convertView.getTag();
        }

        horld.title.setText(channel.getName());

        // A load starts only when ExTools.isNotNull accepts the logo URL. Otherwise no load is
        // started, so a recycled ImageView keeps the previous channel's logo.
        if (ExTools.isNotNull(channel.getLogo_normal())) {
            ExAPPlication.getImageLoader().displayImage(channel.getLogo_normal(), horld.img, ExUniversalImageLoaderOptions.getListOptions(R.drawable.ex_shouchang));
        }

        return convertView;
    }

    private class ViewHorld {
        ImageView img;
        TextView title;

    }

}
