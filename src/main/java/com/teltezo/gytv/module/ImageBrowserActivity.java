/*
 * Full-screen image pager. Images come either from an Album passed in the Intent or, when no album
 * is given, from a group-image post fetched by its id. Both paths end in setAlbum, which installs
 * a new ImagePagerAdapter over mAlbum, clamps the start index and fills the page counter and
 * description. Later page changes reach onImageSelected through the pager listener. The adapter
 * builds a plain ImageView per page, loads the picture with KPicassoUtils and finishes the
 * activity on a tap.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.liaoheng.album.model.Album;
import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.GroupImageMediaItem;
import com.teltezo.newmediabaselibs.module.model.Image;
import com.teltezo.newmediabaselibs.module.model.MediaItemType;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.List;

/**
 * 图片浏览：左右滑动浏览组图帖子或爆料的图片，显示页码和图片描述，点击图片关闭
 */
public class ImageBrowserActivity extends BaseActivity {

    private static final String EXTRA_ALBUM = "album";
    private static final String EXTRA_CURRENT = "current";
    private static final String EXTRA_POST_ID = "post_id";

    private ViewPager mViewPager;
    private TextView mIndicator;
    private TextView mDesc;
    private KProgressHelper mProgressHelper;

    /**
     * Stays null until setAlbum runs. getCount treats a null album or a null item list as zero
     * images.
     */
    private Album mAlbum;

    /**
     * 浏览给定的图片集，从第 current 张开始
     */
    public static void start(Context context, Album album, int current) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        // The Album travels as a Serializable extra and onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_CURRENT, current);
        context.startActivity(intent);
    }

    /**
     * 浏览组图帖子的图片，图片按帖子id从服务端获取
     */
    public static void start(Context context, int postId) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_image_browser);
        mViewPager = (ViewPager) findViewById(R.id.tv_image_browser_view_pager);
        mIndicator = (TextView) findViewById(R.id.tv_image_browser_indicator);
        mDesc = (TextView) findViewById(R.id.tv_image_browser_desc);
        mProgressHelper = KProgressHelper.with(this);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onImageSelected(position);
            }
        });

        // An album extra takes precedence. Without one, the post id is read, defaulting to 0 when
        // the extra is absent.
        Album album = (Album) getIntent().getSerializableExtra(EXTRA_ALBUM);
        if (album != null) {
            setAlbum(album, getIntent().getIntExtra(EXTRA_CURRENT, 0));
        } else {
            int postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
            NetworkClient.get().scanCommitReportPost(ExConstant.MURL, this, postId);
            load(postId);
        }
    }

    private void load(int postId) {
        // The query asks for the post as the IMAGES media type.
        NetworkClient.get().getPostInfo2(ExConstant.MURL, this, new Query(postId, MediaItemType.IMAGES.getType()),
                new KCallback.EmptyKCallback<BaseMediaItem>() {
                    @Override
                    public void onPreExecute() {
                        mProgressHelper.VISIBLE();
                    }

                    @Override
                    public void onPostExecute() {
                        mProgressHelper.GONE();
                    }

                    @Override
                    public void onSuccess(BaseMediaItem item) {
                        // Any other item type, including null, shows a toast and returns. The
                        // pager is then left without an adapter.
                        if (!(item instanceof GroupImageMediaItem)) {
                            KUIUtils.showToast(getApplicationContext(), "不支持类型！");
                            return;
                        }
                        Album album = new Album();
                        List<Image> images = ((GroupImageMediaItem) item).getImage();
                        if (images != null) {
                            // the post's images carry only a picture address (thumbnail), no text
                            for (Image image : images) {
                                // The description is null, so onImageSelected hides the
                                // description view for these images.
                                album.setItem(null, image.getThumbnail());
                            }
                        }
                        // A fetched post always opens at its first image.
                        setAlbum(album, 0);
                    }

                    @Override
                    public void onError(KSystemException e) {
                        ResponseUtils.onError(getActivity(), TAG, e);
                    }
                });
    }

    private void setAlbum(Album album, int current) {
        mAlbum = album;
        // A new adapter replaces any earlier one, so the pager picks up the new album.
        mViewPager.setAdapter(new ImagePagerAdapter());
        int count = getCount();
        // An out-of-range index falls back to 0. For example, current 5 with 3 images opens image
        // 0, and an empty album also gives 0.
        if (current < 0 || current >= count) {
            current = 0;
        }
        mViewPager.setCurrentItem(current);
        // Called directly because setCurrentItem does not fire onPageSelected when the position is
        // already current, as with 0 on a new adapter.
        onImageSelected(current);
    }

    private int getCount() {
        return mAlbum == null || mAlbum.getItems() == null ? 0 : mAlbum.getItems().size();
    }

    private void onImageSelected(int position) {
        int count = getCount();
        // With no images, both texts are cleared and no item is read.
        if (count == 0) {
            mIndicator.setText("");
            mDesc.setText("");
            return;
        }
        // For example, position 0 of 3 images shows "1/3".
        mIndicator.setText((position + 1) + "/" + count);
        String desc = mAlbum.getItems().get(position).getDesc();
        mDesc.setText(desc);
        // The description view is hidden when the text is null or empty.
        mDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Shares the outer count, so the number of pages and the indicator always agree.
            return ImageBrowserActivity.this.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the ImageView itself, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any image closes the browser.
                    finish();
                }
            });
            // The view must be added to the container before it is returned, or the pager shows
            // nothing for this page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            KPicassoUtils.get().displayImage(mAlbum.getItems().get(position).getUrl(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
