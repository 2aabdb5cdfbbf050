/*
 * Shows one channel's program list for one date in a ListView and turns row taps into broadcasts.
 * loadData first reads the rows that ExPlayMenuDao stored for that date and channel. If there are
 * none, or any row has a URL that fails ExTools.isNotNull, it fetches the list on the ExAsyncPool
 * worker and parses it with ExDataParse. The worker reports back only through handler messages, so
 * the list, the adapter and the DAO writes are changed on the handler's thread. A first fetch is
 * inserted into the database, while a refetch for rows with missing URLs updates the stored rows.
 */
package com.teltezo.gytv.view.program;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExPlayListAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExMyException;
import com.teltezo.gytv.util.ExTools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 播单页面
 */

public class ExPlayListView extends ExBaseProgram{

    /**
     * 静态变量定义
     */
    private static final int FAIL = 2;
    /**
     * Message what codes shared by the worker in AsyGetHistoryData and by handler, together with
     * FAIL; each must stay distinct so the switch picks exactly one branch.
     */
    private static final int PLAYLIST_RESULT = 3;
    private static final int UPDATE_RESULT = 5;
    private static final int SERVER_ERR = 4;
    /*
     * 全局变量定义
     */
    // 视图
    private View view;
    // 上下文环境
    private Context context;
    // 播单列表实体集合定义
    private ArrayList<ExPlayMenu> list = new ArrayList<ExPlayMenu>();
    // listView 历史playlist list
    private ListView listview;
    // 历史播单listview适配器
    private ExPlayListAdapter adapter;
    // 数据库操作对象
    private ExPlayMenuDao playMenuDao;
    // 下载数据操作对象
    private ExDownDao exdownDao;
    // 指示器
    private ProgressBar progressBar;
    // 时间格式定义
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    // 广播电台对象实体
    private ExChannel channel;
    // 日期实体
    private ExDate date;
    // 页面类型
    private String pageType;
    // 音频是否可以被下载
    public boolean boolCanDownLoad = false;
    // 是否显示live标识
    public boolean boolLiveShow = false;


    /**
     * pageType goes to ExPlayMenuDao and to the adapter, and is later matched against "radio" and
     * "tv" to choose broadcast actions; any other value makes taps send nothing. init must run
     * before action, because action registers on the listview that init looks up.
     */
    public ExPlayListView(Context context, ExChannel channel, ExDate date, String pageType) {
        super();
        this.context = context;
        this.channel = channel;
        this.date = date;
        this.pageType = pageType;
        playMenuDao = new ExPlayMenuDao(context, pageType);
        view = LayoutInflater.from(context).inflate(R.layout.ex_layout_program_list, null);
        init(view);
        action();

    }

    /**
     * 返回baseLayout
     */
    public View getView() {
        return view;
    }

    /**
     * 外部获取日期
     */
    public ExDate getExDate() {
        return date;
    }

    /**
     * 更新adapter
     */
    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载数据、先查询数据库
     */
    public void loadData() {
        if (playMenuDao != null) {
            // Stored rows are looked up with a yyyyMMdd key, while the web request below sends the
            // same day in the yyyy-MM-dd pattern held by format.
            String time = new SimpleDateFormat("yyyyMMdd").format(date.getDate());
            List<ExPlayMenu> exPlayMenus = playMenuDao.getExPlayMenusByDates(time, channel.getId());
            if (exPlayMenus != null && !exPlayMenus.isEmpty()) {
                // One stored row with an empty URL is enough to refetch the whole day as an
                // update; the cached rows are not shown meanwhile, and the spinner stays hidden on
                // this path.
                boolean isUpdate = false;
                for (ExPlayMenu exPlayMenu : exPlayMenus) {
                    if (!ExTools.isNotNull(exPlayMenu.getUrl())) {
                        isUpdate = true;
                        break;
                    }
                }
                if (isUpdate) {
                    AsyGetHistoryData(format.format(date.getDate()), true);
                } else {
                    // Cleared and refilled in place because the adapter holds this same list
                    // instance; assigning a new list would leave the adapter showing the old rows.
                    list.clear();
                    list.addAll(exPlayMenus);
                    adapter.notifyDataSetChanged();
                    System.out.println("数据库查询到");
                }
            } else {
                System.out.println("请求数据");
                // The spinner is shown only for a first fetch; the handler hides it whenever any
                // message arrives.
                progressBar.setVisibility(View.VISIBLE);
                AsyGetHistoryData(format.format(date.getDate()), false);
            }
        }
    }

