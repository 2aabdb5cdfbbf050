/*
 * Shows a post's pictures in a ViewPager, one ImageView per path in the "imageUrl" extra, with the
 * post text and a page counter. initView turns a missing array into an empty one before the
 * adapter and the counter read it, so both work from the same imageUrl field. The counter is set
 * once for the first page and then updated on every page change.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.bumptech.glide.Glide;

/**
 * Pictures of a post (imageUrl extra, String[]) one per page, with the post's text (content extra).
 */
public class WonderfulReviewDetailsActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager mViewPager;
    private TextView tv_page;
    private TextView content_text;
    /**
     * Never null after initView; the adapter's count and the counter both read its length.
     */
    String[] imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_wonderful_review_details, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle("详情");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        imageUrl = getIntent().getStringArrayExtra("imageUrl");
        // Without the extra the array is empty, so the pager has no pages and the counter stays
        // blank instead of failing on a null length.
        if (imageUrl == null) {
            imageUrl = new String[0];
        }
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        tv_page = (TextView) findViewById(R.id.tv_page);
        content_text = (TextView) findViewById(R.id.content_text);
        content_text.setText(getIntent().getStringExtra("content"));
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the third of five pictures shows "3/5".
                tv_page.setText((position + 1) + "/" + imageUrl.length);
            }
        });
        // onPageSelected is not called for the page shown at start, so the counter is set here:
        // "1/5" for five pictures, or blank for none.
        tv_page.setText(imageUrl.length == 0 ? "" : "1/" + imageUrl.length);
    }

    /**
     * Each page is a fresh ImageView that is added to the container and returned as the page's
     * key. isViewFromObject matches that key by identity, and destroyItem removes the same view.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrl.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The picture path is appended to the media host root and fitted whole inside the
            // page.
            Glide.with(mContext).load("http://media.example/baby/" + imageUrl[position]).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
