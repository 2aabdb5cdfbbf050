/*
 * Error page that inflates its layout into itself and turns a tap on the error image into a
 * refresh callback. A caller registers a listener through registerOnRefreshClick, and the click
 * handler calls whichever listener is set at tap time.
 */
package com.teltezo.gytv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltezo.gytv.R;

/**
 * 点击图片刷新的错误页布局
 */
public class ExErrorPage extends LinearLayout {

	private Context context;
	onRefreshClick listener;

	public ExErrorPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.ex_main_error_page, this,
				true);
		ImageView img = (ImageView) view
				.findViewById(R.id.img_error_page);

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.setOnRefreshClick();
			}
		});

	}

	/**
	 * This constructor inflates nothing, so the error image and its click handler exist only when
	 * the view is built with attributes.
	 */
	public ExErrorPage(Context context) {
		super(context);
	}

	public interface onRefreshClick{
		public void setOnRefreshClick();
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void registerOnRefreshClick(onRefreshClick listener){
		this.listener = listener;
	}


}