    /**
     * 监听事件
     */
    private void action() {
        // A tap reads the tag of the row's tvStatus TextView. "回播" stores the row in
        // ExAPPlication.exPlayMenu and broadcasts the program, and "已下载" broadcasts the download
        // record; any other tag does nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 已下载
                ExDownModel downModel = exdownDao.getExDownModelsByPgmidAndStateAndDate(
                        list.get(position).getChnid(),
                        list.get(position).getPgmid(), "1", list.get(position).getDate());
                ExPlayMenu exPlayMenu = list.get(position);
                // Rows with an empty pgmid ignore taps, although the download lookup above has
                // already run.
                if (!ExTools.isEmpty(exPlayMenu.getPgmid())) {
                    TextView tv = (TextView) view.findViewById(R.id.tvStatus);
                    // The tag must already be a non-null String, since equals is called on it
                    // directly.
                    String tag = (String) tv.getTag();
                    if (tag.equals("回播")) {
                        ExAPPlication.exPlayMenu = list.get(position);
                        adapter.notifyDataSetChanged();
                        // The intent action follows pageType, so radio and tv screens each get
                        // only their own events; the program travels as a Serializable extra under
                        // "date".
                        if ("radio".equals(pageType)) {
                            Intent i = new Intent("radioProgramHistory");
                            i.putExtra("date", (Serializable) list.get(position));
                            context.sendBroadcast(i);
                        } else if ("tv".equals(pageType)) {
                            Intent i = new Intent("tvProgramHistory");
                            i.putExtra("date", (Serializable) list.get(position));
                            context.sendBroadcast(i);
                        }
                    } else if (tag.equals("已下载")) {
                        if ("radio".equals(pageType)) {
                            Intent i = new Intent("radioProgramDownModel");
                            // downModel was looked up with state "1" and this row's channel id,
                            // program id and date.
                            i.putExtra("downModel", downModel);
                            context.sendBroadcast(i);
                        } else if ("tv".equals(pageType)) {
                            Intent i = new Intent("tvProgramDownModel");
                            i.putExtra("downModel", downModel);
                            context.sendBroadcast(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化方法
     */
    private void init(View view) {
        // exdownDao is created here so it exists before any tap reaches action's listener. The
        // adapter gets the same list instance that loadData and the handler refill, plus this
        // handler.
        exdownDao = new ExDownDao(context);
        listview = (ListView) view.findViewById(R.id.mListView);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        adapter = new ExPlayListAdapter(context, list, handler, pageType);
        listview.setAdapter(adapter);
    }

    /**
     * 异步获取历史播单
     */
    private void AsyGetHistoryData(final String strDate, final boolean isUpdata) {
        // The task runs on the ExAsyncPool; only Message objects come back, so no view or list is
        // touched on the worker thread.
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                // msg is obtained first so the success and ExMyException paths fill and send the
                // same object; the FAIL paths send a separate empty message instead.
                Message msg = handler.obtainMessage();
                try {
                    String result = ExWebUtil.getInstance().getPlayList(channel.getId(), strDate);
                    // A null or empty response counts as FAIL, which only shows a fixed toast.
                    // SERVER_ERR instead carries the ExMyException message for display.
                    if (result != null && !result.equals("")) {
                        ArrayList<ExPlayMenu> res_list = ExDataParse.instance(context)
                                .pasePlayList(result, date, channel, -1702967296l);
                        // isUpdata picks the code, so the handler either inserts the parsed rows
                        // (PLAYLIST_RESULT) or updates the stored ones by id (UPDATE_RESULT).
                        if (!isUpdata) {
                            msg.what = PLAYLIST_RESULT;
                        } else {
                            msg.what = UPDATE_RESULT;
                        }
                        msg.obj = res_list;
                        msg.sendToTarget();
                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }
                } catch (ExMyException e) {
                    msg.what = SERVER_ERR;
                    msg.obj = e.getMessage();
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }

            }
        });

    }

    /**
     * handler
     */
    private Handler handler = new Handler() {
        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that constructs this view, and every message is handled there.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Hides the spinner for every code, including errors and updates, where it was never
            // shown.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case FAIL:
                    // The toast is wrapped so that any exception it throws is printed rather than
                    // escaping handleMessage.
                    try {
                        ExTools.showToast(context, "获取失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PLAYLIST_RESULT:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExPlayMenu> result = (ArrayList<ExPlayMenu>) msg.obj;
                    if (result != null && !result.equals("")) {
                        // Empties the shared list in place, keeping the adapter's reference,
                        // before the parsed rows are copied in.
                        list.removeAll(list);
                        list.addAll(result);
                        // On a first fetch the rows are inserted, so later loadData calls for this
                        // day and channel find them in the database.
                        playMenuDao.addExPlayMenuList(list);
                        adapter.notifyDataSetChanged();
                        System.out.println("成功");
                    }
                    break;
                case SERVER_ERR:
                    // For SERVER_ERR, msg.obj holds the exception message set by the worker.
                    String string = (String) msg.obj;
                    ExTools.showToast(context, string);
                    break;
                case UPDATE_RESULT:
                    @SuppressWarnings("unchecked")
                    ArrayList<ExPlayMenu> result1 = (ArrayList<ExPlayMenu>) msg.obj;
                    if (result1 != null && !result1.equals("")) {
                        list.removeAll(list);
                        list.addAll(result1);
                        adapter.notifyDataSetChanged();
                        // On the update path the refreshed rows are written back by id, replacing
                        // the stored rows that had missing URLs.
                        playMenuDao.updateAllExPlayMenuById(list);
                    }
                    break;

            }
        }
    };
}
