/*
 * Holds the views of one media list row and fills them through chainable setters; attach creates a
 * holder, looks up its views and stores it in the row view's tag, and from reads it back when the
 * row is reused. The static viewMedia overloads open a video, audio, image or web target chosen by
 * a numeric media type. A holder can carry a MediaActionTask that sends a vote action for mItem.
 * setMediaItem cancels that task before rebinding, and a successful result increments the item's
 * votes_net and refreshes the static mAdapter, which every holder shares.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.activity.ImageViewActivity;
import com.teltezo.activity.WebViewActivity;
import com.teltezo.comm.util.KMediaUtil;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalRsp;
import com.teltezo.gytv.util.ExUniversalImageLoaderOptions;

public class MeidaItemViewHolder implements View.OnClickListener {

	// 一个静态的BaseAdapter
	public static BaseAdapter mAdapter = null;

	// 当前 item
	public MediaItem mItem = null;

	// 界面项目
	public ImageView mThumb = null;
	public ImageView mPlay = null;
	/**展示整个资讯标题*/
	public TextView mTitle = null;
	public TextView mContent = null;
	public TextView mExtra1 = null;
	public TextView mExtra2 = null;
	public TextView mExtra3 = null;
	public TextView mExtra4 = null;
	public View mVoteBtn = null;
	public ImageView  image1 = null;//小图
	public ImageView  image2 = null;//小图
	public ImageView  image3 = null;//小图
	public TextView images_count = null;//图片计数器
	public ImageView icon_type = null;//图片显示类型
	public ImageView ad_image = null;//ad_image
	public TextView title_ad = null;//title_ad
	
	public View mVoteProdBtn = null;

	// 按媒体类型打开媒体
	public static void viewMedia(Context context, BreakItem item) {
		// Type 1 plays media_url as video and type 2 as audio with an empty extra argument; an
		// empty URL does nothing, and any other type shows a long toast naming the type.
		switch (item.media_type) {
		case 1:
			if (!KUtil.isEmptyString(item.media_url)) {
				KMediaUtil.playVideo(context, item.media_url);
			}
			break;
		case 2:
			if (!KUtil.isEmptyString(item.media_url)) {
				KMediaUtil.playAudio(context, item.media_url, "");
			}
			break;
		default:
			Toast.makeText(context, "不支持的媒体类型：[" + item.media_type + "]", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Same dispatch as the BreakItem overload, applied to an explicit path and type.
	 */
	public static void viewMedia(Context context, String path, int type) {
		switch (type) {
		case 1:
			if (!KUtil.isEmptyString(path)) {
				KMediaUtil.playVideo(context, path);
			}
			break;
		case 2:
			if (!KUtil.isEmptyString(path)) {
				KMediaUtil.playAudio(context, path, "");
			}
			break;
		default:
			Toast.makeText(context, "不支持的媒体类型：[" + type + "]", Toast.LENGTH_LONG).show();
			break;
		}
	}

	public static void viewMedia(Context context, MediaItem item) {
		// Types 1 and 2 play url_media; 3 prefers url_link through KNetUtil.browse and otherwise
		// shows url_media as an image only when ad is empty, so an item with an ad value and no
		// link does nothing; 5 opens url_media in WebViewActivity; 11 browses url_link. Empty URLs
		// are skipped silently, and unlisted types such as 4 get the unsupported-type toast.
		switch (item.media_type) {
		case 1:
			if (!KUtil.isEmptyString(item.url_media)) {
				KMediaUtil.playVideo(context, item.url_media);
			}
			break;
		case 2:
			if (!KUtil.isEmptyString(item.url_media)) {
				KMediaUtil.playAudio(context, item.url_media, "");
			}
			break;
		case 3:
			if (!KUtil.isEmptyString(item.url_link)) {
				KNetUtil.browse(context, item.url_link);
			} else if (KUtil.isEmptyString(item.ad)) {
				if (!KUtil.isEmptyString(item.url_media)) {
					ImageViewActivity.viewImage(context, item.url_media);
				}
				
			}
			break;
		case 5:
			if (!KUtil.isEmptyString(item.url_media)) {
				WebViewActivity.navigate(context, item.url_media);
			}
			break;
		case 11:
			if (!KUtil.isEmptyString(item.url_link)) {
				KNetUtil.browse(context, item.url_link);
			}
			break;
		default:
			Toast.makeText(context, "不支持的媒体类型：[" + item.media_type + "]", Toast.LENGTH_LONG).show();
			break;
		}

	}

	// 获得下级子对象的Media UI控制器 convertView(View) Context context
	public static MeidaItemViewHolder from(View convertView, Context context) {
		// Returns the holder that attach stored in the tag; a view that never went through attach
		// yields null.
		return (MeidaItemViewHolder) convertView.getTag();
	}

	// 绑定子对象的Media UI控制器
	public static MeidaItemViewHolder attach(View convertView, BaseAdapter adapter,boolean isNews) {
		MeidaItemViewHolder holder = new MeidaItemViewHolder();

		// 绑定界面向 id
		holder.mThumb = (ImageView) convertView.findViewById(R.id.media_list_item_thumb);
		holder.mPlay = (ImageView) convertView.findViewById(R.id.media_list_item_play);
		holder.mTitle = (TextView) convertView.findViewById(R.id.media_list_item_title);
		holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
		holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
		holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
		holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
		holder.images_count = (TextView) convertView.findViewById(R.id.image_count);
		holder.ad_image = (ImageView) convertView.findViewById(R.id.ad_image);
		holder.title_ad = (TextView) convertView.findViewById(R.id.title_ad);
		
		// This overload forces the title visible and, unlike the two-argument one, does not bind
		// mExtra4.
		holder.mTitle.setVisibility(View.VISIBLE);
		holder.mExtra3 = (TextView) convertView.findViewById(R.id.media_list_item_extra3);

		// 绑定事件(在监听器中判断其就绪状态)
		if (holder.mVoteBtn != null) {
			holder.mVoteBtn.setOnClickListener(holder);
			holder.mVoteProdBtn.setOnClickListener(holder);
		}

		// 作为全局v-ui控制的入口点(分类引用的环节，v-ui控制器，整体可重用性)
		convertView.setTag(holder);

		return holder;
	}
	
	// 绑定子对象的Media UI控制器
		public static MeidaItemViewHolder attach(View convertView, BaseAdapter adapter) {
			// Same as the three-argument overload, but it also binds mExtra4 and leaves the
			// title's visibility as the layout sets it.
			MeidaItemViewHolder holder = new MeidaItemViewHolder();

			// 绑定界面向 id
			holder.mThumb = (ImageView) convertView.findViewById(R.id.media_list_item_thumb);
			holder.mPlay = (ImageView) convertView.findViewById(R.id.media_list_item_play);
			holder.mTitle = (TextView) convertView.findViewById(R.id.media_list_item_title);
			holder.mExtra3 = (TextView) convertView.findViewById(R.id.media_list_item_extra3);
			holder.mExtra4 = (TextView) convertView.findViewById(R.id.media_list_item_extra4);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.images_count = (TextView) convertView.findViewById(R.id.image_count);
			holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
			holder.ad_image = (ImageView) convertView.findViewById(R.id.ad_image);
			holder.title_ad = (TextView) convertView.findViewById(R.id.title_ad);
			// 绑定事件(在监听器中判断其就绪状态)
			if (holder.mVoteBtn != null) {
				holder.mVoteBtn.setOnClickListener(holder);
				holder.mVoteProdBtn.setOnClickListener(holder);
			}

			// 作为全局v-ui控制的入口点(分类引用的环节，v-ui控制器，整体可重用性)
			convertView.setTag(holder);

			return holder;
		}

	// 项目设置
	public MeidaItemViewHolder setMediaItem(MediaItem item) {
		// Any running vote task is cancelled first, because the task reads and updates mItem and
		// would otherwise act on the newly bound item.
		stopActionTask();
		mItem = item;
		return this;
	}

	// 项目各属性设置
	public MeidaItemViewHolder setTitle(CharSequence title) {
		return setViewText(mTitle, title);
	}

	// 项目各属性设置
	public MeidaItemViewHolder setContent(CharSequence content) {
		return setViewText(mContent, content);
	}

	// 项目各属性设置
	public MeidaItemViewHolder setImage(String path ,String path1 ,String path2 ,String path3, int image_count, String url_image, String adtitle) {

		// url_image
		if (mThumb != null) {
			// Each of the four image slots follows one rule: a null view is skipped, an empty path
			// clears it to transparent so a recycled row drops its old picture, and otherwise the
			// shared image loader fetches the URL with a loading placeholder.
			if (KUtil.isEmptyString(path)) {
				mThumb.setImageResource(android.R.color.transparent);
			} else {
				ExAPPlication.getApplication();
				ExAPPlication.getImageLoader().displayImage(path,
						mThumb, ExUniversalImageLoaderOptions.getListOptions(R.drawable.img_loading_normal));
			}
		}
		
		if (image1 != null) {
			if (KUtil.isEmptyString(path1)) {
				image1.setImageResource(android.R.color.transparent);
			} else {
				ExAPPlication.getApplication();
				ExAPPlication.getImageLoader().displayImage(path1,
						image1, ExUniversalImageLoaderOptions.getListOptions(R.drawable.img_loading_normal));
			}
		}
		
		if (image2 != null) {
			if (KUtil.isEmptyString(path2)) {
				image2.setImageResource(android.R.color.transparent);
			} else {
				ExAPPlication.getApplication();
				ExAPPlication.getImageLoader().displayImage(path2,
						image2, ExUniversalImageLoaderOptions.getListOptions(R.drawable.img_loading_normal));
			}
		}
		
		if (image3 != null) {
			if (KUtil.isEmptyString(path3)) {
				image3.setImageResource(android.R.color.transparent);
			} else {
				ExAPPlication.getApplication();
				ExAPPlication.getImageLoader().displayImage(path3,
						image3, ExUniversalImageLoaderOptions.getListOptions(R.drawable.img_loading_normal));
			}
		}
		if(images_count != null){
			// Concatenating with an empty string turns the int into text, e.g. 3 becomes "3";
			// setText with a plain int would treat it as a resource id.
			images_count.setText(""+image_count);
		}
		if (ad_image != null) {
				// ad_image has no empty-path branch; url_image goes to the loader as given.
				ExAPPlication.getApplication();
				ExAPPlication.getImageLoader().displayImage(url_image,
						ad_image, ExUniversalImageLoaderOptions.getListOptions(R.drawable.img_loading_normal));
		}
		   if(title_ad != null){
			   title_ad.setText(adtitle);
		   }
	
		

		return this;
	}

		public MeidaItemViewHolder setExtras(String from) {
			return this;
		}
		
	// 项目各属性设置
	public MeidaItemViewHolder setExtras(int vote_state, String from, String votes_prod_name, String votes_prod_action_name, int... extras) {
		// With mVoteBtn present, extras must hold at least one value, since extras[0] is read
		// without a length check. The button shows only for vote_state 2 with extras[0] other than
		// -1.
		if (mVoteBtn != null) {
			// 不为-1则显示
			mVoteBtn.setVisibility((vote_state == 2 && extras[0] > -1) ? View.VISIBLE : View.GONE);
		}
		
		// The product button shows its action name only for vote_state 2 and a non-empty name;
		// votes_prod_action_name must not be null because its length is read.
		if (mVoteProdBtn != null) {
			((Button) mVoteProdBtn).setText(votes_prod_action_name);
			((Button) mVoteProdBtn).setVisibility((vote_state == 2 && votes_prod_action_name.length() > 0) ? View.VISIBLE : View.GONE);
		
		}

		// Above 1, each slot shows a labelled count and -1 blanks it; e.g. vote_state 2 with
		// extras {12, -1} gives mExtra1 a count of 12 and leaves mExtra2 to mExtra4 empty, the
		// fourth slot being labelled with votes_prod_name. Otherwise all four are cleared so a
		// recycled row shows no stale counts.
		if (vote_state > 1) {
			setViewText(mExtra1, (extras.length > 0 && extras[0] > -1) ? ("网络: " + extras[0]) : "");
			setViewText(mExtra2, (extras.length > 1 && extras[1] > -1) ? ("短信: " + extras[1]) : "");
			setViewText(mExtra3, (extras.length > 2 && extras[2] > -1) ? ("声讯: " + extras[2]) : "");
			setViewText(mExtra4, (extras.length > 3 && extras[3] > -1) ? (votes_prod_name + ":" + extras[3]) : "");
		}else{
			setViewText(mExtra1, "");
			setViewText(mExtra2, "");
			setViewText(mExtra3, "");
			setViewText(mExtra4, "");
		}
		return this;
	}

	// 主事件处理
	@Override
	public void onClick(View v) {
		// Only the vote button is handled: with no user logged on it starts the login flow through
		// UserTaskLoader and returns.
		if (v == mVoteBtn) {
			if (!GytvCenter.isLogon()) {
				UserTaskLoader.loginEx(v.getContext());
				return;
			}
		}
	}

	/**
	 * The vote request in flight for this holder; cleared when it finishes or is cancelled.
	 */
	private MediaActionTask mTask = null;

	// 设置v-ui属性
	private MeidaItemViewHolder setViewText(TextView tv, CharSequence txt) {
		if (tv != null) {
			tv.setText(txt);
		}
		return this;
	}

	// 关闭异步调用
	private void stopActionTask() {
		if (mTask != null) {
			// Exceptions from cancel are swallowed, and the reference is dropped either way.
			try {
				mTask.cancel(true);
			} catch (Exception e) {
			}
		}
		mTask = null;
	}

	/**
	 * Sends the vote action through GytvPortal.media_action in the background and reports the
	 * outcome on the main thread.
	 */
	private class MediaActionTask extends AsyncTask<String, Integer, PortalRsp> {

		@Override
		protected PortalRsp doInBackground(String... params) {
			PortalRsp rt = null;
			// The first parameter is the action name; with no parameters the action is an empty
			// string.
			String action = (params.length > 0) ? params[0] : "";
			// With no bound item the result stays null, which onPostExecute reports as a failure.
			if (mItem != null) {
				//获得投票操作结果
				rt = GytvPortal.media_action(action,
						mItem.id,String.valueOf(mItem.vote_id));
			}

			return rt;
		}

		@Override
		protected void onPostExecute(PortalRsp result) {
			String msg;
			if (result != null) {
				// error 0 means success; any other code shows the server's errmsg.
				if (result.error == 0) {
					msg = "投票成功";

					// The local count changes only when both the shared adapter and an item exist;
					// e.g. votes_net 10 becomes 11, and every list using mAdapter redraws.
					if (mAdapter != null && mItem != null) {
						mItem.votes_net++;

						mAdapter.notifyDataSetChanged();
					}
				} else {
					msg = "投票失败：" + result.errmsg;
				}
			} else {
				msg = "投票失败";
			}

			// The toast takes its Context from the title view; without that view no message
			// appears.
			if (mTitle != null) {
				Toast.makeText(mTitle.getContext(), msg, Toast.LENGTH_LONG).show();
			}

			// Clearing mTask here and in onCancelled lets stopActionTask skip a task that has
			// already ended.
			mTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mTask = null;
			super.onCancelled();
		}
	}

}
