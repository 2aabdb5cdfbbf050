package com.peltatix.babyonline.activity;

import com.peltatix.babyonline.fragment.WonderfulReviewPanel;

/**
 * Review of one kindergarten activity (act_id extra), in two pages switched by tabs: pictures
 * (type 1) and videos (type 2).
 */
public class WonderfulReviewActivity extends WonderfulPagesActivity<WonderfulReviewPanel> {

    @Override
    protected WonderfulReviewPanel page(int type) {
        // Both pages get the same act_id, read from the intent on each call.
        return WonderfulReviewPanel.getInstance(type, getIntent().getStringExtra("act_id"));
    }
}
