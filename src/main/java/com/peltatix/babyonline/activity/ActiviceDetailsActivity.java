/*
 * Shows one kindergarten activity. onCreate inflates the layout and calls initActionbar, which
 * reads act_id and then calls initView, so act_id is set before the review button or the request
 * uses it. initView fills the title and picture straight from the launching intent's extras, then
 * refresh posts act_id and the user id to Action/activity_detail with code 10001. The handler's
 * case 10001 passes the reply to updatePage, which overwrites the title and fills the time and
 * text from the reply's info object.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Activice;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

/**
 * One kindergarten activity (act_id, title and imageUrl extras): its picture, time and text, and
 * the way to its review (WonderfulReviewActivity).
 */
public class ActiviceDetailsActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView imageView;
    private TextView title;
    private TextView time;
    private TextView content_text;
    private AppCompatButton btn_review;
    /**
     * Read from the extras in initActionbar; sent both in the detail request and in the extra
     * handed to WonderfulReviewActivity.
     */
    String act_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_activice_details, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        setTitle(getString(R.string.title_activity_activice_details));
        act_id = getIntent().getStringExtra("act_id");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        imageView = (ImageView) findViewById(R.id.imageView);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        content_text = (TextView) findViewById(R.id.content_text);
        btn_review = (AppCompatButton) findViewById(R.id.btn_review);
        // Shown before any reply arrives; updatePage replaces it with the server's title when the
        // reply carries info.
        title.setText(getIntent().getStringExtra("title"));
        Glide.with(mContext).load("http://server.example/baby/" + getIntent().getStringExtra("imageUrl")).into(imageView);
        // The review screen receives the same act_id and its own title as extras.
        btn_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WonderfulReviewActivity.class);
                intent.putExtra("act_id", act_id);
                intent.putExtra("title", getString(R.string.title_activity_wonderful_review));
                startActivity(intent);
            }
        });
        refresh();
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("act_id", act_id);
        params.put("user_id", Util.UserInfo.user_id);
        Post("http://server.example/baby/index.php/Index/Action/activity_detail", params, handler, 10001);
    }

    private void updatePage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        // Without an info object the page keeps the title from the extra and leaves time and text
        // as the layout has them.
        if (rootObject.get("info") == null) {
            return;
        }
        Activice activice = JSON.parseObject(rootObject.getString("info"), Activice.class);
        title.setText(activice.getTitle());
        time.setText(activice.getAct_time());
        content_text.setText(activice.getAct_content());
    }

    /**
     * Dispatches replies by msg.what, the code given to Post; only 10001 is read, and any other
     * code falls through with nothing done.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 10001:
                    updatePage(msg.obj.toString());
                    break;
            }
        }
    };
}
