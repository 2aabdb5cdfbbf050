/*
 * Shows a single comment with its author, time, like count and reply count, and lists its replies
 * in a pull-to-refresh list paged from the server. onCreate reads the comment and paging
 * parameters from the intent, then loads the first page through queryCommentList. Header pulls
 * reload from page 1 and replace the list, while footer pulls request the next page and append to
 * it. commentTemp holds the list size at the last next-page request, so a footer pull can tell
 * whether anything new arrived. Logged-in users can post a reply through a dialog, and checking
 * the like box submits a like for the comment.
 */
package com.teltezo.gytv.module;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KListPauseOnScrollListener;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.adapter.ExCommentAdapter;
import com.teltezo.gytv.bean.ExComment;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.ExCustomProgressDialog;
import com.teltezo.gytv.view.comment.commentUtil;
import com.teltezo.gytv.view.pullview.ExAbPullToRefreshView;
import com.teltezo.newmediabaselibs.module.model.UserBehaviorRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentModuleActivity extends BaseActivity implements ExAbPullToRefreshView.OnHeaderRefreshListener, ExAbPullToRefreshView.OnFooterLoadListener {
    /**
     * Intent extra keys: COMMENT carries the ExComment shown at the top, and COMMENTPARA carries
     * the ExCommentPara used for paging and the business type.
     */
    public static final String COMMENT = "comment";
    public static final String COMMENTPARA = "commentPara";
    private ListView mCommentsList;
    private ExCommentAdapter adapter;
    private List<ExComment> comments = new ArrayList<>();
    private ExAbPullToRefreshView mAbPullToRefreshView;
    private ExCustomProgressDialog progressDialog;
    private Dialog mCommentDialog;
    /**
     * Replaced in onCreate by the intent's parameters; callbacks read the field when they run, so
     * they see the replaced object.
     */
    private ExCommentPara commentPara = new ExCommentPara();
    /**
     * List size recorded when the last next-page request was sent; it is 0 after a refresh or a
     * failed load.
     */
    private int commentTemp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_layout_reply_comment);
        initToolBar();
        setMTitle("详情");
        // The comment extra is required: its fields fill the header views, and its id becomes the
        // business id for replies and for the reply list query.
        final ExComment comment = (ExComment) getIntent().getSerializableExtra(COMMENT);
        mCommentsList = (ListView) findViewById(R.id.tv_reply_comments_listview);
        TextView name = (TextView) findViewById(R.id.name);
        TextView time = (TextView) findViewById(R.id.time);
        TextView content = (TextView) findViewById(R.id.content);
        final TextView zanCount = (TextView) findViewById(R.id.tv_comment_zan_count);
        TextView commentCount = (TextView) findViewById(R.id.tv_comment_count);
        ImageView head = (ImageView) findViewById(R.id.head);

        // The dialog's callback receives its EditText. Blank or whitespace-only input only shows a
        // toast; otherwise the dialog is closed and the trimmed text is sent as a comment_commit
        // for this comment.
        mCommentDialog = commentUtil.getCommnetView(getActivity(), new KCallback.EmptyKCallback<EditText>() {
            @Override
            public void onSuccess(final EditText o) {
                final String commentStr = o.getText().toString().trim();
                if (!ExTools.isNotNull(commentStr)) {
                    ExTools.showToast(getActivity(), "内容不能为空");
                } else {
                    if (mCommentDialog != null && mCommentDialog.isShowing()) {
                        mCommentDialog.cancel();
                    }
                    // commentPara is read here at send time, after onCreate has replaced it with
                    // the intent's object, so the business type comes from the caller;
                    // progressDialog is likewise only touched inside these callbacks, after it is
                    // created further down.
                    NetworkClient.get().sendCommentCommit(ExConstant.MURL, getActivity(), new UserBehaviorRequestParameters("comment_commit", comment.getId(), commentPara.getBusi_type()).setComment(commentStr), new KCallback.EmptyKCallback<String>() {
                        @Override
                        public void onPreExecute() {
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(String r) {
                            // The input is cleared only on success, so a failed send keeps the
                            // text for another try.
                            o.setText("");
                            ExTools.showToast(getActivity(), "评论成功,需要审核");
                        }

                        @Override
                        public void onError(KSystemException e) {
                            ResponseUtils.onError(getActivity(), TAG, e);
                        }

                        @Override
                        public void onPostExecute() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
        TextView commentAction = (TextView) findViewById(R.id.tv_reply_comment_action);
        commentAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to login instead, and this handler does not
                // reopen the dialog afterwards.
                if (GytvCenter.isLogon()) {
                    mCommentDialog.show();
                } else {
                    UserLoginActivity.login(getActivity());
                }
            }
        });
        CheckBox zanCheck = (CheckBox) findViewById(R.id.tv_comment_zan_check);
        zanCheck.setChecked(comment.getZan());
        zanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking sends a like; unchecking sends nothing. The initial state is set
                // above, before this listener is attached, so it sends nothing.
                if (isChecked) {
                    ExCommentAdapter.likeCommit(getActivity(), buttonView, zanCount, comment, commentPara);
                }
            }
        });
        name.setText(comment.getName());
        time.setText(ExTools.formatTimeToString(comment.getTime()));
        zanCount.setText(comment.getZanConunt());
        commentCount.setText(comment.getCommentCount());
        content.setText(comment.getContent());
        KPicassoUtils.get().displayAvatarImage(comment.getHeadUrl(), head);

        mAbPullToRefreshView = (ExAbPullToRefreshView) findViewById(R.id.tv_reply_comment_pullToRefresh);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        progressDialog = ExCustomProgressDialog.createDialog(getActivity(), "评论提交中...");
        // The intent's parameters replace the default object created with the field, and the
        // business id is set to the comment's id so the list query is scoped to this comment.
        commentPara = (ExCommentPara) getIntent().getSerializableExtra(COMMENTPARA);
        commentPara.setBusi_id(comment.getId());
        // getPara returns the current field, so the adapter shares the same object that paging
        // mutates.
        adapter = new ExCommentAdapter(getActivity(), comments, new ExCommentAdapter.CommentAdapterListener() {

            @Override
            public ExCommentPara getPara() {
                return commentPara;
            }
        });
        mCommentsList.setAdapter(adapter);

        mCommentsList.setOnScrollListener(new KListPauseOnScrollListener(getActivity()));

        // The initial load appends (b = false) to the empty list and ends with onFooterLoadFinish
        // rather than a header finish.
        queryCommentList(commentPara, false);
    }


    @Override
    public void onFooterLoad(ExAbPullToRefreshView view) {
        // Equal sizes mean no rows arrived since the last next-page request, or nothing has loaded
        // at all, so the pull just ends. A size that is a multiple of page_size means the last
        // page came back full: with page_size 10 and 20 rows, commentTemp becomes 20 and
        // page_index becomes 20 / 10 + 1 = 3. With 15 rows the last page was partial, so no
        // request is made.
        if (commentTemp == comments.size()) {
            mAbPullToRefreshView.onFooterLoadFinish();
        } else {
            if (comments.size() % commentPara.getPage_size() == 0) {
                commentTemp = comments.size();
                commentPara.setPage_index(comments.size() / commentPara.getPage_size() + 1);
                queryCommentList(commentPara, false);
            } else {
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        }
    }


    @Override
    public void onHeaderRefresh(ExAbPullToRefreshView view) {
        // Resets paging to page 1 and commentTemp to 0; the true flag makes the callback clear the
        // list before adding the fresh page.
        commentPara.setPage_index(1);
        commentTemp = 0;
        queryCommentList(commentPara, true);
    }

    /**
     * b selects the mode: true clears comments before appending and finishes the header animation,
     * while false only appends and finishes the footer. The parameter shadows the field, but both
     * callers pass the field itself.
     */
    private void queryCommentList(final ExCommentPara commentPara, final boolean b) {
        ExWebUtil.getInstance().queryCommentList(getActivity(), commentPara, new KCallback.EmptyKCallback<List<ExComment>>() {
            @Override
            public void onSuccess(final List<ExComment> o) {
                if (b) {
                    comments.clear();
                }
                for (ExComment c : o) {
                    // Each loaded reply is marked level 2 before it joins the list.
                    c.setLevel(2);
                }
                comments.addAll(o);
                Log.i(TAG, o.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(KSystemException e) {
                // Resetting commentTemp on failure keeps the next footer pull from being stopped
                // by the equal-size check, as long as the list is not empty.
                commentTemp = 0;
                ResponseUtils.onError(getActivity(), TAG, e);
            }

            @Override
            public void onPostExecute() {
                // Ends whichever pull animation matches the mode the request was made in.
                if (b) {
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                } else {
                    mAbPullToRefreshView.onFooterLoadFinish();
                }
            }
        });
    }

}
