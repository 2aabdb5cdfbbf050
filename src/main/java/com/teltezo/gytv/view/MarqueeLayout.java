/*
 * Horizontal marquee that moves each child from the right edge to past the left edge, one child
 * after another, and loops. Child TextViews get a fixed width equal to their text width during
 * measurement. initView builds the shared AnimatorSet once. update ends and discards that set,
 * then rebuilds it from the current children. start, end, pauseAnimation and resumeAnimation drive
 * the set through the stop flag, which decides whether the end listener restarts the loop.
 * updateStart posts rebuild-and-start to the view's message queue instead of running it inline.
 */
package com.teltezo.gytv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MarqueeLayout extends LinearLayout {
    private final String TAG = MarqueeLayout.class.getSimpleName();
    /**
     * Used only by measureTextViewWidth, which sets its text size and typeface from each TextView
     * before measuring.
     */
    private Paint mPaint;
    private AnimatorSet mAnimatorSet;
    /**
     * When true, the end listener does not restart the set. end and pauseAnimation set it; start
     * and resumeAnimation clear it.
     */
    private boolean stop;

    public MarqueeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MarqueeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public MarqueeLayout(Context context) {
        // The chained constructors reach init through the three-argument one; the four-argument
        // one calls init itself.
        this(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setGravity(Gravity.CENTER);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Setting the TextView's width before the parent measures it means the child is measured
        // at its text width plus 10 px.
        measureTextViewWidth(child);
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    public void prepareView() {
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            // Each child gets its own set with default durations: fade out, move x from its
            // current position to the layout's right edge, then fade back in.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator out = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            ObjectAnimator back = ObjectAnimator.ofFloat(view, "x", view.getX(), getMeasuredWidth());
            ObjectAnimator in = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            animatorSet.playSequentially(out, back, in);
            animatorSet.start();

        }
    }

    /**
     * Builds the scroll set if none exists; update clears the old set first, so a new child list
     * is picked up.
     */
    public void initView() {
        if (mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
            List<Animator> animators = new LinkedList<>();
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);
                Log.i(TAG, "ObjectAnimator  getMeasuredWidth:" + view.getMeasuredWidth());
                // Moves x from the layout width to -(child width + layout width). Example: layout
                // 1000 px, child 300 px goes from 1000 to -1300, which is 2300 px in 20 s. A wider
                // child covers more distance in the same time, so it moves faster.
                ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "x", getMeasuredWidth(),
                        -(view.getMeasuredWidth() + getMeasuredWidth()));
                translationX.setDuration(20000);
                animators.add(translationX);
            }

            mAnimatorSet.setStartDelay(10);
            // Sequential play means only one child moves at a time; the others keep their current
            // x until their turn.
            mAnimatorSet.playSequentially(animators);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Log.i(TAG, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Log.i(TAG, "onAnimationEnd");
                    // This is the loop. When the last child finishes, the whole set restarts
                    // unless stop was set first.
                    if (!stop) {
                        start();
                    }
                }
            });
        }
    }

    public void update() {
        // end sets stop before ending, so the old set's listener does not restart it. Nulling the
        // field lets initView build a new set from the current children.
        end();
        mAnimatorSet = null;
        prepareView();
        initView();
    }

    public void updateStart() {
        post(new Runnable() {
            @Override
            public void run() {
                update();
                start();
            }
        });
    }

    private void initTextViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureTextViewWidth(child);
        }
    }

    private void measureTextViewWidth(View child) {
        if (child instanceof TextView) {
            TextView textView = (TextView) child;

            mPaint.setTextSize(textView.getTextSize());
            mPaint.setTypeface(textView.getTypeface());
            float mTextWidth = mPaint.measureText(textView.getText().toString());

            final ViewGroup.LayoutParams lp = textView.getLayoutParams();
            // The 10 px margin is added to the measured text width; the cast truncates the
            // fraction first.
            lp.width = (int) mTextWidth + 10;
            textView.setLayoutParams(lp);
        }
    }

    /**
     * Builds a single-line clickable TextView but does not add it; pass it to addTextView.
     */
    public TextView getTextView(Context context, String text, View.OnClickListener listener) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setSingleLine();
        textView.setOnClickListener(listener);
        return textView;
    }

    public void addTextView(TextView textView) {
        addView(textView);
    }

    public void start() {
        if (mAnimatorSet != null) {
            stop = false;
            Log.i(TAG, "start");
            mAnimatorSet.start();
        }
    }

    public void end() {
        if (mAnimatorSet != null) {
            // Set before end(), because ending the set fires onAnimationEnd, which would otherwise
            // start the loop again.
            stop = true;
            Log.i(TAG, "end");
            mAnimatorSet.end();
            mAnimatorSet.cancel();
        }
    }

    /**
     * The child animator that was running at pause, and its play time in ms; resumeAnimation uses
     * both.
     */
    private ValueAnimator mCurAnimator;
    private long mCurAnimatorTime;

    public void pauseAnimation() {
        if (mAnimatorSet != null) {
            stop = true;
            List<Animator> animations = mAnimatorSet.getChildAnimations();
            for (Iterator<Animator> iter = animations.listIterator(); iter.hasNext(); ) {
                Animator anim = iter.next();
                // Only the first running child is recorded; the loop breaks there.
                if (anim.isRunning() && anim instanceof ValueAnimator) {//是否在执行此动画
                    ValueAnimator valueAnimator = (ValueAnimator) anim;
                    mCurAnimatorTime = valueAnimator.getCurrentPlayTime();
                    mCurAnimator = valueAnimator;
                    break;
                }
            }
            // end() then moves the children to their end values.
            mAnimatorSet.end();
        }
    }

    public void resumeAnimation() {
        if (mAnimatorSet != null) {
            stop = false;
            if (mCurAnimator != null) {
                mAnimatorSet.play(mCurAnimator);
            }
            mAnimatorSet.start();
            // After restarting, each running child is moved to the saved time. Example: paused at
            // 5000 ms of a 20000 ms scroll, it resumes a quarter of the way along its path.
            if (mCurAnimatorTime > 0) {
                List<Animator> animations = mAnimatorSet.getChildAnimations();
                for (Iterator<Animator> iter = animations.listIterator(); iter.hasNext(); ) {
                    Animator anim = iter.next();
                    if (anim.isRunning() && anim instanceof ValueAnimator) {//是否在执行此动画
                        ValueAnimator valueAnimator = (ValueAnimator) anim;
                        valueAnimator.setCurrentPlayTime(mCurAnimatorTime);
                    }
                }
            }
        }
    }

    public void release(){
        // Drops only the saved animator reference. The set and mCurAnimatorTime are kept, so a
        // later resume still seeks when the time is positive.
        mCurAnimator = null;
    }
}
