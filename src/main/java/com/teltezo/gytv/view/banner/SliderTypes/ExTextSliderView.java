/*
 * A slide that inflates a layout holding an image and a caption, sets the caption from the
 * description, and lets the base class bind the click and load the image.
 */
package com.teltezo.gytv.view.banner.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.gytv.R;

/**
 * 带文字描述的轮播页
 */
public class ExTextSliderView extends ExBaseSliderView {

    public ExTextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated with no parent; the layout must contain both ids looked up below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ex_layout_slider_text, null);
        ImageView target = (ImageView) v.findViewById(R.id.ex_slider_image);
        TextView description = (TextView) v.findViewById(R.id.ex_slider_description);
        description.setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }
}
