/*
 * Shows the full column list in a lazily built fragment without the slide carousel. The delegate
 * is created in onCreate with slides turned off and builds the list once the lazy view exists. The
 * column is passed through arguments built by the delegate.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.ui.ColumnListModuleFragmentDelegate;

/**
 * 全部栏目列表ListModuleFragment，不显示轮播
 *
 */
public class ColumnOnlyListModuleFragment extends LazyFragment {

  ColumnListModuleFragmentDelegate mColumnListModuleFragmentDelegate;

  public static Fragment newInstance(Context context, Column column) {
    return newInstance(new ColumnOnlyListModuleFragment(), ColumnListModuleFragmentDelegate.getBundle(column));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mColumnListModuleFragmentDelegate = new ColumnListModuleFragmentDelegate();
    // Must be set before onCreateView, when the delegate builds its views.
    mColumnListModuleFragmentDelegate.setOpenLanternSlides(false);
  }

  @Override
  protected void onCreateViewLazy(Bundle savedInstanceState) {
    super.onCreateViewLazy(savedInstanceState);
    setContentView(R.layout.teltezo_mm_layout_column_list);
    mColumnListModuleFragmentDelegate.onCreateView(savedInstanceState, this, getContentView());
    // The white background is set after onCreateView because the recycler view exists only from
    // then on.
    mColumnListModuleFragmentDelegate.getListHelper().getRecyclerView().setBackgroundResource(R.color.teltezo_white);
  }


}
