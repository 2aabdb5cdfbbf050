/*
 * Makes one round head image per child in babyList, loaded from the app host root with the default
 * head shown both while loading and on error. Each image is its own page key, added in
 * instantiateItem and removed in destroyItem.
 */
package com.peltatix.babyonline.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Baby;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One round head image per child; swiping the pager selects the child the screens work on.
 */
public class ChildSelectAdapter extends PagerAdapter {
    List<Baby> babyList;

    public ChildSelectAdapter(List<Baby> babyList) {
        this.babyList = babyList;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size on each call; the list is held by reference.
        return babyList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CircleImageView imageView = new CircleImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With error set as well, a failed load leaves the default head instead of an empty
        // circle.
        Glide.with(container.getContext()).load("http://app.example/baby/" + babyList.get(position).getSimg())
                .placeholder(R.mipmap.ic_head_normal)
                .error(R.mipmap.ic_head_normal)
                .into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
