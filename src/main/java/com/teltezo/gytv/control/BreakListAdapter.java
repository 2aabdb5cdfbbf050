/*
 * Binds a list of break items to rows, each showing author, text, time, place, counts and an image
 * grid, with no item id shown twice. addItems fills mItems and the id-keyed mItemMap together, and
 * getView binds one item per row through a holder made once per inflated view. The holder is also
 * the row's click listener. Depending on the view clicked, it starts sharing or login, opens the
 * detail screen, or sends a like request and then updates the item's like state and count.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.BreakDetailActivity;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.adapter.ImagesGridAdapter;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.handle.ImagesGridHandle;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.MyGridView;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakListAdapter extends BaseAdapter {

	private final String TAG = BreakListAdapter.class.getSimpleName();

	/**
	 * mItems keeps display order and mItemMap indexes the same items by id, so the two must always
	 * change together, as clear and addItems do.
	 */
	private List<BreakItem> mItems;
	private SparseArray<BreakItem> mItemMap;
	private LayoutInflater mInflater;
	private Context mContext;
	private ExShareUtil exShareUtil = null;

	public BreakListAdapter(LayoutInflater inflater, Context ctx,ExShareUtil sharepack) {
		mInflater = inflater;
		mItemMap = new SparseArray<>();
		mItems = new ArrayList<>();
		mContext = ctx;
		exShareUtil = sharepack;
	}

	/**
	 * 清空当前的数据
	 */
	public void clear() {
		mItemMap.clear();
		mItems.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Appends only items whose id is not already in mItemMap, keeping their order, so the first
	 * item with a given id wins. Example: with ids 5 and 7 loaded, adding [7, 9, 9] appends a
	 * single item with id 9. The list is not redrawn until notifyDataSetChanged is called.
	 */
	public void addItems(List<BreakItem> items) {
		for (BreakItem item : items) {
			if (mItemMap.get(item.id) == null) {
				mItemMap.put(item.id, item);
				mItems.add(item);
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public BreakItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Children are looked up only when a new view is inflated, and the holder in the view's
		// tag carries those references into later binds of the recycled view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.break_list_item, parent, false);
			BreakItemViewHolder holder = new BreakItemViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.break_list_item_text);
			holder.time = (TextView) convertView.findViewById(R.id.break_list_item_time);
			holder.ding = (KToggleImageButton) convertView.findViewById(R.id.break_list_item_ding);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.share_count = (TextView) convertView.findViewById(R.id.share_count);
			holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
			holder.gridView = (MyGridView)convertView.findViewById(R.id.multi_photo_grid);
			holder.share_ex = (LinearLayout)convertView.findViewById(R.id.share_ex);
			holder.comment_ex = (LinearLayout)convertView.findViewById(R.id.comment_ex);
			holder.ding_ex = (LinearLayout)convertView.findViewById(R.id.ding_ex);
			holder.break_list_item = (LinearLayout)convertView.findViewById(R.id.break_list_item);
			holder.location_icon = (ImageView)convertView.findViewById(R.id.location_icon);
			// The holder itself handles clicks on the like button, the three action areas and the
			// whole row, telling them apart by view id in onClick.
			holder.ding.setOnClickListener(holder);
			holder.share_ex.setOnClickListener(holder);
			holder.comment_ex.setOnClickListener(holder);
			holder.ding_ex.setOnClickListener(holder);
			holder.break_list_item.setOnClickListener(holder);
			convertView.setTag(holder);
		}
		final BreakItem item = mItems.get(position);
		final BreakItemViewHolder holder = (BreakItemViewHolder) convertView.getTag();

		// Rebinding data here makes clicks on a recycled row act on the current item, not on the
		// one the row showed before.
		holder.data = item;

		StringBuilder content = new StringBuilder();
		content.append(item.content);
		if(KUtil.isEmptyString(item.place)){
			holder.location_icon.setVisibility(View.GONE);
		}else{
			holder.location_icon.setVisibility(View.VISIBLE);
		}
		// The literal text "null" is shown as a blank name, the same as an empty one.
		if (!item.username.equals("null")&&!KUtil.isEmptyString(item.username))
			holder.username.setText( item.username);
		else
			holder.username.setText("");
		holder.content.setText(content.toString());
		holder.time.setText(ExTools.formatTimeToString(item.time));
		if(item.liked==1)
			holder.ding.setSelected(true);
		else
			holder.ding.setSelected(false);
		holder.time.setTextColor(Color.parseColor("#aaaaaa"));
		holder.place.setText(item.place);
		holder.comment_count.setText(""+item.comment_count);
		holder.share_count.setText(""+item.share_count);
		holder.like_count.setText(""+item.like_count);
		KPicassoUtils.get().displayAvatarImage(item.headimg, holder.avatar);
		// A new image adapter is made on each bind, so the grid shows this item's images_item and
		// not a recycled row's.
		ImagesGridAdapter adapter = new ImagesGridAdapter(mContext,item.images_item);
		holder.gridView.setAdapter(adapter);
		holder.gridView.setHaveScrollbar(false);
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long l) {
				// arg2 is the tapped cell's position, used both to pick the image and as the start
				// index passed with the whole image list.
				Images images = item.images_item.get(arg2);
				ImagesGridHandle.viewGridInfo(mContext,images.media_url,images.media_type,arg2,item.images_item);
			}
		});
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	private class BreakItemViewHolder implements View.OnClickListener{
		
		public BreakItem data;
		public TextView content;
		public TextView time;
		public KToggleImageButton ding;
		public TextView username;
		public ImageView avatar;
		public TextView place;
		public TextView share_count;
		public TextView comment_count;
		public TextView like_count;
		public MyGridView gridView;
		public LinearLayout share_ex;
		public LinearLayout comment_ex;
		public LinearLayout ding_ex;
		public LinearLayout break_list_item;
		public ImageView location_icon;

		public BreakItemViewHolder() {

		}

		@Override
		public void onClick(View view) {
			// Sharing needs a logged-in user; without one a toast is shown and the login screen is
			// started.
			if(view.getId()==R.id.share_ex){
                if(GytvCenter.isLogon()) {
                    exShareUtil.ShareShow();
                    exShareUtil.setSharePragam("breaknews", data.id + "");
                }else{
                    Toast.makeText(mContext,"请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext,UserLoginActivity.class);
					mContext.startActivity(intent);
                }
			}else if(view.getId()==R.id.comment_ex||view.getId()==R.id.break_list_item){
                Intent intent = new Intent(mContext, BreakDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item",data);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
			}else if(view.getId()==R.id.ding_ex){
				// The wider like area forwards to the like button, so both routes end in the
				// break_list_item_ding branch below.
				ding.performClick();
			}else if(view.getId()==R.id.break_list_item_ding){
				// The button's selected state at click time is the requested like state. The item
				// is captured so the callback changes the item that was tapped even if the row is
				// rebound before the reply arrives.
				final boolean isChecked = ding.isSelected();
				final BreakItem item = data;
				ExWebUtil.getInstance().like(mContext, item.id, "breaknews", isChecked, new KCallback.EmptyKCallback<String>() {
					@Override
					public void onSuccess(String s) {
						// On success the count moves by one: liking at 4 gives 5, unliking at 4
						// gives 3, and unliking at 0 stays 0.
						int zan = item.like_count;
						item.liked =isChecked?1:0;
						if (isChecked) {
							item.like_count=++zan;
						} else if (zan > 0) {
							item.like_count=--zan;
						}
						// The count text is updated only if this row still shows the same item, so
						// a recycled row now showing another item is left alone.
						if (data == item) {
							like_count.setText(String.valueOf(item.like_count));
						}
						ExTools.showToast(mContext, isChecked?"点赞成功":"清除点赞成功");
					}
					@Override
					public void onError(KSystemException e) {
						// On failure the button is shown unselected whatever was requested, and
						// the item's liked and like_count stay unchanged.
						ding.setSelected(false);

						if (e != null) {
							ResponseUtils.onError(mContext,TAG, e);
						}

					}
				});
			}
		}
	}

}
