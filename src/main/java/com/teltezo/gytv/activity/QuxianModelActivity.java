/*
 * Two-level browser of districts built on a ViewFlipper. The first list loads district entries
 * with type "cloudtv" and subtype 0, and tapping one flips to a second list of that district's
 * media. is_top records which level is shown: back at the first level leaves the activity, and at
 * the second level it flips back. mQuery is shared, so the tapped district's id becomes the
 * subtype for the second list's query.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.teltezo.gytv.R;
import com.teltezo.gytv.control.MediaListViewHolder;
import com.teltezo.gytv.control.OnMediaListListener;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;

public class QuxianModelActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	protected ViewFlipper mFlipper;
	private int item_id;
	private String name;
	private MediaListViewHolder mListHolder;
	protected MediaListViewHolder mSubtypeHolder;
	// 查询当前媒体径端
	private MediaQuery mQuery = new MediaQuery();
	/**
	 * True while the first-level list is shown; set false on a district tap and true again on
	 * flipping back.
	 */
	private boolean is_top = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_page_normal);
		back = (ImageView) findViewById(R.id.back_gy);
		title = (TextView) findViewById(R.id.title_gy);
		back.setOnClickListener(this);

		// 栏目为区县,所以默认为TOP
		is_top = true;
		Intent intent = getIntent();
		item_id = intent.getIntExtra("column_id", 0);
		name = intent.getStringExtra("name");
		mFlipper = (ViewFlipper) findViewById(R.id.vf);
		title.setText(name);

		mSubtypeHolder = new MediaListViewHolder("区县");
		mSubtypeHolder.attach(
				(ListView) findViewById(R.id.media_topline_list_level1),
				1, new OnMediaListListener() {

					@Override
					public void onLoading(boolean isLoading) {
					}

					// Returns true after handling the tap; subtype and column_id must be set
					// before onFlippedNext, which runs the query for the second list.
					public boolean OnMediaItemClicked(MediaItem item) {
						// 执行翻一下
						is_top = false;
						mListHolder.type = "新闻";
						mListHolder.column_id = item.id;

						// 设置查询的区，然后执行查询
						mQuery.subtype = item.id;
						title.setText(item.name);
						// The query starts before the flip, so the second page is already loading
						// when it appears.
						onFlippedNext();
						mFlipper.showNext();
						return true;
					}
				}, null, this);

		mListHolder = new MediaListViewHolder("区县");
		mListHolder.attach(
				(ListView) findViewById(R.id.media_topline_list_level2), 0,
				new OnMediaListListener() {

					@Override
					public void onLoading(boolean isLoading) {
					}

				}, null, this, false, "", item_id);
		mQuery.type = "cloudtv";
		mQuery.subtype = 0;
		// Only the first level loads at start; the second list waits for a district tap.
		mSubtypeHolder.loadMediaData(mQuery, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key is consumed here (ret stays true), so at the second level it flips back
		// instead of closing; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_top) {
				onBackPressed();
			} else {
				mFlipper.showPrevious();
				is_top = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gy:
			if (is_top) {
				onBackPressed();
			} else {
				mFlipper.showPrevious();
				is_top = true;
			}
			break;
		}
	}

	protected void onFlippedNext() {
		// Calls playTop(false) on the first-level holder, then loads the second list with the
		// shared query.
		mSubtypeHolder.playTop(false);
		mListHolder.loadMediaData(mQuery, true);
	}

}
