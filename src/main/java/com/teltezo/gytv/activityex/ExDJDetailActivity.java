/*
 * Detail screen for one DJ entry. init reads the list passed under the "djlist" extra and shows
 * the first entry's image and stage name under a fixed "详情" title. action then makes the back
 * layout close the screen.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExDj;
import com.teltezo.gytv.util.ExUniversalImageLoaderOptions;

import java.util.ArrayList;

public class ExDJDetailActivity extends ExBaseActivity {
    // 上下文
    private Context context;
    //head
    private RelativeLayout relBack;//返回
    private TextView tvTitle;//名称


    private ImageView img_head;
    private TextView tvContent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_dj_detail);
        context = ExDJDetailActivity.this;
        // init must run before action, because action attaches its listener to relBack, which init
        // looks up.
        init();
        action();
    }

    /**
     * 活动处理
     **/
    private void action() {
        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    /**
     * 初始化头部控件
     */
    private void init() {

        // The caller must put a non-empty ArrayList of ExDj under "djlist". Only element 0 is
        // shown, and an empty or absent list fails at the get(0) calls below.
        @SuppressWarnings("unchecked")
        ArrayList<ExDj> DJList = (ArrayList<ExDj>) getIntent().getSerializableExtra("djlist");
        relBack = (RelativeLayout) findViewById(R.id.backLayout);
        tvTitle = (TextView) findViewById(R.id.titile);
        tvTitle.setText("详情");
        img_head = (ImageView) findViewById(R.id.img_head);
        ExAPPlication.getApplication();
        // The image loads through the application's shared image loader, using the options
        // getRoundedOptions builds from the ic_launcher drawable.
        ExAPPlication.getImageLoader().displayImage(DJList.get(0).getImage(), img_head, ExUniversalImageLoaderOptions.getRoundedOptions(R.drawable.ic_launcher));
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(DJList.get(0).getStage_name());
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    String str = (String) msg.obj;
                    if (str != null && str.equals("")) {


                    }

                    break;
                default:
                    break;
            }
        }
    };
}
