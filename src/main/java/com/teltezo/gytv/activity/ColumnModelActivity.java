/*
 * Two-level column browser in a ViewFlipper whose title comes from the "name" extra, with
 * "item_id" handed to the second-level list. Picking a first-level item sets the shared query
 * subtype and the static MediaListViewHolder.column_id, retitles the screen and flips forward.
 * Both the back button and the back key use is_top to decide between flipping back and leaving the
 * screen.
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

public class ColumnModelActivity extends FragmentActivity implements View.OnClickListener {
	
	private MediaQuery     mQuery        = new MediaQuery();//查询对象

	protected ViewFlipper mFlipper;

	protected MediaListViewHolder mSubtypeHolder;

	private MediaListViewHolder mListHolder;
	
	private ImageView back;

	private TextView title;

	/**
	 * True while the first level is showing; on the second level, back flips to the first level
	 * instead of closing.
	 */
	private boolean is_top = false;
	
	private int item_id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frag_page_normal);
		is_top = true;
		back = (ImageView) findViewById(R.id.back_gy);
		title = (TextView) findViewById(R.id.title_gy);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; it is passed as the last argument to the
		// second-level holder's attach.
		item_id = intent.getIntExtra("item_id", 0);
		name = intent.getStringExtra("name");
		
		mFlipper = (ViewFlipper) findViewById(R.id.vf);
		title.setText(name);
		mSubtypeHolder = new MediaListViewHolder("栏目");
		mSubtypeHolder.attach((ListView) this.findViewById(R.id.media_topline_list_level1),
				1,
				new OnMediaListListener() {

					@Override
					public void onLoading(boolean switchState) {
					}
					@Override
					public boolean OnMediaItemClicked(MediaItem item) {
						is_top = false;
						mListHolder.type = "新闻";
						// Static field, so the value is shared by every MediaListViewHolder
						// instance.
						MediaListViewHolder.column_id = item.id;
						mQuery.subtype = item.id;
						title.setText(item.name);
						onFlippedNext();
						mFlipper.showNext();
						return true;
					}
				},
				null,
				this);
		
		mListHolder = new MediaListViewHolder("栏目");
		mListHolder.attach((ListView) this.findViewById(R.id.media_topline_list_level2), 0, new OnMediaListListener() {
			@Override
			public void onLoading(boolean switchState) {

			}
		}, null, this, false, "", item_id);
		
		mQuery.type = "cloudtv";
		// The first-level query starts with subtype 0; a click later replaces it.
		mQuery.subtype = 0;

		mSubtypeHolder.loadMediaData(mQuery, true);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_gy:
			if(is_top){
				onBackPressed();
			}else{
				mFlipper.showPrevious();
				is_top=true;
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) in both branches, and every other key goes to
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(is_top){
				onBackPressed();
			}else{
				mFlipper.showPrevious();
				is_top=true;
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	protected void onFlippedNext() {
		
		mSubtypeHolder.playTop(false);
		mListHolder.loadMediaData(mQuery, true);
	}

}
