/*
 * Lists the finished records for one programme. The ExPlayMenu passed under "exPlayMenu" supplies
 * the title and the chnid/pgmid used to query the dao for state "1" records. Tapping a row opens a
 * player screen chosen by the record's type. Edit mode is toggled by the right label and tracked
 * by deleteLayout's visibility; it shows a footer whose buttons select all rows or delete the
 * selected ones through the adapter.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExDownedActAdapter;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExDownDao;

import java.util.List;

public class ExDownedActivity extends ExBaseActivity implements View.OnClickListener {

    private ExDownDao downDao;
    private RelativeLayout backLayout;
    private TextView titile;
    private LinearLayout deleteLayout;
    private Button selecteAallBtn, deleteBtn;
    private TextView rightTV;
    // 已经下载
    private ListView downedList;
    private List<ExDownModel> downedModels;
    private ExDownedActAdapter downedAdapter;
    private ExPlayMenu exPlayMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_downed_activity);
        // Read before initView, which uses its name, chnid and pgmid at once; a missing extra
        // fails there.
        exPlayMenu = (ExPlayMenu) getIntent().getSerializableExtra("exPlayMenu");
        downDao = new ExDownDao(this);
        initView();
    }

    private void initView() {
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        deleteLayout.setVisibility(View.GONE);

        titile = (TextView) findViewById(R.id.titile);
        titile.setText(exPlayMenu.getName());

        rightTV = (TextView) findViewById(R.id.rightTV);
        rightTV.setText("编辑");
        rightTV.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        selecteAallBtn = (Button) findViewById(R.id.selecteAallBtn);
        deleteBtn = (Button) findViewById(R.id.deleteBtn);

        selecteAallBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        downedList = (ListView) findViewById(R.id.downedList);
        // Only records whose chnid and pgmid match the passed menu and whose state is "1" are
        // listed. This is the same pair ExDownActivity collapses into one row.
        downedModels = downDao.getExDownModelsByPgmidAndState(exPlayMenu.getChnid(), exPlayMenu.getPgmid(), "1");
        downedAdapter = new ExDownedActAdapter(this, downedModels);
        downedList.setAdapter(downedAdapter);

        downedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ExDownModel downModel = downedModels.get(position);

                // "radio" records open ExRadioMainActvity with mini set to true, and "tv" records
                // open ExVideoDetailActivity, each with the whole record under "downModel". A null
                // or other type does nothing, because equals is called on the constants.
                String type = downModel.getType();
                if ("radio".equals(type)) {
                    Intent intent = new Intent(ExDownedActivity.this, ExRadioMainActvity.class);
                    intent.putExtra("downModel", downModel);
                    intent.putExtra("mini", true);
                    startActivity(intent);
                } else if ("tv".equals(type)) {
                    Intent intent = new Intent(ExDownedActivity.this, ExVideoDetailActivity.class);
                    intent.putExtra("downModel", downModel);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The adapter gets the same flag as the footer and is refreshed, so the rows redraw to match
     * the mode.
     */
    private void editState(boolean isEdit) {
        if (isEdit) {
            deleteLayout.setVisibility(View.VISIBLE);
            rightTV.setText("取消");
        } else {
            deleteLayout.setVisibility(View.GONE);
            rightTV.setText("编辑");
        }
        downedAdapter.setEdit(isEdit);
        downedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selecteAallBtn:
                downedAdapter.selecteAall();
                break;
            case R.id.deleteBtn:
                // After deletion the screen drops back out of edit mode.
                downedAdapter.deleteDate();
                editState(false);
                break;
            case R.id.backLayout:
                finish();
                break;
            case R.id.rightTV:
                // deleteLayout's visibility doubles as the edit flag.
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
}
