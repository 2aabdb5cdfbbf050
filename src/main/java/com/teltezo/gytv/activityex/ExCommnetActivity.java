/*
 * Comment screen for one business item. start() puts the item's id and type into the launching
 * Intent. onCreate reads them back into an ExCommentPara, gives it to a commentUtil built on the
 * layout's container, and adds the util's view to that same container.
 */
package com.teltezo.gytv.activityex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.module.BaseActivity;
import com.teltezo.gytv.view.comment.commentUtil;

public class ExCommnetActivity extends BaseActivity implements commentUtil.ExCommentInterce {
    /**
     * Launch through here so the "busi_id" and "busi_type" extra keys match the ones onCreate
     * reads.
     */
    public static void start(Context context, String busiId, String busiType) {
        Intent starter = new Intent(context, ExCommnetActivity.class);

        starter.putExtra("busi_id", busiId);
        starter.putExtra("busi_type", busiType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_commnet);

        initToolBar();
        setMTitle("评论");

        ViewGroup mVG_CommentContainer = (ViewGroup) findViewById(R.id.tv_comment_layout);
        Intent i = getIntent();
        commentUtil commentUtil = new commentUtil(this, mVG_CommentContainer);
        ExCommentPara paras = new ExCommentPara();
        paras.setBusi_id(i.getStringExtra("busi_id"));
        paras.setBusi_type(i.getStringExtra("busi_type"));

        commentUtil.setCommentPara(paras);
        mVG_CommentContainer.addView(commentUtil.getView());
    }

    @Override
    public void sendCommentSucces() {
    }

    @Override
    public void sendCommentFall() {
    }

    /**
     * Back presses reported by the comment view close this screen.
     */
    @Override
    public void BackOnclikListener() {
        finish();
    }
}
