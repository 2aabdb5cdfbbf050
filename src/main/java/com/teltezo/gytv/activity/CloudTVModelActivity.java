/*
 * Two-level browser for "cloudtv" media shown in a ViewFlipper. The first list loads subtypes at
 * start. Clicking one stores its ID in the shared mQuery, loads the second list with that query
 * and flips to it.
 */
package com.teltezo.gytv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.MediaListViewHolder;
import com.teltezo.gytv.control.OnMediaListListener;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;

public class CloudTVModelActivity extends KBaseActivity implements View.OnClickListener {
	
	private MediaQuery     mQuery        = new MediaQuery();//查询对象

	protected ViewFlipper mFlipper;

	protected MediaListViewHolder mSubtypeHolder;
	private MediaListViewHolder mListHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frag_page_normal);
		mFlipper = (ViewFlipper) findViewById(R.id.vf);
		
		mSubtypeHolder = new MediaListViewHolder("云电视");
		mSubtypeHolder.setCaptainGroup(true);
		mSubtypeHolder.attach((ListView) this.findViewById(R.id.media_topline_list_level1),
				1,
				new OnMediaListListener() {

					@Override
					public void onLoading(boolean switchState) {
					}
					@Override
					public boolean OnMediaItemClicked(MediaItem item) {
						// The subtype must be set before onFlippedNext so that the second list's
						// query uses the clicked item.
						mQuery.subtype = item.id;
						onFlippedNext();
						mFlipper.showNext();
						return true;
					}
				},
				null,
				this);
		
		mListHolder = new MediaListViewHolder("云电视");
		mListHolder.attach((ListView) this.findViewById(R.id.media_topline_list_level2), 0, new OnMediaListListener() {

			@Override
			public void onLoading(boolean switchState) {

			}
		}, null, this);
		
		mQuery.type = "cloudtv";

		mSubtypeHolder.loadMediaData(mQuery, true);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_gy:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Calls playTop(false) on the first-level list, then loads the second-level list using the
	 * current mQuery.
	 */
	protected void onFlippedNext() {
		
		mSubtypeHolder.playTop(false);
		mListHolder.loadMediaData(mQuery, true);
	}



}
