/*
 * Shows the favourite play menus saved for one channel and lets the user open or delete them. The
 * channel arrives as the "channel" intent extra, and its id selects the rows loaded from
 * ExFavoritesDao into exPlayMenus. That same list is handed to ExFavoritePlayMenuAdapter, so list
 * positions and adapter rows line up. Edit mode is kept only in the visibility of deleteLayout.
 * editState keeps that layout, the right-hand label and the adapter's edit flag in step.
 */
package com.teltezo.gytv.activityex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExFavoritePlayMenuAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExFavoritesDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的收藏点击类
 * 
 */
public class ExFavoritePlayMenuActivity extends Activity implements View.OnClickListener{
	/**
	 * Owned here and shared with the adapter, so an index from onItemClick points into this list
	 * directly.
	 */
	private List<ExPlayMenu> exPlayMenus = new ArrayList<ExPlayMenu>();
	private ListView listview;
	private ExFavoritePlayMenuAdapter adapter;
	private ExFavoritesDao exFavoritesDao;

	private RelativeLayout backLayout;
	private TextView titile;
	private TextView rightTV;
	private LinearLayout deleteLayout;
	private Button selecteAallBtn;
	private Button deleteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_layout_my_favorites_playmenu);
		exFavoritesDao = new ExFavoritesDao(this);
		initView();
	}

	private void initView() {
		// The caller must supply a "channel" extra, since getName and getId are called on it
		// without a null check.
		ExChannel channel = (ExChannel) getIntent().getSerializableExtra("channel");

		deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
		// The screen opens outside edit mode, and onClick later reads this visibility as the edit
		// flag.
		deleteLayout.setVisibility(View.GONE);

		titile = (TextView) findViewById(R.id.titile);
		titile.setText(channel.getName());
		rightTV = (TextView) findViewById(R.id.rightTV);
		rightTV.setText("编辑");
		rightTV.setOnClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);

		selecteAallBtn = (Button) findViewById(R.id.selecteAallBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		selecteAallBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.favoriteList);
		exPlayMenus.addAll(exFavoritesDao.getExPlayMenus(channel.getId()));
		adapter = new ExFavoritePlayMenuAdapter(this, exPlayMenus);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only "radio" and "tv" types open a player, and both get the whole ExPlayMenu
				// under the "exPlayMenu" key.
				ExPlayMenu exPlayMenu = exPlayMenus.get(position);
				String type = exPlayMenu.getType();

				if ("radio".equals(type)) {
					Intent intent = new Intent(ExFavoritePlayMenuActivity.this,
							ExRadioMainActvity.class);
					intent.putExtra("exPlayMenu", exPlayMenu);
					startActivity(intent);
				} else if ("tv".equals(type)) {
					Intent intent = new Intent(ExFavoritePlayMenuActivity.this,
							ExVideoDetailActivity.class);
					intent.putExtra("exPlayMenu", exPlayMenu);
					startActivity(intent);
				}
				// Runs for every tap, including types that match neither branch, so this screen
				// always closes after an item is chosen.
				finish();

			}
		});
	}



	/**
	 * Moves the layout, the label and the adapter into one state together, then redraws the list
	 * so rows show or hide their edit controls.
	 */
	private void editState(boolean isEdit) {
		if (isEdit) {
			deleteLayout.setVisibility(View.VISIBLE);
			rightTV.setText("取消");
		} else {
			deleteLayout.setVisibility(View.GONE);
			rightTV.setText("编辑");
		}
		adapter.setEdit(isEdit);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selecteAallBtn:
			adapter.selecteAall();
			break;
		case R.id.deleteBtn:
			// After the adapter's deleteDate call, edit mode is left, which hides the delete bar
			// and resets the label.
			adapter.deleteDate();
			// 点击删除后，取消编辑状态
			editState(false);
			break;
		case R.id.backLayout:
			finish();
			break;
		case R.id.rightTV:
			// With no separate boolean, a visible delete bar means "in edit mode", so each tap
			// flips between the two states.
			if (deleteLayout.getVisibility() == View.VISIBLE) {
				// 取消编辑状态
				editState(false);
			} else {
				// 开启编辑状态
				editState(true);
			}
			break;
		default:
			break;
		}
	}
}
