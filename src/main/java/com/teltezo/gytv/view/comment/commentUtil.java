/*
 * Builds a self-contained comment panel: it inflates the comment layout, shows a ListView whose
 * adapter reads the shared comments list, and opens a bottom input dialog for posting a comment.
 * Two paging paths fill that list. The Mugen attacher calls onLoadMore, which fetches through the
 * Query built in setCommentPara and appends on the callback. Header and footer refreshes run a
 * background task that parses JSON and posts the rows to handler, which changes the list only on
 * its own thread. The constructor only builds views, so setCommentPara must run before any load,
 * because isLoading and hasLoadedAllItems read mQuery.
 */
package com.teltezo.gytv.view.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.mugen.attachers.AbsListViewAttacher;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KListPauseOnScrollListener;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.adapter.ExCommentAdapter;
import com.teltezo.gytv.bean.ExComment;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.ExCustomProgressDialog;
import com.teltezo.gytv.view.pullview.ExAbPullToRefreshView;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.UserBehaviorRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commentUtil implements View.OnClickListener, ExAbPullToRefreshView.OnHeaderRefreshListener,
        ExAbPullToRefreshView.OnFooterLoadListener, MugenCallbacks {
    protected static final String TAG = commentUtil.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private View view;//评论布局的View
    private TextView commentTV;//点击评论，弹出输入框
    private TextView commentNumberTV;//评论数量
    private ListView commentsList;
    /**
     * The same instance is given to the adapter, so rows are only ever added to or removed from it
     * in place, never replaced.
     */
    private List<ExComment> comments = new ArrayList<>();
    private ExCommentAdapter adapter;
    private ExCommentPara commentPara;
    private ExCommentInterce commInterce;//评论回调接口
    private Dialog commentDialog;
    private ExCustomProgressDialog progressDialog = null;
    private Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. Every
     * message first closes the progress dialog, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                case 11675:
                    String err_ms = (String) msg.obj;
                    ExTools.showToast(context, err_ms);
                    break;
                case 46702:
                    String err_msg = (String) msg.obj;
                    ExTools.showToast(context, err_msg);
                    break;
                case 23351:
                    ExTools.showToast(context, "评论成功,需要审核");
                    adapter.notifyDataSetChanged();
                    break;
                // The task hands over the parsed rows, and comments is changed and redrawn only
                // here, on the handler thread.
                case 93404:
                    if (msg.arg1 == 1) {
                        // Empties the list in place rather than assigning a new one, because the
                        // adapter keeps this exact instance.
                        comments.removeAll(comments);
                    }
                    comments.addAll((List<ExComment>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // count_total was stored on commentPara by the task before it sent this
                    // message, so the figure shown matches the rows just added.
                    commentNumberTV.setText(String.valueOf(commentPara.getCount_total()));
                    break;
            }
        }

    };
    /**
     * Holds the list size at the moment the last footer load began, so the footer asks for the
     * next page only after the list has grown since then.
     */
    private int commentTemp = 0;
    ViewGroup root; //根布局
    private Query mQuery;

    public interface ExCommentInterce {
        public void BackOnclikListener();

        public void sendCommentSucces();

        public void sendCommentFall();
    }

    /**
     * initView must run first, because it creates the adapter and the views the dialog callback
     * later uses. Nothing is fetched until setCommentPara is called.
     */
    public commentUtil(Context context, ViewGroup root) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView(root);
        initCommnetView();
    }

    /**
     * 设置对象
     */
    public void setCommentPara(ExCommentPara commentPara) {
        // Clears old rows and starts a fresh Query for the new business id and type, then requests
        // its first batch of comments.
        this.commentPara = commentPara;
        comments.clear();
        mQuery = new Query();
        mQuery.setId(commentPara.getBusi_id());
        mQuery.setType(commentPara.getBusi_type());
        queryCommentList();
    }

    /**
     * 初始化布局
     */
    private void initView(ViewGroup root) {

        // Inflating against root with attachToRoot false gives the view layout params from that
        // parent, which setHeight later reads. With a null root it is inflated bare.
        if (root == null) {
            view = inflater.inflate(R.layout.ex_layout_comment, null);
        } else {
            view = inflater.inflate(R.layout.ex_layout_comment, root, false);
        }
        this.root = root;
        commentTV = (TextView) view.findViewById(R.id.commentTV);
        commentTV.setOnClickListener(this);
        commentNumberTV = (TextView) view.findViewById(R.id.commentNumberTV);
        commentsList = (ListView) view.findViewById(R.id.commentsList);
        // Lets the list scroll inside a scrolling parent: on DOWN the parent may not intercept,
        // and on UP it may again.
        commentsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchedView.getParent().requestDisallowInterceptTouchEvent(true);//当该容器的Touch事件来临时，不允许父控件拦截它的点击事件
                        break;
                    case MotionEvent.ACTION_UP:
                        // 这里重新设置可以拦截，否者无法滚动父ScrollView。
                        touchedView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Passes the event to the list's own handling and returns true, so the list
                // consumes every touch it gets.
                touchedView.onTouchEvent(event);
                return true;
            }
        });

        // Mugen watches the list's scrolling and calls isLoading, hasLoadedAllItems and
        // onLoadMore. The pause-on-scroll listener is handed to the attacher, not set on the list
        // directly.
        AbsListViewAttacher attacher = Mugen.with(commentsList, this);
        attacher.setOnScrollListener(new KListPauseOnScrollListener(context));
        attacher.start();

        // The adapter calls getPara each time, so it always sees the commentPara most recently
        // set, not the one present at construction.
        adapter = new ExCommentAdapter(context, comments, new ExCommentAdapter.CommentAdapterListener() {
            @Override
            public ExCommentPara getPara() {
                return commentPara;
            }
        });
        commentsList.setAdapter(adapter);
    }

    /**
     * 获取评论列表
     */
    private void queryCommentList(final ExCommentPara commentPara, final boolean isdeleteALL) {
        // Runs on the ExAsyncPool thread. Any missing key or bad JSON ends in the catch block,
        // which sends a generic failure text to the handler instead of rows.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String ret = ExWebUtil.getInstance().queryCommentList(commentPara);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {
                        List<ExComment> loaded = new ArrayList<>();
                        // Stored before the message is sent, so the handler reads the updated
                        // total when it runs.
                        commentPara.setCount_total(jsonObject.getInt("count_total"));
                        String comment = jsonObject.getString("comment");
                        JSONArray jsonArray = new JSONArray(comment);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExComment exComment = new ExComment();
                            JSONObject object = jsonArray.getJSONObject(i);
                            exComment.setId(object.getString("id"));
                            exComment.setHeadUrl(object.getString("avatar"));
                            exComment.setName(object.getString("nickname"));
                            exComment.setTime(object.getString("time"));
                            exComment.setContent(object.getString("comment"));
                            exComment.setZanConunt(object.getString("like_count"));
                            exComment.setCommentCount(object.getString("comment_count"));
                            exComment.setZan(object.getInt("liked") == 1);
                            loaded.add(exComment);
                        }
                        // The rows go out in a fresh local list, so this worker thread never
                        // touches comments itself.
                        Message msg = new Message();
                        msg.what = 93404;
                        msg.obj = loaded;
                        // arg1 of 1 makes the handler replace the list (header refresh); 0 appends
                        // (footer load).
                        msg.arg1 = isdeleteALL ? 1 : 0;
                        handler.sendMessage(msg);
                    } else {
                        String err_msg = jsonObject.getString("err_msg");
                        Log.i(TAG, err_msg);
                        Message msg = new Message();
                        msg.what = 46702;
                        msg.obj = err_msg;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                    Message msg = new Message();
                    msg.what = 46702;
                    msg.obj = "评论获取失败";
                    handler.sendMessage(msg);
                }
            }
        };
        ExAsyncPool.getAsyncPool().addTask(task);
    }

    /**
     * 发送评论
     */
    private void sendCommentCommit(final String busi_type, final String busi_id, final String comment) {
        // Posts the comment on a pool thread and reports a success code, or the server's err_msg,
        // back through the handler.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String ret = ExWebUtil.getInstance().sendCommentCommit(busi_type, busi_id, comment);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {
                        Message msg = new Message();
                        msg.what = 23351;
                        handler.sendMessage(msg);
                    } else {
                        String err_msg = jsonObject.getString("err_msg");
                        Message msg = new Message();
                        msg.what = 11675;
                        msg.obj = err_msg;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ExAsyncPool.getAsyncPool().addTask(task);
    }

    /**
     * 评论输入框view
     *
     * @param context：上下文
     * @param call：回调接口
     */

    public static Dialog getCommnetView(Context context, final KCallback<EditText> call) {

        // Static so it can build the input dialog for any context. The button only hands the
        // EditText to call; closing the dialog and clearing the text are left to the caller.
        View commentLayout = LayoutInflater.from(context).inflate(R.layout.ex_layout_comment_input, null);
        // Sets the background drawable to full opacity, 255 being the top of the 0–255 alpha
        // range.
        commentLayout.findViewById(R.id.contentLayout).getBackground().setAlpha(255);
        final EditText commentET = (EditText) commentLayout.findViewById(R.id.commentET);
        Button commentBtn = (Button) commentLayout.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.onSuccess(commentET);
            }
        });

        final Dialog commentDialog = new android.app.Dialog(context, R.style.Dialog);
        commentDialog.setContentView(commentLayout);
        commentDialog.setCanceledOnTouchOutside(true);// 外部点击取消
        commentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { // 设置MENU键隐藏
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false after dismissing lets the key event keep propagating.
                if (keyCode == KeyEvent.KEYCODE_MENU)
                    dialog.dismiss();
                return false;
            }
        });

        // Pins the dialog to the bottom of the screen at full width, as tall as its content.
        final Window window = commentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return commentDialog;
    }


    /**
     * 初始化评论弹出框
     */
    private void initCommnetView() {
        // Empty or whitespace-only input keeps the dialog open and shows a toast. Otherwise the
        // dialog closes before the request starts. The context is cast to Activity here, so this
        // object must be built with an Activity.
        commentDialog = getCommnetView(context, new KCallback.EmptyKCallback<EditText>() {
            @Override
            public void onSuccess(final EditText editText) {
                final String commentStr = editText.getText().toString().trim();
                if (!ExTools.isNotNull(commentStr)) {
                    ExTools.showToast(context, "内容不能为空");
                } else {
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.cancel();
                    }
                    UserBehaviorRequestParameters requestParameters = new UserBehaviorRequestParameters(
                            "comment_commit", commentPara.getBusi_id(), commentPara.getBusi_type()).setComment(commentStr);
                    // onPreExecute and onPostExecute bracket the request with the progress dialog,
                    // so it closes on both success and error.
                    NetworkClient.get().sendCommentCommit(ExConstant.MURL, (Activity) context, requestParameters, new KCallback.EmptyKCallback<String>() {
                        @Override
                        public void onPreExecute() {
                            startProgressDialog();
                        }

                        @Override
                        public void onSuccess(String result) {
                            // The text is cleared only on success, so the same reused dialog still
                            // holds it after a failed send.
                            editText.setText("");
                            KUIUtils.showToast(context, "评论成功,需要审核");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(KSystemException e) {
                            ResponseUtils.onError(context, TAG, e);
                        }

                        @Override
                        public void onPostExecute() {
                            stopProgressDialog();
                        }
                    });
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentTV:
                // A logged-out user is sent to the login screen and the dialog is not shown.
                if (GytvCenter.isLogon()) {
                    commentDialog.show();
                } else {
                    Intent intent = new Intent(context, UserLoginActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 动态修改View高度为根布局高度
     */
    public void setHeight() {
        // Posting defers the read until root has been laid out, so getHeight returns its measured
        // size rather than 0. With no root nothing is done.
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    int height = root.getHeight();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                }
            });
        }
    }

    private void queryCommentList() {
        // Appends each non-empty batch and updates the shown total from the response. Loading is
        // true from onPreExecute to onPostExecute, which stops Mugen from starting a second
        // request meanwhile.
        ExWebUtil.getInstance().queryCommentListPage((Activity) context, mQuery, new KCallback.EmptyKCallback<BaseResponseParameters<ExComment>>() {
            @Override
            public void onPreExecute() {
                mQuery.setLoading(true);
            }

            @Override
            public void onSuccess(BaseResponseParameters<ExComment> response) {
                commentNumberTV.setText(String.valueOf(response.getCount_total()));
                // For example, page_index 3 with page_total 3 gives true, and Mugen then stops
                // calling onLoadMore.
                mQuery.setLoadedAllItems(mQuery.getPage_index() >= response.getPage_total());
                if (response.getItems() != null && !response.getItems().isEmpty()) {
                    comments.addAll(response.getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(KSystemException e) {
                ResponseUtils.onError(context, TAG, e);
            }

            @Override
            public void onPostExecute() {
                mQuery.setLoading(false);
            }
        });
    }

    @Override
    public void onLoadMore() {
        queryCommentList();
    }

    @Override
    public boolean isLoading() {
        return mQuery.isLoading();
    }

    @Override
    public boolean hasLoadedAllItems() {
        return mQuery.isLoadedAllItems();
    }

    @Override
    public void onFooterLoad(ExAbPullToRefreshView view) {
        // With page size 10, 20 rows and commentTemp 10, the sizes differ and 20 % 10 is 0, so
        // commentTemp becomes 20 and the next page is fetched to append. With 25 rows the
        // remainder is 5, meaning the last page was partial, so nothing is fetched. If the size
        // still equals commentTemp, no new rows came and nothing is asked for.
        if (commentTemp != comments.size()) {
            if (comments.size() % commentPara.getPage_size() == 0) {
                commentTemp = comments.size();
                commentPara.setPage_index(commentPara.getPage_index() + 1);
                queryCommentList(commentPara, false);
            }
        }
    }

    @Override
    public void onHeaderRefresh(ExAbPullToRefreshView view) {
        // Goes back to page 1 and resets commentTemp, so the next footer load counts from the new
        // list; arg1 1 makes the handler replace all rows.
        commentPara.setPage_index(1);
        commentTemp = 0;
        queryCommentList(commentPara, true);
    }

    /**
     * 获取整个View
     */
    public View getView() {
        return view;
    }

    /**
     * 开启进度对话框
     */
    public void startProgressDialog() {
        // Created lazily. Because stopProgressDialog sets the field to null, each start after a
        // stop builds a new dialog.
        if (progressDialog == null) {
            progressDialog = ExCustomProgressDialog.createDialog(context);
            progressDialog.setMessage("发送中");
        }
        progressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
