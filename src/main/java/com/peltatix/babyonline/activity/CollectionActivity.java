/*
 * Shows the current user's avatar, name and two pages of saved items in a ViewPager, with a
 * two-button tab strip kept in sync in both directions. initActionbar sets the toolbar and title,
 * then calls initView. initView loads the images and name from Util.UserInfo, builds two
 * Collection fragments (arguments 2 then 1) and wires the tabs. Tab clicks move the pager, and
 * page changes update which tab is selected.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.FragmentPagerAdapter;
import com.peltatix.babyonline.fragment.Collection;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CollectionActivity extends BaseActivity {
	private Toolbar toolbar;
	private ImageView nameplate_bg;
	private ImageView iv_user_head;
	private TextView tv_username;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(mContext,R.layout.activity_collection,null);
		setContentView(rootView);
		initActionbar();
	}

	@Override
	public void initView() {
		super.initView();
		nameplate_bg = (ImageView) findViewById(R.id.nameplate_bg);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_username = (TextView) findViewById(R.id.tv_username);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		BitmapPool bitmapPool = Glide.get(this).getBitmapPool();
		// The same user image is loaded twice: circle-cropped with a placeholder for the head, and
		// uncropped as the nameplate background.
		Glide.with(mContext).load("http://server.example/baby/" + Util.UserInfo.user_img)
				.bitmapTransform(new CropCircleTransformation(bitmapPool))
				.placeholder(R.mipmap.ic_head_normal)
				.into(iv_user_head);

		Glide.with(mContext).load("http://server.example/baby/" + Util.UserInfo.user_img).into(nameplate_bg);
		tv_username.setText(Util.UserInfo.name);

		// Fragment order fixes the page indexes: page 0 is Collection(2) and page 1 is
		// Collection(1), matching tab children 0 and 2.
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new Collection(2));
		fragmentList.add(new Collection(1));
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// The pager starts on page 0 without firing onPageSelected, so child 0 is marked selected
		// by hand below.
		mViewPager.setOnPageChangeListener(pageChangeListener);

		((ViewGroup)findViewById(R.id.tab_collection)).getChildAt(0).setSelected(true);
		((ViewGroup)findViewById(R.id.tab_collection)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		((ViewGroup)findViewById(R.id.tab_collection)).getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}

	@Override
	public void initActionbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		super.initActionbar();
		setTitle("我的收藏");
		initView();
	}

	ViewPager.OnPageChangeListener pageChangeListener =new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			((ViewGroup)findViewById(R.id.tab_collection)).getChildAt(0).setSelected((position==0)?true:false);
			((ViewGroup)findViewById(R.id.tab_collection)).getChildAt(2).setSelected((position==1)?true:false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
