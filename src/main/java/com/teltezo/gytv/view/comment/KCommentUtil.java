/*
 * Builds a comment panel that shows a paged list of comments for one item and a bottom dialog for
 * writing new ones. The constructor inflates the list layout, hooks the ListView to an adapter
 * over the shared comments list and an infinite-scroll attacher, and prepares the send dialog.
 * setCommentPara must be called before scrolling or sending, since both read commentPara and
 * mQuery. Pages load either through the callback-based queryCommentList(), driven by mQuery flags,
 * or through the pull-to-refresh handlers, which parse JSON on a pool thread and report back
 * through handler messages.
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
import android.view.WindowManager;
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

/**
 * <pre>
 *     desc   : 评论视图
 *     page_size 评论 每页条数
 * </pre>
 */
public class KCommentUtil implements View.OnClickListener, ExAbPullToRefreshView.OnHeaderRefreshListener,
        ExAbPullToRefreshView.OnFooterLoadListener, MugenCallbacks {

    protected static final String TAG = KCommentUtil.class.getSimpleName();

    /**
     * Must be an Activity: it is cast to Activity for every network call and is used to start the
     * login screen.
     */
    private Context context;
    private LayoutInflater inflater;

    private View view;
    ViewGroup root;
    private TextView commentNumberTV;
    private ListView commentsList;
    private ExCommentAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed only on the handler's thread, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<ExComment> comments = new ArrayList<ExComment>();
    private ExCommentPara commentPara;
    private Query mQuery;
    private TextView commentTV;
    private ExCustomProgressDialog progressDialog = null;

    private Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that constructs this object, so background tasks post
     * their results here; every message first dismisses the progress dialog, then acts on its
     * code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                // List loaded: the items were already added by a runnable posted earlier to this
                // same handler, so the refresh and total count see the new data.
                case 93404:
                    adapter.notifyDataSetChanged();
                    commentNumberTV.setText(String.valueOf(commentPara.getCount_total()));
                    break;

                // Send failed: msg.obj holds the server's err_msg.
                case 11675:
                    String err_ms = (String) msg.obj;
                    ExTools.showToast(context, err_ms);
                    break;

                // Load failed: msg.obj is either the server's err_msg or a fixed fallback text
                // after a JSON error.
                case 46702:
                    String err_msg = (String) msg.obj;
                    ExTools.showToast(context, err_msg);
                    break;

                // Comment accepted by the server but held for moderation, so only a toast is shown
                // and no item is added.
                case 23351:
                    ExTools.showToast(context, "评论成功,需要审核");
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private ExCommentInterce commInterce;
    private Dialog commentDialog;

    public interface ExCommentInterce {
        /**
         * 发送评论 失败回调
         */
        public void sendCommentFall();

        /**
         * 发送评论成功回调
         */
        public void sendCommentSucces();

        /**
         * 返回按钮点击监听
         */
        public void BackOnclikListener();
    }

    /**
     * 设置 评论所有相 数据参数
     */
    public void setCommentPara(ExCommentPara commentPara) {
        // Switches the panel to a new item: old comments are dropped and a fresh Query is built
        // from the item id and type before the first page is requested.
        this.commentPara = commentPara;
        comments.clear();
        mQuery = new Query();
        mQuery.setId(commentPara.getBusi_id());
        mQuery.setType(commentPara.getBusi_type());

        queryCommentList();
    }

    public KCommentUtil(Context context,
                        View comment_input_view,
                        ViewGroup root) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list view is built before the send dialog; the dialog callback later relies on
        // adapter and commentPara.
        initView(root, comment_input_view);
        initCommnetView();
    }

    /**
     * 初始化评论列表view和评论输入入口
     */
    private void initView(ViewGroup root, View comment_input_view) {
        // Inflating against root gives the view layout params of root's type without attaching it,
        // which setHeight later depends on; with no root the view may have no params until a
        // parent adds it.
        if (root == null) {
            view = inflater.inflate(R.layout.layout_comment_list, null);
        } else {
            view = inflater.inflate(R.layout.layout_comment_list, root, false);
        }
        this.root = root;

        // The entry field lives in a separately supplied view; tapping it opens the send dialog
        // via onClick.
        commentTV = (TextView) comment_input_view.findViewById(R.id.commentTV);
        commentTV.setOnClickListener(this);

        commentNumberTV = (TextView) view.findViewById(R.id.commentNumberTV);
        commentsList = (ListView) view.findViewById(R.id.commentsList);

        //防止外层滚动视图拦截列表的触摸事件
        commentsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down claims the gesture from enclosing scroll views and up releases it, so the
                // list can scroll inside a scrolling parent.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        // The attacher calls onLoadMore when the list nears its end, consulting isLoading and
        // hasLoadedAllItems first; the scroll listener is chained so image loading can react to
        // scrolling.
        AbsListViewAttacher with = Mugen.with(commentsList, this);
        with.setOnScrollListener(new KListPauseOnScrollListener(context));
        with.start();

        // The adapter pulls commentPara lazily, so it always sees the one most recently set.
        adapter = new ExCommentAdapter(context, comments, new ExCommentAdapter.CommentAdapterListener() {
            @Override
            public ExCommentPara getPara() {
                return commentPara;
            }
        });
        commentsList.setAdapter(adapter);


    }

    /**
     * 请求评论列表
     *
     * @param commentPara
     */
    private void queryCommentList(final ExCommentPara commentPara, final boolean isdeleteALL) {
        // Runs on the pool thread; the network call and JSON parsing stay off the UI thread and
        // only the handler touches the list.
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            public void run() {
                String ret = ExWebUtil.getInstance().queryCommentList(commentPara);

                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    String err_code = jsonObject.getString("err_code");
                    if ("0".equals(err_code)) {
                        final List<ExComment> items = new ArrayList<ExComment>();
                        // Total is stored in the para so the 93404 handler can display it.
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
                            // liked is an int flag; only 1 counts as liked.
                            exComment.setZan(object.getInt("liked") == 1 ? true : false);
                            items.add(exComment);
                        }
                        // Items are added on the handler thread; posting before sending 93404
                        // keeps the order add then notify, since both go through the same queue.
                        handler.post(new Runnable() {
                            public void run() {
                                // A refresh replaces the list while a footer load appends to it.
                                if (isdeleteALL) {
                                    /**
                                     * 首先清空数据 ******
                                     */
                                    comments.removeAll(comments);
                                }
                                comments.addAll(items);
                            }
                        });

                        Message msg = new Message();
                        msg.what = 93404;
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
        });
    }

    /**
     * 发送评论
     *
     * @param busi_type 频道类型
     * @param busi_id   节目id
     * @param comment   评论内容
     */
    private void sendCommentCommit(final String busi_type,
                                   final String busi_id,
                                   final String comment) {
        // Posts a comment from the pool thread; err_code "0" sends 23351, any other code sends
        // 11675 with the server's message.
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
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
                    // On a JSON error only the stack trace is printed and no message is sent.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 初始化评论输入和发送窗口
     */
    private void initCommnetView() {
        /**
         * 评论编辑和发送 View
         */
        commentDialog = getCommnetView(context, new KCallback.EmptyKCallback<EditText>() {
            @Override
            public void onSuccess(final EditText editText) {
                // Input is trimmed, so text made only of spaces is rejected as empty.
                String commentStr = editText.getText().toString().trim();
                if (!ExTools.isNotNull(commentStr)) {
                    ExTools.showToast(context, "内容不能为空");
                    return;
                }

                // The dialog closes before the request starts, while the EditText keeps its text
                // until success.
                if (null != commentDialog && commentDialog.isShowing()) {
                    commentDialog.cancel();
                }
                //发送
                NetworkClient.get().sendCommentCommit(ExConstant.MURL, (Activity) context,
                        new UserBehaviorRequestParameters("comment_commit", commentPara.getBusi_id(), commentPara.getBusi_type()).setComment(commentStr),
                        new KCallback.EmptyKCallback<String>() {
                            @Override
                            public void onPreExecute() {
                                startProgressDialog();
                            }

                            @Override
                            public void onSuccess(String o) {
                                // Text is cleared only on success, so after an error the user's
                                // input is still in the field.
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
                        }
                );
            }
        });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentTV:
                // Logged-out users are sent to the login screen instead of seeing the dialog.
                if (GytvCenter.isLogon()) {
                    commentDialog.show();
                } else {
                    Intent intent = new Intent(context,
                            UserLoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置高度与root相同
     */
    public void setHeight() {
        // Posting to root defers the read until after layout, when root's height is known; e.g.
        // root at 1200px makes the list view 1200px tall.
        if (null != root)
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

    /**
     * Static factory: the send button hands the EditText to the callback, which decides whether to
     * validate, close or clear.
     */
    public static Dialog getCommnetView(Context context, final KCallback<EditText> call) {
        View commentLayout = LayoutInflater.from(context).inflate(R.layout.ex_layout_comment_input, null);
        commentLayout.findViewById(R.id.contentLayout).getBackground().setAlpha(255);
        final EditText commentET = (EditText) commentLayout.findViewById(R.id.commentET);
        Button commentBtn = (Button) commentLayout.findViewById(R.id.commentBtn);


        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call.onSuccess(commentET);
            }
        });

        Dialog commentDialog = new Dialog(context, R.style.Dialog);
        commentDialog.setContentView(commentLayout);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The menu key closes the dialog; returning false leaves other keys such as back
                // to default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                }
                return false;
            }
        });


        Window window = commentDialog.getWindow();

        // Anchored to the bottom at full width and content height so it sits like an input bar
        // above the keyboard.
        window.setGravity(Gravity.BOTTOM); //可以设置显示的位置

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return commentDialog;
    }

    /**
     * 请求评论列表
     */
    private void queryCommentList() {
        // Paged load driven by mQuery; the loading flag is raised before the request and lowered
        // after it, whatever the result, so the scroll attacher does not request overlapping
        // pages.
        ExWebUtil.getInstance().queryCommentListPage((Activity) context, mQuery, new KCallback.EmptyKCallback<BaseResponseParameters<ExComment>>() {
            @Override
            public void onPreExecute() {
                mQuery.setLoading(true);
            }

            @Override
            public void onSuccess(BaseResponseParameters<ExComment> o) {
                commentNumberTV.setText(String.valueOf(o.getCount_total()));
                // Marks the end when the current page index reaches page_total; e.g. index 2 with
                // page_total 2 sets it and further onLoadMore calls stop.
                mQuery.setLoadedAllItems(mQuery.getPage_index() >= o.getPage_total());
                // Items are only appended here; clearing happens in setCommentPara.
                if (null != o.getItems() && !o.getItems().isEmpty()) {
                    comments.addAll(o.getItems());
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

    //	*********************上拉加载和下拉新增   开始
    @Override
    public void onLoadMore() {
        // onLoadMore, isLoading and hasLoadedAllItems answer the scroll attacher from the flags
        // set in queryCommentList().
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

    /**
     * List size at the last footer-triggered load, so the same full page is not requested twice.
     */
    private int commentTemp = 0;

    /**
     * Loads the next page only when the list has grown since the last trigger and holds whole
     * pages; e.g. page_size 10, size 20, commentTemp 10 loads page index plus one, while size 25
     * means a short last page and nothing loads. page_size must be nonzero for the modulo.
     */
    public void onFooterLoad(ExAbPullToRefreshView view) {
        //在每一页第一条数据出添加此判断,防止多次查询
        if (commentTemp != comments.size() && comments.size() % commentPara.getPage_size() == 0) {
            commentTemp = comments.size();
            commentPara.setPage_index(commentPara.getPage_index() + 1);
            queryCommentList(commentPara, false);
        }
    }

    public void onHeaderRefresh(ExAbPullToRefreshView view) {
        // Refresh restarts at page 1 and asks the loader to replace the list rather than append.
        commentPara.setPage_index(1);
        queryCommentList(commentPara, true);
    }
//	********************上拉加载和下拉新增   结束**************************************************************************************************

    public View getView() {
        return this.view;
    }


    /**
     * Created lazily and reused until stopProgressDialog nulls it, so each start after a stop
     * builds a new dialog.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ExCustomProgressDialog.createDialog(context);
            progressDialog.setMessage("发送中");
        }

        progressDialog.show();
    }

    /**
     * Safe to call when no dialog exists; the handler calls it for every message.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
