/*
 * Full-screen zoomable image viewer. viewImage puts the path in the _data extra; onCreate shows a
 * loading drawable, then hands the path to KLazyImageLoader, which fills the view later.
 */
package com.teltezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltezo.comm.R;
import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.comm.widget.ZoomImageView;

/**
 * 图像查看
 * 
 */
public class ImageViewActivity extends KBaseActivity
{
	private ZoomImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mImageView = new ZoomImageView(this);
		mImageView.setBackgroundResource(android.R.color.black);
		setContentView(mImageView);
		String path = getIntent().getStringExtra("_data");
		
		mImageView.setImageResource(R.drawable.img_loading_selector);
		mImageView.setMaxZoom(6.0f);
		if ( path.startsWith("http://") ) 
			KLazyImageLoader.setImageLazily(mImageView, path, 0, false);
		else
			KLazyImageLoader.setImageLazily(mImageView, path, 2, false);
	}
	
	
	public static void viewImage(Context context, String path)
	{
		if (path != null)
		{
			Intent it = new Intent(context, ImageViewActivity.class);
			it.putExtra("_data", path);
			context.startActivity(it);
		}
	}
}
