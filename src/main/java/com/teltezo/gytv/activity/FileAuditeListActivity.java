/*
 * Shows two paged lists of documents for review: one of reviewed items and one of unreviewed
 * items, in two ListViews that the tab labels swap between. Each list has its own AsyncTask, which
 * asks GyPortalUser.cmd_get_doc_list for a named list and page number. In onPostExecute the task
 * records the next page index and the page total, appends the items to a local list used for click
 * lookup, and hands the same items to the list's adapter. The unreviewed list reloads page 1 on
 * every onResume and the reviewed list on each tap of its tab. Scrolling to the last row asks for
 * the next page, and isAudit decides which loader, counters and local list apply.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.UDroidLib;
import com.teltezo.activity.KBaseActivity;
import com.teltezo.comm.widget.KPopupDialog;
import com.teltezo.gytv.R;
import com.teltezo.gytv.control.AuditAdapter;
import com.teltezo.gytv.entry.AuditFile;
import com.teltezo.gytv.model.GyPortalUser;
import com.teltezo.gytv.model.GytvPortalRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 稿件审阅列表
 */
public class FileAuditeListActivity extends KBaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

    private ImageView back_gy;
    private TextView  title_gy;
    /**
     * Tab labels; a click on either swaps which ListView is visible and sets isAudit.
     */
    private TextView audited,unAudited;
    private ListView auditedList,unAuditedList;
    //审阅适配器
    private AuditAdapter adapter;
    //未审阅适配器
    private AuditAdapter unAdapter;
    //审阅文档列表
    private List<AuditFile> auditFiles = new ArrayList<>();
    //未审阅文档列表
    private List<AuditFile> unAuditFiles = new ArrayList<>();
    //本地审阅文档
    private List<AuditFile> auditFilesLocal = new ArrayList<>();
    //本地未审阅文档
    private List<AuditFile> unAuditFilesLocal = new ArrayList<>();
    //默认未审阅
    private boolean isAudit = false;
    //请求页索引，分别为已审和未审
    private int page_index_audit = 1;
    /**
     * Next page to request, set to the returned page_index + 1 after each load; for example, after
     * page 2 arrives it becomes 3.
     */
    private int page_index_unaudit = 1;
    //页总量，分别为已审和未审
    private int page_total_audit = 0;
    /**
     * Paging stops once the next index passes the total; while the total is still 0 before the
     * first response, scrolling loads nothing.
     */
    private int page_total_unaudit = 0;
    //是否清除未审数据
    private boolean clear = false;
    //滚动加载的下一页任务，分别为已审和未审
    private AuditedListLoader pageLoaderAudit;
    /**
     * Kept so that scrolling starts a new loader only when the previous one is FINISHED, which
     * keeps one page request in flight per list.
     */
    private UnAuditedListLoader pageLoaderUnaudit;
    /**
     * Shared by both lists; isAudit picks whether position indexes auditFilesLocal or
     * unAuditFilesLocal, which line up with the adapter rows because each loader appends the same
     * items to both in the same order.
     */
    private  AdapterView.OnItemClickListener listener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(FileAuditeListActivity.this,FileAuditeDetailActivity.class);
            if(isAudit){
                intent.putExtra("audit_item_id",auditFilesLocal.get(position).id);
            }else {
                intent.putExtra("audit_item_id",unAuditFilesLocal.get(position).id);
            }
            startActivity(intent);
        }
    };
    //是否请求到已审阅数据
    private boolean clear_au = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UDroidLib.initialize(this, "x", true);
        setContentView(R.layout.layout_file_audit_list);
        back_gy = (ImageView) findViewById(R.id.back_gy);
        title_gy = (TextView) findViewById(R.id.title_gy);
        audited = (TextView) findViewById(R.id.audited);
        unAudited = (TextView) findViewById(R.id.unaudited);
        auditedList = (ListView) findViewById(R.id.audited_list);
        unAuditedList = (ListView) findViewById(R.id.unaudited_list);
        // The boolean given to each adapter separates the reviewed adapter (true) from the
        // unreviewed one (false).
        adapter = new AuditAdapter(this,true);
        unAdapter = new AuditAdapter(this,false);
        unAuditedList.setAdapter(unAdapter);
        auditedList.setAdapter(adapter);
        back_gy.setOnClickListener(this);
        audited.setOnClickListener(this);
        unAudited.setOnClickListener(this);
        title_gy.setText("稿件审阅");
        // Both lists report to this activity, and onScrollStateChanged uses isAudit rather than
        // the view to choose which list to page.
        unAuditedList.setOnScrollListener(this);
        auditedList.setOnScrollListener(this);
        unAuditedList.setOnItemClickListener(listener);
        auditedList.setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only swaps visibility; the unreviewed list is already loaded by onResume.
            case R.id.unaudited:
                unAudited.setBackgroundResource(R.drawable.audite_background);
                audited.setBackgroundResource(R.color.transparent);
                unAuditedList.setVisibility(View.VISIBLE);
                auditedList.setVisibility(View.GONE);
                isAudit = false;
                break;
            case R.id.audited:
                audited.setBackgroundResource(R.drawable.audite_background);
                unAudited.setBackgroundResource(R.color.transparent);
                auditedList.setVisibility(View.VISIBLE);
                unAuditedList.setVisibility(View.GONE);
                // Each tap reloads reviewed page 1; the response sets the page counters back from
                // 1.
                AuditedListLoader loader = new AuditedListLoader();
                loader.execute("audited", "1");
                // Set right after execute, but onPostExecute runs later on the main thread, so the
                // flag is already true when the response is handled.
                clear_au = true;
                isAudit = true;
                break;
            case R.id.back_gy:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests page 1 on each resume; a page-1 response empties both the local list and the
        // adapter rows, so the list is rebuilt rather than extended.
        UnAuditedListLoader unAuditedListLoader = new UnAuditedListLoader();
        unAuditedListLoader.execute("unaudited","1");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires only at rest with the last row visible; with 20 rows, a last visible position
            // of 19 triggers a load.
            if(view.getLastVisiblePosition() == view.getCount()-1){
                if(isAudit){
                    // For example, with index 3 and total 3, page 3 loads and the index becomes 4,
                    // so no further request is made.
                    if(page_index_audit<=page_total_audit && (pageLoaderAudit == null || pageLoaderAudit.getStatus() == AsyncTask.Status.FINISHED)){
                        pageLoaderAudit = new AuditedListLoader();
                        pageLoaderAudit.execute("audited",""+page_index_audit);
                    }
                }else {
                    if(page_index_unaudit<=page_total_unaudit && (pageLoaderUnaudit == null || pageLoaderUnaudit.getStatus() == AsyncTask.Status.FINISHED)){
                        pageLoaderUnaudit = new UnAuditedListLoader();
                        pageLoaderUnaudit.execute("unaudited",""+page_index_unaudit);
                    }
                }

            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    //异步加载已审阅文档
    private class AuditedListLoader extends AsyncTask<String,Integer,GytvPortalRsp>{
        @Override
        protected GytvPortalRsp doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            // params[0] is the list name and params[1] the page number as a decimal string, parsed
            // back to int here.
            GytvPortalRsp rsp = GyPortalUser.cmd_get_doc_list(params[0],Integer.parseInt(params[1]));
            // Tags the response with the list name; the unreviewed loader does not do this.
            rsp.action = params[0];
            return rsp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(GytvPortalRsp rsp) {
            //通过每次请求到的网络数据来判断是否继续请求
            page_index_audit = rsp.page_index+1;
            page_total_audit = rsp.page_total;
            if(rsp!=null){
                if(rsp.error_code == 0){
                    auditFiles = (List<AuditFile>) rsp.getData();
                    //如果等1说明是重新请求的，要清除之前的数据
                    if(rsp.page_index == 1){
                        auditFilesLocal.clear();
                    }
                    for (AuditFile f :auditFiles) {
                        //扩充list
                        auditFilesLocal.add(f);
                    }
                    // For the adapter, whether to clear follows clear_au, not the page index.
                    if(clear_au){
                        adapter.addItems(auditFiles,clear_au);
                        clear_au = false;
                    }else {
                        adapter.addItems(auditFiles,false);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // A nonzero error_code shows the server's messages in a dialog, and the list
                    // is left unchanged.
                    KPopupDialog.msgBox(FileAuditeListActivity.this, rsp.err_msg, rsp.errmsg);
                }
            }
            super.onPostExecute(rsp);
        }
    }
    //异步加载未审阅文档
    private class UnAuditedListLoader extends AsyncTask<String,Integer,GytvPortalRsp>{
        @Override
        protected GytvPortalRsp doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            return GyPortalUser.cmd_get_doc_list(params[0],Integer.parseInt(params[1]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(GytvPortalRsp rsp) {
            page_index_unaudit = rsp.page_index+1;
            page_total_unaudit = rsp.page_total;
            if(rsp!=null){
                if(rsp.error_code == 0){
                    //先把上次请求到的数据全部删除
                    if(rsp.page_index == 1){
                        clear = true;
                    }else {
                        clear = false;
                    }
                    unAuditFiles = (List<AuditFile>) rsp.getData();
                    if(clear){
                        unAuditFilesLocal.clear();
                    }
                    for (AuditFile f :unAuditFiles) {
                        //扩充list
                        unAuditFilesLocal.add(f);
                    }
                    // The same clear flag goes to the adapter and the local list, so both are
                    // cleared or extended together.
                    unAdapter.addItems(unAuditFiles,clear);
                    unAdapter.notifyDataSetChanged();
                }else {
                    KPopupDialog.msgBox(FileAuditeListActivity.this, rsp.err_msg, rsp.errmsg);
                }
            }
            super.onPostExecute(rsp);
        }
    }

}
