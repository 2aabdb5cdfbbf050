/*
 * Shows a swipeable, full-screen set of pictures for one item, with an "n/total" page label and
 * the current picture's description. onCreate builds the pager, then fills the shared mMediaItems
 * list in one of two ways. If the launching Intent carries an "images" string list, that list is
 * used; if the list is missing or empty, LoadImageTask queries the portal in the background. Each
 * path that changes mMediaItems then calls notifyDataSetChanged and onTopLineSelected(-1), so the
 * pages and the label follow the list. The add_breaks button downloads the current picture into
 * the project image directory, and the comment box opens the comment screen or the login screen.
 */
package com.teltezo.gytv.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.baselibs.ui.view.KCustomProgressDialog;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KCompressTransformation;
import com.teltezo.baselibs.utils.KFileUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSubscriptionUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KRecycleBin;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExCommnetActivity;
import com.teltezo.gytv.control.MeidaItemViewHolder;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaListCache;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ImageDetailBrowserActivity extends KBaseActivity implements View.OnClickListener {
	protected static final String TAG = ImageDetailBrowserActivity.class
			.getSimpleName();
	private ImageView back;
	private ViewPager mMediaPager;
	private TopLineMediaAdapter mMediaAdapter;

	private ScrollView scroll;
	/**
	 * Single source of pages for the adapter and the label; it is filled from the Intent or from
	 * LoadImageTask, or replaced by setMediaItems.
	 */
	private List<MediaItem> mMediaItems = new ArrayList<MediaItem>();
	private TextView mPageIndicator;
	private TextView image_desc;
	private EditText comment_box;
	private int item_id;
	/**
	 * Holds URLs or file paths from the "images" extra; onCreate replaces a null value with an
	 * empty list so its size can be checked.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private Button add_breaks;
	private FrameLayout layout_container_gy;
	private KCustomProgressDialog progressDialog;
	/**
	 * Kept so the progress dialog's cancel listener can unsubscribe the download in progress.
	 */
	private Subscription subscription;

	/**
	 * 初始化,增加图片集的方式
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_view);
		scroll = (ScrollView) findViewById(R.id.scroll);
		comment_box = (EditText) findViewById(R.id.comment_box);
		comment_box.setOnClickListener(this);
		mMediaPager = (ViewPager) findViewById(R.id.media_topline_viewpager);
		mPageIndicator = (TextView) findViewById(R.id.title_gy);
		image_desc = (TextView) findViewById(R.id.image_desc);
		back = (ImageView) findViewById(R.id.back_images);
		back.setOnClickListener(this);
		add_breaks = (Button) findViewById(R.id.add_breaks);
		add_breaks.setOnClickListener(this);

		layout_container_gy = (FrameLayout) findViewById(R.id.layout_container_gy);
		layout_container_gy.setBackgroundColor(this.getResources().getColor(
				android.R.color.transparent));
		// 创建适配器
		mMediaAdapter = new TopLineMediaAdapter(LayoutInflater.from(this));
		mMediaPager.setAdapter(mMediaAdapter);

		mMediaPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				onTopLineSelected(position);
			}
		});
		// 27720 可被 1~12 整除，取余后对应第一张图片
		onTopLineSelected(27720);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; the same id feeds the report post, the portal
		// query and the comment screen.
		item_id = intent.getIntExtra("item_id", 0);

		NetworkClient.get().scanCommitReportPost(ExConstant.MURL, this,
				item_id);
		list = intent.getStringArrayListExtra("images");
		if (list==null) {
			list=new ArrayList<String>();
		}
		// Local pictures: the description scroll and comment box are hidden, and each string
		// becomes a MediaItem with only url_media assigned here.
		if (list.size() > 0) {
			scroll.setVisibility(View.GONE);
			comment_box.setVisibility(View.GONE);
			List<MediaItem> images = new ArrayList<MediaItem>();
			for (int i = 0; i < list.size(); i++) {
				MediaItem im = new MediaItem();
				im.url_media = list.get(i);
				images.add(im);
			}

			mMediaItems.addAll(images);
			mMediaAdapter.notifyDataSetChanged();
			if (mMediaItems.size() > 0) {
				// -1 makes onTopLineSelected read the pager's current item, which is 0 right after
				// this first fill, giving "1/N".
				onTopLineSelected(-1);
			}
		} else {
			// With no list in the Intent, pictures are fetched by item_id on a background thread
			// and added in LoadImageTask.onProgressUpdate.
			new LoadImageTask().execute(item_id);

		}

		// Created once here and shared by every download; cancelling it unsubscribes the stored
		// download subscription.
		progressDialog = KCustomProgressDialog.createDialog(this, "下载中...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				KSubscriptionUtils.unsubscribe(subscription);
			}
		});
	}

	/**
	 * Pages the shared mMediaItems list and reuses page views through a recycle bin: destroyItem
	 * parks a view, and instantiateItem takes one back before inflating a new one.
	 */
	private class TopLineMediaAdapter extends PagerAdapter implements
			View.OnClickListener {

		private KRecycleBin<View> mRecycled;
		private LayoutInflater mInflater;

		public TopLineMediaAdapter(LayoutInflater inflater) {
			super();
			mRecycled = new KRecycleBin<View>();
			mInflater = inflater;
		}

		// 每当调用nofitiDataChanged时就会调用此函数，如果此方法返回的是POSITION_NONE，则当前的PageView会消失
		// 如果返回的是0~getCount(),则PageView会停留在当前页面
		public int getItemPosition(Object object) {
			// Because every page is reported as gone, notifyDataSetChanged rebuilds the visible
			// pages from the current mMediaItems.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mMediaItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reused views already have the click listener and the attached holder, so those two
			// steps run only for newly inflated views.
			View view = mRecycled.pop();
			if (view == null) {
				view = mInflater.inflate(R.layout.media_topline_itemex,
						container, false);
				view.setOnClickListener(this);

				// attach自定义控件
				MeidaItemViewHolder.attach(view, null, false);
			}

			// 获取自定义控件
			MeidaItemViewHolder holder = MeidaItemViewHolder.from(view,
					ImageDetailBrowserActivity.this);

			if (mMediaItems.size() > 0) {
				// getCount equals the list size, so idx is normally the position itself; for
				// example, page 3 of 5 items reads index 3.
				int idx = position % ImageDetailBrowserActivity.this.mMediaItems.size();
				MediaItem item = mMediaItems.get(idx);
				holder.mTitle.setText(item.title);
				Uri path;
				// A web URL is loaded directly and shows the download button; anything else is
				// treated as a local file path, and the button is hidden.
				if (KUtils.isHtmlUrl(item.url_media)) {
					KUIUtils.viewVisible(add_breaks);
					path = Uri.parse(item.url_media);

				} else {
					KUIUtils.viewGone(add_breaks);
					File file = new File(item.url_media);
					path = Uri.fromFile(file);
				}
				int width = KScreenUtils
						.getScreenWidth(getApplicationContext());

				int deviceHeight = KScreenUtils
						.getScreenHeight(getApplicationContext());

				// Picasso loads the picture into the holder's thumbnail with a loading
				// placeholder, resized by KCompressTransformation using 800 and the screen width
				// and height.
				KPicassoUtils
						.get()
						.getPicasso()
						.load(path)
						.placeholder(R.drawable.teltezo_image_loading)
						.transform(
								new KCompressTransformation(800, width,
										deviceHeight)).into(holder.mThumb);
			}
			// 将已经组装好的View添加的PagerAdapter中
			container.addView(view);
			return view;
		}

		/**
		 * Removes the page from the pager and keeps its view for the next instantiateItem.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				View view = (View) object;
				((ViewPager) container).removeView(view);

				mRecycled.push(view);
			}
		}

		/**
		 * Tapping a picture closes the browser, but only when there is at least one item.
		 */
		public void onClick(View v) {
			if (0 < mMediaItems.size()) {
				ImageDetailBrowserActivity.this.finish();
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_images:
			onBackPressed();
			break;
		case R.id.add_breaks:
			// Downloads the page currently shown; getCurrentItem indexes mMediaItems directly.
			int p = mMediaPager.getCurrentItem();
			MediaItem item = mMediaItems.get(p);
			String url = item.url_media;
			File directory;
			try {
				// If the directory can't be obtained, the error message is toasted and no download
				// starts.
				directory = KFileUtils.getProjectImageDirectory();
			} catch (KSystemException e) {
				KUIUtils.showToast(ImageDetailBrowserActivity.this,
						e.getMessage());
				return;
			}
			// The returned subscription is stored so that cancelling the dialog can stop it. The
			// callback shows the dialog before the download and dismisses it afterwards. Success
			// is reported with a toast; failure is logged and shown in an alert.
			subscription = KPicassoUtils.get().downloadImageToFile(url, this,
					directory, new KCallback.EmptyKCallback<String>() {

						@Override
						public void onPreExecute() {
							progressDialog.show();
						}

						@Override
						public void onPostExecute() {
							progressDialog.dismiss();
						}

						@Override
						public void onSuccess(String result) {
							KUIUtils.showToast(ImageDetailBrowserActivity.this,
									"图片下载成功,请在相册中查看!", Toast.LENGTH_LONG);
						}

						@Override
						public void onError(KSystemException e) {
							Log.e(TAG, "图片下载失败!", e);
							KUIUtils.showAlertDialog(ImageDetailBrowserActivity.this,
									"图片下载失败!");
						}
					});

			break;
		// Commenting needs a login: logged-in users open the comment screen with item_id as text
		// and the type "post", and others get a toast and the login screen.
		case R.id.comment_box:
			if (GytvCenter.isLogon()) {
				ExCommnetActivity.start(this, "" + item_id, "post");
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent logon = new Intent(this, UserLoginActivity.class);
				startActivity(logon);
			}
			break;
		}
	}

	// 初始化头条新闻图片
	public void setMediaItems(MediaListCache cache) {
		// 保存头条新闻图片
		mMediaItems.clear();
		// Replaces rather than appends: the list is cleared first, then cache.mMediaList is copied
		// in and the pages are rebuilt.
		mMediaItems.addAll(cache.mMediaList);
		mMediaAdapter.notifyDataSetChanged();
		if (mMediaItems.size() > 0) {
			onTopLineSelected(-1);
		}
	}

	// 头条新闻某个页面选中时
	protected void onTopLineSelected(int position) {
		// Any negative position means "use the pager's current page"; callers pass -1 after the
		// list changes.
		if (position < 0) {
			position = mMediaPager.getCurrentItem();
		}

		if (mMediaItems.size() > 0) {
			// Wraps the position into range, e.g. 7 with 5 items gives 2 and shows "3/5".
			position = position % mMediaItems.size();
			String str = String.format(KConst.LOCALE, "%d/%d", position + 1,
					mMediaItems.size());
			mPageIndicator.setText(str);
			image_desc.setText(mMediaItems.get(position).desc);
		} else {
			mPageIndicator.setText("0/0");
		}
	}

	/**
	 * Fetches the item's pictures off the main thread; the response is handed over through
	 * publishProgress, so the list change and adapter refresh run on the UI thread.
	 */
	private class LoadImageTask extends
			AsyncTask<Integer, PortalMediaListRsp, PortalMediaListRsp> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PortalMediaListRsp doInBackground(Integer... params) {
			// Queries "images" for the item id passed to execute, with 2 as the third argument.
			PortalMediaListRsp rsp = GytvPortal.query_info("images", params[0],
					2);
			if (!isCancelled()) {
				publishProgress(rsp);
			}

			// Always returns null; the response has already been delivered through
			// publishProgress, and onPostExecute only calls super.
			return null;
		}

		@Override
		protected void onPostExecute(PortalMediaListRsp result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(PortalMediaListRsp... values) {
			PortalMediaListRsp rsp = values[0];
			// Only an error code of 0 adds items; any other response leaves the pager as it is and
			// shows no message.
			if (rsp.error == 0) {
				mMediaItems.addAll(rsp.items);
				mMediaAdapter.notifyDataSetChanged();
				if (mMediaItems.size() > 0) {
					onTopLineSelected(-1);
				}
			}
			super.onProgressUpdate(values);
		}

	}

}
