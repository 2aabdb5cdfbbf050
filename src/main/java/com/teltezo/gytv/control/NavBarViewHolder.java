/*
 * Builds a row of text buttons inside a horizontal bar, tracks which one is selected, and reports
 * clicks to a listener by index. attach must run first. It finds the host container: the view
 * itself if it is a HorizontalScrollView, otherwise its navigation_bar child. The container's
 * first child then receives the buttons. setItemTexts inflates one item per text. Each button's
 * position in mNavBtns is the id used by setSelection, getSelection and the listener. detach
 * clears the listener, inflater, host and buttons.
 */
package com.teltezo.gytv.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.teltezo.gytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航条控制类
 */
public class NavBarViewHolder implements View.OnClickListener {
	/**
	 * Taken from the attached view's context in attach and cleared by detach, so setItemTexts
	 * needs attach to have run first.
	 */
	private LayoutInflater mInflater;

	/**
	 * Buttons are added to this first child of the scroll container rather than to the container
	 * itself.
	 */
	private ViewGroup mViewBar;
	/**
	 * Holds the TextView inside each inflated item, not the item root; list position equals tab
	 * id.
	 */
	public List<View> mNavBtns = new ArrayList<View>();

	/**
	 * 连接导航栏UI
	 * 
	 * @param navbar
	 */
	public void attach(View navbar) {
		mInflater = LayoutInflater.from(navbar.getContext());
		ViewGroup rootView;
		if(navbar instanceof HorizontalScrollView){
			rootView = (ViewGroup) navbar;
		}else{
			rootView = (ViewGroup) navbar.findViewById(R.id.navigation_bar);
		}
		mViewBar = (ViewGroup) rootView.getChildAt(0);
	}

	/**
	 * 删除导航条UI的连接
	 */
	public void detach() {
		mListener = null;
		mInflater = null;
		mViewBar = null;
		mNavBtns.clear();
	}

	/**
	 * 设置导航条显示内容，通过字符串列表决定导航条按钮的个数和内容
	 * 
	 */
	public void setItemTexts(CharSequence[] texts) {
		// Clearing both the list and the container keeps indexes aligned with the new texts; an
		// empty array leaves the bar empty.
		mNavBtns.clear();
		mViewBar.removeAllViews();
		for (CharSequence text : texts) {
			View view = mInflater.inflate(R.layout.navbar_item, null);
			TextView navbtn = (TextView) view.findViewById(R.id.navigation_bar_item_text);
			navbtn.setText(text);

			// One listener serves every button, so onClick finds the index by comparing the
			// clicked view against mNavBtns.
			navbtn.setOnClickListener(this);
			mNavBtns.add(navbtn);
			mViewBar.addView(view);
			mViewBar.scrollTo(0, 0);
		}
	}

	/**
	 * 响应项目点击事件的回调接口定义类
	 */
	public interface OnNavItemClickListener {
		public void onNavItemClick(int itemid);
	}

	private OnNavItemClickListener mListener;

	/**
	 * 设置导航条项目点击事件回调接口
	 */
	public void setOnNavItemClickListener(OnNavItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 设置导航条选中哪个标签页
	 * 
	 * @param tabid
	 *            点击的标签页id，范围0-(按钮个数-1)
	 */
	public void setSelection(int tabid) {
		// Only the selected flag changes here, not the enabled state; an out-of-range tabid such
		// as -1 deselects every button.
		for (int id = 0; id < mNavBtns.size(); ++id) {
			mNavBtns.get(id).setSelected(id == tabid);
		}
	}

	/**
	 * 得到当前选中标签页编号，-1表示未选中
	 */
	public int getSelection() {
		// Selection lives only in the views' selected flags; the first selected index wins.
		for (int id = 0; id < mNavBtns.size(); ++id) {
			if (mNavBtns.get(id).isSelected()) {
				return id;
			}
		}

		return -1;
	}

	@Override
	public void onClick(View v) {
		// detect the button that is clicked
		int id = -1;
		// The clicked button is selected and disabled, and every other button is enabled and
		// deselected. For example, with three buttons, tapping the second gives id 1, and that tab
		// ignores further taps until another is chosen.
		for (int i = 0; i < mNavBtns.size(); ++i) {
			if (v == mNavBtns.get(i)) {
				id = i;
				mNavBtns.get(i).setSelected(true);
				mNavBtns.get(i).setEnabled(false);
			} else {
				mNavBtns.get(i).setEnabled(true);
				mNavBtns.get(i).setSelected(false);
			}
		}

		// notify listener
		if (mListener != null && -1 != id) {
			mListener.onNavItemClick(id);
		}
	}
}
