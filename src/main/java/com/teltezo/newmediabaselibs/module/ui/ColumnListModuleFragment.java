/*
 * Lazily built fragment that shows a column's child list. newInstance stores the column in its
 * arguments. When the lazy view is created, the fragment inflates the column-list layout and hands
 * it to a ColumnListModuleFragmentDelegate, which reads the arguments and loads the data.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.baselibs.ui.KLazyFragment;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.Column;

/**
 * 栏目列表
 *
 */
public class ColumnListModuleFragment extends KLazyFragment {

	// 代理模式
	private ColumnListModuleFragmentDelegate mColumnListModuleFragmentDelegate;

	public static Fragment newInstance(Context context, Column column) {
		ColumnListModuleFragment Fragment = new ColumnListModuleFragment();
		// getBundle stores the column under the key the delegate reads back in onCreateView.
		Fragment.setArguments(ColumnListModuleFragmentDelegate.getBundle(column));
		return Fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mColumnListModuleFragmentDelegate = new ColumnListModuleFragmentDelegate();
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		setContentView(R.layout.teltezo_mm_layout_column_list);
		// A new delegate is created each time the lazy view is built, so its list and query state
		// start fresh for that view.
		mColumnListModuleFragmentDelegate = new ColumnListModuleFragmentDelegate();
		mColumnListModuleFragmentDelegate.onCreateView(savedInstanceState, this, getContentView());
	}
}
