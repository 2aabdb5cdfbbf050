// Stand-in for AndroidTagView (co.lujun.androidtagview.TagView): one tag, a bordered TextView.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike AndroidTagView's own TagView, which extends View and paints its text and border itself,
 * this is a TextView, so getText and the TextView setters work on it.
 */
public class TagView extends TextView {

    private final Tag mTag;

    public TagView(Context context, Tag tag) {
        super(context);
        mTag = tag;
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (10 * density);
        int padV = (int) (5 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText(tag.getText());
        setTextColor(tag.getColor());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(15 * density);
        background.setStroke(Math.max(1, (int) density), tag.getColor());
        setBackground(background);
    }

    public Tag getTagData() {
        return mTag;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }
}
