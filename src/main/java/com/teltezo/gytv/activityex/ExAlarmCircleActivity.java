/*
 * Lets the user toggle the days of an alarm's repeat cycle and hands the choice back to the
 * calling activity as its result. The incoming "data" extra is parsed once into the states array.
 * The adapter shows one row per weekday with a check mark taken from that array and flips the
 * entry on tap. Every exit, whether the back key, the back layout or the confirm text, goes
 * through onBackPressed, which encodes the array again and sets the result.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;

/**
 * 闹钟重复周期：按星期多选（周一为1 ... 周日为7），返回以逗号分隔的周期，未选任何一天为"0"（仅一次）
 */
public class ExAlarmCircleActivity extends ExBaseActivity {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private TextView tvTitle;
    private TextView tvRight;
    private RelativeLayout relBack;
    private ListView listview;

    /**
     * Index 0 is Monday and index 6 is Sunday, so a day number d is stored at d - 1.
     */
    private boolean[] states = new boolean[WEEK.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_alarm_circle);

        relBack = (RelativeLayout) findViewById(R.id.backLayout);
        tvTitle = (TextView) findViewById(R.id.titile);
        tvRight = (TextView) findViewById(R.id.rightTV);
        tvTitle.setText("重复");
        tvRight.setText("确定");

        // Null when the extra is absent, which initStates treats the same as "0": no days
        // selected.
        String circle = (String) getIntent().getSerializableExtra("data");
        initStates(circle);

        listview = (ListView) findViewById(R.id.mListView);
        listview.setAdapter(new CircleAdapter());

        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm takes the same path as back, so the result is set whichever way the
                // screen is left.
                onBackPressed();
            }
        });
    }

    private void initStates(String circle) {
        if (circle == null || circle.equals("0")) {
            return;
        }
        // Example: "1, 3,9,x" trims " 3" to 3 and sets Monday and Wednesday. 9 is outside 1 to 7
        // and is ignored, and "x" throws NumberFormatException, which is printed and skipped.
        for (String day : circle.split(",")) {
            try {
                int d = Integer.parseInt(day.trim());
                if (d >= 1 && d <= WEEK.length) {
                    states[d - 1] = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the array in order, so days always come out in ascending order. For example, Sunday,
     * Monday and Wednesday selected gives "1,3,7", the same form that initStates reads back in.
     */
    private String getCircle() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < states.length; i++) {
            if (states[i]) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(i + 1);
            }
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    /**
     * 返回选中的周期，ExAlarmAddActivity 按结果码 3 读取 "circle"
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("circle", getCircle());
        setResult(ExAlarmAddActivity.INT_CIRCLE, data);
        finish();
    }

    private class CircleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return WEEK.length;
        }

        @Override
        public Object getItem(int position) {
            return WEEK[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ex_layout_alarm_check_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_alarm_check_title);
            ImageView check = (ImageView) convertView.findViewById(R.id.img_alarm_check);
            title.setText(WEEK[position]);
            check.setVisibility(states[position] ? View.VISIBLE : View.INVISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this day, so several days can be selected, and then redraws so
                    // the check mark follows the new state.
                    states[position] = !states[position];
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
