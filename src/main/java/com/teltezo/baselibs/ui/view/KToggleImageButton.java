/*
 * Image button whose checked state is its selected state, so a selector using state_selected shows
 * the two looks. setChecked notifies the listener only on an actual change, and performClick
 * toggles before running the normal click handling.
 */
package com.teltezo.baselibs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * 可切换状态的图片按钮：选中状态即 selected 状态（图片用 state_selected 选择器）；
 * 点击时先切换状态，再执行点击监听
 */
public class KToggleImageButton extends ImageButton implements Checkable {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public KToggleImageButton(Context context) {
        super(context);
    }

    public KToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Calls with the current value are ignored, so the listener never fires without a change.
        // Calling setSelected directly changes isChecked without notifying the listener.
        if (isSelected() != checked) {
            setSelected(checked);
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean performClick() {
        // Because toggling happens before super.performClick, an OnClickListener already reads the
        // new checked state.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(KToggleImageButton buttonView, boolean isChecked);
    }
}
