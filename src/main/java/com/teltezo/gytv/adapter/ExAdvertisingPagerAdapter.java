/*
 * Shows advertisement images as ViewPager pages. When a page's image is tapped and its ad URL is
 * non-empty, the adapter opens that URL with an ACTION_VIEW intent started from its context. Page
 * images come from the async loader's cache when present. Otherwise the ImageView is tagged with
 * its content URL and a load starts; imageLoaded later finds the view through photoPager by that
 * tag. Inflated pages are kept by position in map for destroyItem.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExAdvertising;
import com.teltezo.gytv.db.ExAdvertisingDao;
import com.teltezo.gytv.util.ExAsyncImageLoader;
import com.teltezo.gytv.util.ExTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExAdvertisingPagerAdapter extends PagerAdapter implements
		ExAsyncImageLoader.ImageCallback {
	private LayoutInflater inflater;
	private ExAsyncImageLoader asyncImageLoader;
	private List<ExAdvertising> advertisings;
	private Context context;
	private ViewPager photoPager;
	private Map<Integer, View> map = new HashMap<Integer, View>();
	private ExAdvertisingDao advertisingDao;
	private ExAPPlication app;

	public ExAdvertisingPagerAdapter(List<ExAdvertising> advertisings,
			Context context, ViewPager photoPager) {
		super();
		this.context = context;
		this.advertisings = advertisings;
		this.photoPager = photoPager;
		// Requires an Activity context, since the cast throws otherwise. Because the context is an
		// Activity, startActivity in the click handler needs no FLAG_ACTIVITY_NEW_TASK.
		Activity activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.advertisingDao = new ExAdvertisingDao(context);
		this.asyncImageLoader = new ExAsyncImageLoader(context, this, false);
		this.app = (ExAPPlication) activity.getApplication();
	}

	public boolean isViewFromObject(View v, Object o) {
		// Page keys are the views that instantiateItem returns.
		return v == o;
	}

	public int getCount() {
		return advertisings.size();
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("destroyItem");
		container.removeView(map.get(position));
		map.remove(position);
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.ex_layout_advertising_item, null);
		ImageView photoImageV = (ImageView) view
				.findViewById(R.id.photoImageV);
		final ExAdvertising advertising = advertisings.get(position);
		photoImageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ExTools.isNotNull(advertising.getAd_url())) {
					// If no installed app handles the parsed URI, startActivity throws
					// ActivityNotFoundException.
					Uri uri = Uri.parse(advertising.getAd_url());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}

			}
		});
		if (ExTools.isNotNull(advertising.getContent())) {
			Drawable drawable = asyncImageLoader.getCacheIamge(advertising
					.getContent());
			if (drawable != null) {// 将加载的图片显示出来
				ExTools.ImageViewReycle(photoImageV);
				photoImageV.setImageDrawable(drawable);
			} else {
				// Searches only pages already in photoPager, because this view is added to the
				// container later. If another page already carries this URL, the new view stays
				// untagged and imageLoaded never reaches it.
				ImageView imageView = (ImageView) photoPager
						.findViewWithTag(advertising.getContent());
				if (imageView == null) {
					photoImageV.setTag(advertising.getContent());// 加载完成后按此tag查找图片控件
				}
				asyncImageLoader.loadDrawable(advertising.getContent());
			}
		}

		map.put(position, view);
		container.addView(view);

		return view;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// Null drawables and empty URLs are ignored, and a view that is no longer in photoPager is
		// not found, so its result is dropped.
		if (imageDrawable != null) {
			if (ExTools.isNotNull(imageUrl)) {
				ImageView imageView = (ImageView) photoPager
						.findViewWithTag(imageUrl);
				if (imageView != null) {
					ExTools.ImageViewReycle(imageView);
					imageView.setImageDrawable(imageDrawable);
				}
			}
		}

	}
}
