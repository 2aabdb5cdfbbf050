/*
 * Shows one break-news item handed over in the launching Intent as a serializable extra under
 * "item". Its avatar, user name, text, place, formatted time and image grid fill the layout. A
 * comment section from KCommentUtil is keyed to the item's id, the type "breaknews" and its
 * comment count. Tapping a grid cell passes that image's URL and type, plus the whole image list,
 * to ImagesGridHandle.viewGridInfo.
 */
package com.teltezo.gytv.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ImagesGridAdapter;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.handle.ImagesGridHandle;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.MyGridView;
import com.teltezo.gytv.view.comment.KCommentUtil;
import com.teltezo.gytv.view.comment.commentUtil;

public class BreakDetailActivity extends BaseActivity implements
		commentUtil.ExCommentInterce {

	private ImageView avatar;
	private TextView username;
	private TextView break_list_item_time;
	private TextView break_list_item_text;
	private ImageView location_icon;
	private TextView place;
	public MyGridView gridView;
	private View comment_input;
	private LinearLayout line_comment;
	/**
	 * The empty BreakItem is only a placeholder; onCreate replaces it with the Intent extra before
	 * any field is read.
	 */
	private BreakItem item = new BreakItem();
	private KCommentUtil commentUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.break_detail_item);
		initToolBar();
		setMTitle("爆料详情");
		location_icon = (ImageView) findViewById(R.id.location_icon);
		line_comment = (LinearLayout) findViewById(R.id.line_comment);
		comment_input = findViewById(R.id.comment_input_layout);
		item = (BreakItem) getIntent().getSerializableExtra("item");
		avatar = (ImageView) findViewById(R.id.avatar);
		username = (TextView) findViewById(R.id.username);
		break_list_item_time = (TextView) findViewById(R.id.break_list_item_time);
		break_list_item_text = (TextView) findViewById(R.id.break_list_item_text);
		place = (TextView) findViewById(R.id.place);
		gridView = (MyGridView) findViewById(R.id.multi_photo_grid);
		gridView.setHaveScrollbar(false);
		ImagesGridAdapter adapter = new ImagesGridAdapter(this, item.images_item);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes the same images_item list the adapter was built from, so the
				// tapped cell and the list entry match.
				Images images = item.images_item.get(position);
				ImagesGridHandle.viewGridInfo(getActivity(), images.media_url, images.media_type, item.images_item);
			}
		});
		if (item != null) {
			// The pin icon shows only when a place string is present, so it never appears beside
			// an empty place label.
			if (KUtil.isEmptyString(item.place)) {
				location_icon.setVisibility(View.GONE);
			} else {
				location_icon.setVisibility(View.VISIBLE); 
			}
			KPicassoUtils.get().displayAvatarImage(item.headimg, avatar);
			username.setText(item.username);
			break_list_item_text.setText(item.content);
			place.setText(item.place);
			break_list_item_time.setText(ExTools.formatTimeToString(item.time));
		}

		ExCommentPara commentPara = new ExCommentPara();
		// The numeric id becomes a string by concatenation with "", e.g. id 42 gives "42".
		commentPara.setBusi_id("" + item.id);
		commentPara.setBusi_type("breaknews");
		commentPara.setCount_total(item.comment_count);
		commentUtil = new KCommentUtil(this, comment_input,
				line_comment);
		commentUtil.setCommentPara(commentPara);
		// addView empties line_comment first, so it ends up holding only the comment view.
		addView(line_comment, commentUtil.getView());
		commentUtil.setHeight();
	}

	private void addView(ViewGroup content, View child) {
		content.removeAllViews();
		content.addView(child);
	}

	/**
	 * The comment callbacks are empty, so back, send-success and send-failure events from the
	 * comment widget trigger nothing here.
	 */
	@Override
	public void BackOnclikListener() {
	}

	@Override
	public void sendCommentSucces() {
	}

	@Override
	public void sendCommentFall() {
	}
}
