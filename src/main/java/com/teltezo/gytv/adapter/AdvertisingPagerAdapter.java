/*
 * Shows a list of ExAdvertising entries as ViewPager pages, each one an image. Tapping an image
 * posts an AdOnClickedEvent to the default EventBus when the entry has a non-empty ad URL; the
 * adapter opens nothing itself. instantiateItem fills a page from the image loader's cache, or
 * tags the ImageView with the content URL and starts an asynchronous load. imageLoaded later finds
 * that view by its tag inside photoPager and sets the drawable. Pages are kept by position in map
 * so destroyItem can remove the same view it added.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisingPagerAdapter extends PagerAdapter implements
        ExAsyncImageLoader.ImageCallback
{
    private LayoutInflater inflater;
    private ExAsyncImageLoader asyncImageLoader;
    private List<ExAdvertising> advertisings;
    private Context context;
    private ViewPager photoPager;
    /**
     * Maps position to page view for each page currently instantiated; entries are added in
     * instantiateItem and dropped in destroyItem.
     */
    private Map<Integer, View> map = new HashMap<Integer, View>();
    private ExAdvertisingDao advertisingDao;
    private ExAPPlication app;

    public AdvertisingPagerAdapter(List<ExAdvertising> advertisings,Context context,ViewPager photoPager)
    {
        super();
        this.context = context;
        this.advertisings = advertisings;
        this.photoPager = photoPager;
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        Activity activity=(Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.advertisingDao=new ExAdvertisingDao(context);
        this.asyncImageLoader = new ExAsyncImageLoader(context,this,false);
        this.app = (ExAPPlication) activity.getApplication();
    }

    @Override
    public boolean isViewFromObject(View v, Object o)
    {
        // Page keys are the page views themselves, because instantiateItem returns the inflated
        // view as its key.
        return v == o;
    }

    @Override
    public int getCount()
    {
        return advertisings.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        System.out.println("destroyItem");
        container.removeView(map.get(position));
        map.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = inflater.inflate(R.layout.ex_layout_advertising_item,
                null);
        ImageView photoImageV = (ImageView) view
        .findViewById(R.id.photoImageV);
        final ExAdvertising advertising = advertisings.get(position);
        photoImageV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ExTools.isNotNull(advertising.getAd_url()))
                {
                    EventBus.getDefault().post(new AdOnClickedEvent(advertising));
                }
            }
        });
        if(ExTools.isNotNull(advertising.getContent()))
        {
            Drawable drawable = asyncImageLoader.getCacheIamge(advertising.getContent());
			if(drawable!=null){//将加载的图片显示出来
			    ExTools.ImageViewReycle(photoImageV);
			    photoImageV.setImageDrawable(drawable);
			}else{
				// The new view is not yet added to the container, so this search covers only other
				// pages already in photoPager. The tag is set only when none of them carries this
				// URL, so when two pages share a URL only the first tagged view is updated by
				// imageLoaded.
				ImageView imageView = (ImageView)photoPager.findViewWithTag(advertising.getContent());
				if (imageView == null) {
					photoImageV.setTag(advertising.getContent());//加载完成后按此tag查找图片控件
				}
				// The load starts whether or not the tag was set; its result arrives through
				// imageLoaded.
				asyncImageLoader.loadDrawable(advertising.getContent());
			}
        }

        map.put(position, view);
        container.addView(view);

        return view;
    }

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		if(imageDrawable!=null){
			if(ExTools.isNotNull(imageUrl)){
				// findViewWithTag returns the first match, and a page already removed by
				// destroyItem is not found, so a late result for it is dropped.
				ImageView imageView = (ImageView)photoPager.findViewWithTag(imageUrl);
				if(imageView!=null){
					ExTools.ImageViewReycle(imageView);
					imageView.setImageDrawable(imageDrawable);
				}
			}
		}
		
	}
	
	/**
	 * Event payload that hands the tapped advertisement to EventBus subscribers.
	 */
	public class AdOnClickedEvent {
		
		private ExAdvertising advertising;

		public AdOnClickedEvent(ExAdvertising advertising) {
			this.advertising = advertising;
		}

		public ExAdvertising getAdvertising() {
			return advertising;
		}

		public void setAdvertising(ExAdvertising advertising) {
			this.advertising = advertising;
		}
	}
}
