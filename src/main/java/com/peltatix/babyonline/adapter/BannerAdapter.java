/*
 * Makes one full-size ImageView per banner entry, loading the entry's "img" path from the app host
 * root. Each view is its own page key, matched by identity and removed in destroyItem.
 */
package com.peltatix.babyonline.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;

/**
 * Banner pager: one image per entry of the server's "banner" array ({"img": path}).
 */
public class BannerAdapter extends PagerAdapter {
    JSONArray banner;

    public BannerAdapter(JSONArray banner) {
        this.banner = banner;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages, so the adapter can be built with no banner data.
        return banner == null ? 0 : banner.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // Pictures are cropped to fill the page rather than fitted inside it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load("http://app.example/baby/" + banner.getJSONObject(position).getString("img")).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
