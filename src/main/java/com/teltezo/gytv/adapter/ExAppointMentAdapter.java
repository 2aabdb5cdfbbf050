/*
 * Lists appointed ExProgram entries with their name and a date label (today, tomorrow, or
 * year-month-day) followed by the play time. In edit mode each row shows a checkbox. Checked rows
 * are held in deleteMap keyed by position; selecteAall marks every row. deleteDate removes each
 * marked program from the list and through ExAppointMentDao, then clears the marks and refreshes.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExAppointMentAdapter extends BaseAdapter {
	private Context context;
	private List<ExProgram> exPrograms;
	private LayoutInflater inflater;
	/**
	 * Maps position to program for rows marked for deletion; an entry counts as checked only while
	 * the program at that position is the same object.
	 */
	private Map<Integer, ExProgram> deleteMap = new HashMap<Integer, ExProgram>();
	private ExAppointMentDao appointMentDao;
	private boolean isEdit = false;

	public ExAppointMentAdapter(Context context, List<ExProgram> exPrograms) {
		super();
		this.context = context;
		this.exPrograms = exPrograms;
		this.inflater = LayoutInflater.from(context);
		this.appointMentDao = new ExAppointMentDao(context);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return exPrograms.size();
	}

	@Override
	public Object getItem(int position) {
		return exPrograms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExProgram program = exPrograms.get(position);
		ViewHorld horld = null;
		if (convertView == null) {
			horld = new ViewHorld();
			convertView = inflater.inflate(R.layout.ex_layout_appointment_item,
					null);
			horld.title = (TextView) convertView.findViewById(R.id.title);
			horld.time = (TextView) convertView.findViewById(R.id.time);
			horld.edtCheck = (CheckBox) convertView.findViewById(R.id.edtCheck);
			convertView.setTag(horld);
		} else {
			horld = (ViewHorld) convertView.getTag();
		}
		horld.title.setText(program.getName());
		// Any exception while building the date label, such as a null play date, is printed and
		// the row keeps its previous time text.
		try {
			Calendar calendar = Calendar.getInstance();
			Calendar newCalendar = Calendar.getInstance();
			calendar.setTime(program.getPlayDate());

			// Cloning today's calendar and adding one DATE gives tomorrow, rolling over month and
			// year ends.
			Calendar tomorrow = (Calendar) newCalendar.clone();
			tomorrow.add(Calendar.DATE, 1);
			String temp = "";
			// Compares the full calendar date (year and day of year) against today and tomorrow.
			if (isSameDay(calendar, newCalendar)) {
				temp = "今天 ";
			} else if (isSameDay(calendar, tomorrow)) {
				temp = "明天 ";
			} else {
				// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so a
				// month field of 2 and a day of 5 print as "-3-5".
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int d = calendar.get(Calendar.DATE);
				temp = year + "-" + month + "-" + d + " ";
			}
			horld.time.setText(temp + "(" + program.getPlaytime() + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isEdit) {
			horld.edtCheck.setVisibility(View.VISIBLE);
		} else {
			horld.edtCheck.setVisibility(View.GONE);
		}
		// 复用的控件上还挂着上一行的监听，先移除再设置勾选状态
		horld.edtCheck.setOnCheckedChangeListener(null);
		// Because this compares identity, a mark left at this position for a different object
		// shows as unchecked.
		if (deleteMap.get(position) == program) {
			horld.edtCheck.setChecked(true);
		} else {
			horld.edtCheck.setChecked(false);
		}

		horld.edtCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							deleteMap.put(position, program);
						} else {
							deleteMap.remove(position);
						}
					}
				});
		return convertView;
	}

	public void selecteAall() {
		for (int i = 0; i < exPrograms.size(); i++) {
			deleteMap.put(i, exPrograms.get(i));
		}
		notifyDataSetChanged();
	}

	public void deleteDate() {
		for (Map.Entry<Integer, ExProgram> entry : deleteMap.entrySet()) {
			// Removal is by value, so deleting earlier items during the loop does not change which
			// programs are removed.
			exPrograms.remove(entry.getValue());
			appointMentDao.deleteExProgramById(entry.getValue().getId());
		}
		deleteMap.clear();
		notifyDataSetChanged();
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// The year is compared too, so the same day of year in different years does not count as
		// the same day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private class ViewHorld {
		TextView title;
		TextView time;
		CheckBox edtCheck;
	}
}
