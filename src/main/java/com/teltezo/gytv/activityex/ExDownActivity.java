/*
 * Download manager screen with two tabs. Records the dao returns for state "0" fill the
 * in-progress list, and records for state "1" fill the finished list, one row per chnid/pgmid
 * pair. Downloaders, progress bars and per-URL state come from maps held by the application
 * object, and onCreate points every existing downloader at this activity's handler. That handler
 * moves progress into the matching bar and, for its other message, shifts a record from the
 * in-progress list to the finished list. The visible tab is known only from tab2Img's visibility
 * and edit mode only from deleteLayout's visibility; the footer buttons, the edit toggle and the
 * size line all branch on these.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExDownedAdapter;
import com.teltezo.gytv.adapter.ExDowningAdapter;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.down.ExDownInfoDao;
import com.teltezo.gytv.down.ExDownOnclikListener;
import com.teltezo.gytv.down.ExDownloadInfo;
import com.teltezo.gytv.down.ExDownloader;
import com.teltezo.gytv.util.ExMemoryStatusUtil;
import com.teltezo.gytv.util.ExTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExDownActivity extends ExBaseActivity implements View.OnClickListener,ExDownOnclikListener {
    private RelativeLayout backLayout;
    private TextView titile;

    /**
     * Per-URL state taken from the application: downOnclikLstener writes 1 when it starts a
     * download and 0 when it pauses one.
     */
    private Map<String, Integer> down_state;

    private ExDownDao dao;
    private LayoutInflater inflater;
    private LinearLayout contenLayout;
    private Button selecteAallBtn, deleteBtn;
    private RelativeLayout downedLayout, downingLayout;
    private ImageView tab1Img, tab2Img;
    private View downedView;
    private View downingView;
    private TextView rightTV;
    private TextView downedTV;
    private TextView downingTV;
    private TextView downingNumberTV;
    private TextView fileSizeTV;
    private TextView memorySizeTV;
    private LinearLayout filsSizeLayout;
    private LinearLayout deleteLayout;

    private ListView downedList;
    private List<ExDownModel> downedModels = new ArrayList<ExDownModel>();
    private ExDownedAdapter downedAdapter;

    private ExDowningAdapter downingAdapter;
    private ListView downingList;
    private List<ExDownModel> downingModels;
    private ExAPPlication app;
    /**
     * Downloaders keyed by download URL, filled from the application in onCreate.
     * downOnclikLstener adds an entry when a download starts and removes it on pause.
     */
    private Map<String, ExDownloader> downloaders;
    /**
     * Progress bars keyed by download URL; the handler looks a bar up by the URL in each message.
     */
    private Map<String, ProgressBar> ProgressBars;
    private ExDownInfoDao downInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_down);
        inflater = LayoutInflater.from(this);
        dao = new ExDownDao(this);
        downInfoDao = new ExDownInfoDao(this);
        app = (ExAPPlication) getApplication();
        downloaders = app.getDownloaders();
        ProgressBars = app.getProgressBars();
        down_state = app.getDown_state();
        // Downloaders already in the map before this screen opened get this activity's handler, so
        // their messages update the bars and lists shown here.
        for (Map.Entry<String, ExDownloader> entry : downloaders.entrySet()) {
            entry.getValue().setmHandler(mHandler);
        }
        initView();
        // The in-progress tab is the default. Making tab2Img visible here is what later code reads
        // to decide which adapter the footer actions and edit mode apply to.
        changeTabState(tab2Img, downingTV);
        // editState must come after initView, because it touches the layouts and the adapter
        // created there.
        editState(false);
    }

    private void initView() {
        contenLayout = (LinearLayout) findViewById(R.id.contenLayout);
        filsSizeLayout = (LinearLayout) findViewById(R.id.filsSizeLayout);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);

        filsSizeLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);

        //tab
        downedLayout = (RelativeLayout) findViewById(R.id.downedLayout);
        downingLayout = (RelativeLayout) findViewById(R.id.downingLayout);
        selecteAallBtn = (Button) findViewById(R.id.selecteAallBtn);
        deleteBtn = (Button) findViewById(R.id.deleteBtn);
        //tab点击
        downedLayout.setOnClickListener(this);
        downingLayout.setOnClickListener(this);
        selecteAallBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        titile = (TextView) findViewById(R.id.titile);
        titile.setText("我的下载");
        rightTV = (TextView) findViewById(R.id.rightTV);
        rightTV.setText("编辑");
        rightTV.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        //tab
        downedTV = (TextView) findViewById(R.id.downedTV);
        downingTV = (TextView) findViewById(R.id.downingTV);


        downingNumberTV = (TextView) findViewById(R.id.downingNumberTV);
        fileSizeTV = (TextView) findViewById(R.id.fileSizeTV);
        memorySizeTV = (TextView) findViewById(R.id.memorySizeTV);
        memorySizeTV.setText("可用储存空间" + ExMemoryStatusUtil.formatKB_MB_GB(ExMemoryStatusUtil.getAvailableMemorySize()));
        tab1Img = (ImageView) findViewById(R.id.tab1Img);
        tab2Img = (ImageView) findViewById(R.id.tab2Img);
        // Both tab views are inflated once and swapped into contenLayout by changeView, so each
        // keeps its list and adapter while hidden.
        downedView = inflater.inflate(R.layout.ex_layout_downed, null);
        downingView = inflater.inflate(R.layout.ex_layout_downing, null);
        //已经下载的listview
        downedList = (ListView) downedView.findViewById(R.id.downedList);
        //正在下载的listview
        downingList = (ListView) downingView.findViewById(R.id.downingList);
        //设置默认界面（正在下载）
        changeView(contenLayout, downingView);
        //获取正在下载的数据
        downingModels = dao.getExDownModelsByState("0");
        downingAdapter = new ExDowningAdapter(this, downingModels, downingList, app);
        downingAdapter.setDownOnclikListener(this);
        downingList.setAdapter(downingAdapter);
        // Each chnid/pgmid pair is reduced to its record with the latest play date, so the
        // downloaded tab shows one row per programme. Further state "1" records sharing a pair
        // are skipped.
        List<ExDownModel> list = dao.getExDownModelsByState("1");
        List<ExDownModel> seen = new ArrayList<ExDownModel>();
        for (ExDownModel model : list) {
            boolean duplicate = false;
            for (ExDownModel s : seen) {
                if (s.getExPlayMenu().getChnid().equals(model.getExPlayMenu().getChnid()) &&
                        s.getExPlayMenu().getPgmid().equals(model.getExPlayMenu().getPgmid())) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }
            seen.add(model);
            // seen holds the first record of each pair only for the comparison above. The list
            // gets the separately fetched record instead.
            ExDownModel downModel = dao.getExDownModelsByMaxPlayDate(model.getExPlayMenu().getChnid(), model.getExPlayMenu().getPgmid());
            downedModels.add(downModel);
        }

        downedAdapter = new ExDownedAdapter(this, downedModels);
        downedList.setAdapter(downedAdapter);
        // Tapping a finished row opens ExDownedActivity with that row's ExPlayMenu, which lists
        // every finished record for the same chnid and pgmid.
        downedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(ExDownActivity.this, ExDownedActivity.class);
                intent.putExtra("exPlayMenu", downedModels.get(position).getExPlayMenu());
                startActivity(intent);
            }
        });

        // The badge and the size line start from the in-progress list, matching the default tab.
        setDowningNumber();
        setFileSizeTextView(downingModels);

    }

    /**
     * Parses each model's fileSize string with Long.valueOf, so a null or non-numeric size throws
     * NumberFormatException. The sum goes through ExTools.b2m before display; for example, two
     * files show "2个文件   共" + b2m(sum) + "M".
     */
    private void setFileSizeTextView(List<ExDownModel> models) {
        long fileSize = 0;
        for (ExDownModel model : models) {
            fileSize += Long.valueOf(model.getExPlayMenu().getFileSize());
        }
        fileSizeTV.setText(models.size() + "个文件   共" + ExTools.b2m(fileSize) + "M");
    }


    private void changeView(LinearLayout contentView, View fileView) {
        contentView.removeAllViews();
        contentView.addView(fileView);
    }

    private void changeTabState(ImageView tabTV, TextView textView) {
        tab1Img.setVisibility(View.GONE);
        tab2Img.setVisibility(View.GONE);
        downedTV.setTextColor(getResources().getColor(R.color.ex_text_black3));
        downingTV.setTextColor(getResources().getColor(R.color.ex_text_black3));

        tabTV.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.ex_red));
    }

    /**
     * Switches the footer between the size line and the delete bar and flips the right label. Only
     * the adapter of the tab currently shown gets the new edit flag and a refresh.
     */
    private void editState(boolean isEdit) {

        if (isEdit) {
            filsSizeLayout.setVisibility(View.INVISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            rightTV.setText("取消");
        } else {
            filsSizeLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            rightTV.setText("编辑");
        }

        if (tab2Img.getVisibility() == View.VISIBLE) {
            downingAdapter.setEdit(isEdit);
            downingAdapter.notifyDataSetChanged();
        } else {
            downedAdapter.setEdit(isEdit);
            downedAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selecteAallBtn:
                if (tab2Img.getVisibility() == View.VISIBLE) {
                    downingAdapter.selecteAall();
                } else {
                    downedAdapter.selecteAall();
                }
                break;
            case R.id.deleteBtn:
                if (tab2Img.getVisibility() == View.VISIBLE) {
                    downingAdapter.deleteDate();
                } else {
                    downedAdapter.deleteDate();
                }
                // After deletion the screen leaves edit mode and the badge is recounted from
                // downingModels.
                editState(false);
                setDowningNumber();
                break;
            case R.id.downedLayout:
                changeTabState(tab1Img, downedTV);
                changeView(contenLayout, downedView);
                setFileSizeTextView(downedModels);
                break;
            case R.id.downingLayout:
                changeTabState(tab2Img, downingTV);
                changeView(contenLayout, downingView);
                setFileSizeTextView(downingModels);
                break;
            case R.id.backLayout:
                finish();
                break;
            case R.id.rightTV:
                // Edit mode is read from deleteLayout's visibility, so the right label works as a
                // toggle.
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    editState(false);
                } else {
                    editState(true);
                }
                break;

            default:
                break;
        }
    }

    private void setDowningNumber() {
        // The badge is hidden when the in-progress list is null or empty; otherwise it shows the
        // count, so three models show "3".
        if (downingModels != null && downingModels.size() > 0) {
            downingNumberTV.setVisibility(View.VISIBLE);
            downingNumberTV.setText(String.valueOf(downingModels.size()));
        } else {
            downingNumberTV.setVisibility(View.GONE);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj carries the URL key and arg1 the new progress value, and a URL with no
                // registered bar is ignored. After the set, the bar's progress (clamped to its
                // range by ProgressBar) and its max go to the adapter for the row's size text.
                case 23131:
                    String ul = (String) msg.obj;
                    int length = msg.arg1;
                    ProgressBar bar = ProgressBars.get(ul);
                    if (bar != null) {
                        bar.setProgress(length);
                        downingAdapter.setDownSizeTextView(bar.getProgress(), bar.getMax(), ul);
                    }
                    break;
                // obj carries the ExDownModel to take out of the in-progress list; List.remove
                // matches it by equals.
                case 11565:
                    ExDownModel downModel = (ExDownModel) msg.obj;
                    downingModels.remove(downModel);
                    downingAdapter.notifyDataSetChanged();

                    // The finished row for the pair is fetched again by latest play date. Rows
                    // already listed for the same chnid/pgmid are removed, and the fetched record
                    // is appended, keeping one row per pair as initView does.
                    ExDownModel model = dao.getExDownModelsByMaxPlayDate(downModel.getExPlayMenu().getChnid(), downModel.getExPlayMenu().getPgmid());

                    for (int i = 0; i < downedModels.size(); i++) {
                        if (downedModels.get(i).getExPlayMenu().getChnid().equals(model.getExPlayMenu().getChnid()) &&
                                downedModels.get(i).getExPlayMenu().getPgmid().equals(model.getExPlayMenu().getPgmid())) {
                            downedModels.remove(i);
                        }
                    }

                    downedModels.add(model);
                    downedAdapter.notifyDataSetChanged();

                    setDowningNumber();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by the in-progress adapter with a row position and that row's bar. With no downloader
     * for the URL it starts one; with one that is downloading it pauses it; with one that is not
     * downloading it does nothing.
     */
    @Override
    public void downOnclikLstener(int position, ProgressBar progressBar) {
        ExDownModel downModel = downingModels.get(position);

        String url = downModel.getExPlayMenu().getDownurl();
        // When ExTools.isNotNull rejects the row's download URL, the row only gets a toast.
        if (!ExTools.isNotNull(url)) {
            ExTools.showToast(this, "没有下载的资源");
            return;
        }

        ExDownloader dl = downloaders.get(url);
        if (dl == null) {
            // A stored ExDownloadInfo must exist for the URL, because its file size is passed to
            // the new downloader.
            ExDownloadInfo info = downInfoDao.getInfo(url);

            ExDownloader downloader = new ExDownloader(url, this, mHandler, app, info.getFileSize());
            // The downloader, the row's bar and state 1 are registered under the URL before the
            // download starts, so the handler can find the bar from the first message on.
            downloaders.put(url, downloader);
            ProgressBars.put(url, progressBar);
            down_state.put(url, 1);

            downingAdapter.notifyDataSetChanged();

            ExDownloadInfo downloadInfo = downloader.getDownloaderInfo(url);
            downloader.download(downloadInfo);
        } else {
            if (dl.isdownloading()) {
                dl.pause();
                // Removing the paused downloader means the next tap on this row takes the first
                // branch and builds a new downloader from the stored info.
                downloaders.remove(url);
                down_state.put(url, 0);
                downingAdapter.notifyDataSetChanged();
            }
        }

    }
}
