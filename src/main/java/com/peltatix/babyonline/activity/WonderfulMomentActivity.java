package com.peltatix.babyonline.activity;

import com.peltatix.babyonline.fragment.WonderfulMomentPanel;

/**
 * Wonderful moments in two pages switched by tabs: pictures (type 1) and videos (type 2).
 */
public class WonderfulMomentActivity extends WonderfulPagesActivity<WonderfulMomentPanel> {

    @Override
    protected WonderfulMomentPanel page(int type) {
        // Page index 0 gets type 1 (pictures) and index 1 gets type 2 (videos).
        return WonderfulMomentPanel.getInstance(type);
    }
}
