/*
 * Lists the saved appointments read through ExAppointMentDao and offers an edit mode for selecting
 * all entries and deleting them. The right-hand title text toggles edit mode. The delete bar's
 * visibility is the only record of the current mode. The adapter holds the list and does the
 * selection and deletion.
 */
package com.teltezo.gytv.activityex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExAppointMentAdapter;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;

import java.util.List;

public class ExppointmentActivity extends Activity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private TextView rightTV;
	private TextView titile;
	private LinearLayout deleteLayout;
	private Button selecteAallBtn, deleteBtn;
	private ListView appointmentList;
	private ExAppointMentDao appointMentDao;
	private ExAppointMentAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_layout_appointment);
		// The DAO must exist before initView, because initView reads the program list from it.
		appointMentDao=new ExAppointMentDao(this);

		initView();
	}

	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		rightTV = (TextView) findViewById(R.id.rightTV);
		rightTV.setText("编辑");
		rightTV.setOnClickListener(this);
		titile = (TextView) findViewById(R.id.titile);
		titile.setText("预约");
		deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
		// Hidden at start, so the screen opens in view mode. onClick reads this visibility to
		// decide which mode to switch to.
		deleteLayout.setVisibility(View.GONE);
		selecteAallBtn = (Button) findViewById(R.id.selecteAallBtn);
		selecteAallBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		appointmentList=(ListView) findViewById(R.id.appointmentList);
		List<ExProgram> exPrograms = appointMentDao.getExPrograms();
		adapter = new ExAppointMentAdapter(this, exPrograms);
		appointmentList.setAdapter(adapter);
	}

	/**
	 * Updates the delete bar, the button label and the adapter flag together, then notifies the
	 * adapter so every row redraws in the new mode.
	 */
	private void editState(boolean isEdit) {
		if (isEdit) {
			deleteLayout.setVisibility(View.VISIBLE);
			rightTV.setText("取消");
			adapter.setEdit(true);
			adapter.notifyDataSetChanged();
		}else {
			deleteLayout.setVisibility(View.GONE);
			rightTV.setText("编辑");
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.selecteAallBtn:
			adapter.selecteAall();
			break;
		case R.id.rightTV:
			if (deleteLayout.getVisibility() == View.VISIBLE) {
				editState(false);
			}else {
				editState(true);
			}
			
			break;
		case R.id.deleteBtn:
			// Leaves edit mode first and then has the adapter delete. Which entries are removed
			// depends on the selection the adapter holds.
			editState(false);
			adapter.deleteDate();
			break;

		default:
			break;
		}
	}

}
