/*
 * Defers a fragment's real layout until the fragment first becomes visible to the user. Until then
 * an empty full-size FrameLayout is the content view, and later setContentView calls route into
 * it. The isInit flag marks that onCreateViewLazy has run; onDestroyView clears it, so a recreated
 * view goes through lazy creation again. The visibility hint, onStart and onStop all lead to
 * startLazy and stopLazy, whose isStart flag keeps onFragmentStartLazy and onFragmentStopLazy
 * strictly alternating.
 */
package com.teltezo.baselibs.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 懒加载 Fragment：第一次对用户可见时才调用 onCreateViewLazy 创建布局；
 * 在此之前内容是一个空的 FrameLayout，之后 setContentView 的布局放入其中。
 * 可见且已创建时 onFragmentStartLazy，不可见或 onStop 时 onFragmentStopLazy，两者成对调用。
 */
public class KLazyFragment extends KBaseFragment {

    /**
     * True once onCreateViewLazy has run for the current view; every lazy callback is gated on it.
     */
    private boolean isInit = false;
    private boolean isStart = false;
    /**
     * Kept so that a creation delayed until setUserVisibleHint still receives the state that was
     * passed to onCreateView.
     */
    private Bundle savedInstanceState;
    private FrameLayout mLazyLayout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // 直接加入（不在ViewPager中）的Fragment默认可见，立即创建
        if (getUserVisibleHint() && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            // Placeholder that later receives the real layout through the two setContentView
            // overrides below.
            mLazyLayout = new FrameLayout(getActivity());
            mLazyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(mLazyLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The content-view check skips hints that arrive before onCreateView, which then reads the
        // hint itself. onResumeLazy is called here because the fragment's onResume already ran
        // while it was hidden, and it skipped the lazy resume then.
        if (isVisibleToUser && !isInit && getContentView() != null) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();
        }
        if (isInit && getContentView() != null) {
            if (isVisibleToUser) {
                startLazy();
            } else {
                stopLazy();
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // While the placeholder is the content view, the layout is inflated against it with attach
        // false so its root layout params apply. It is then added through setContentView(View).
        if (mLazyLayout != null && getContentView() == mLazyLayout) {
            View view = getInflater() != null
                    ? getInflater().inflate(layoutResID, mLazyLayout, false)
                    : View.inflate(getActivity(), layoutResID, null);
            setContentView(view);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (mLazyLayout != null && getContentView() == mLazyLayout) {
            // removeAllViews makes a repeated call replace the lazy content instead of stacking a
            // second layout on top.
            mLazyLayout.removeAllViews();
            mLazyLayout.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    private void startLazy() {
        if (!isStart) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    private void stopLazy() {
        if (isStart) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the host restarts, the start callback runs again only if the page is currently
        // visible.
        if (isInit && getUserVisibleHint()) {
            startLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit) {
            stopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit && getUserVisibleHint()) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit && getUserVisibleHint()) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        // Stop is sent before onDestroyViewLazy so a started fragment always sees a matching stop.
        // Resetting isInit and dropping the placeholder makes the next onCreateView start over.
        if (isInit) {
            stopLazy();
            onDestroyViewLazy();
        }
        isInit = false;
        mLazyLayout = null;
        super.onDestroyView();
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 第一次可见时创建布局
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
