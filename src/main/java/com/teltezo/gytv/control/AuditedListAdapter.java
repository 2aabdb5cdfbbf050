/*
 * Read-only list adapter for audited file items, where each row shows the title, auditor name, a
 * pass/fail icon and the audit date. Rows reuse a ViewHolder through the view tag, and items are
 * only ever appended through addItems. Every row reports itself disabled.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.comm.util.KConst;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.AuditFileItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditedListAdapter extends BaseAdapter {
	private List<AuditFileItem> audit_files;
	private LayoutInflater layoutInflater;

	public AuditedListAdapter(Context context) {
		audit_files = new ArrayList<AuditFileItem>();
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return audit_files.size();
	}

	@Override
	public Object getItem(int position) {
		return audit_files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates audited_list_item once per row. In this layout the auditor name goes in extra2
		// and the date in extra1.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.audited_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.media_list_item_title);
			viewHolder.user = (TextView) convertView
					.findViewById(R.id.media_list_item_extra2);
			viewHolder.audit_time = (TextView) convertView
					.findViewById(R.id.media_list_item_extra1);
			viewHolder.auditState = (ImageView)convertView.findViewById(R.id.auditState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(audit_files.get(position).title);
		viewHolder.user.setText(audit_files.get(position).audit_uname);
		viewHolder.auditState.setVisibility(View.VISIBLE);
		// "fail" shows the unpass drawable and any other state shows pass. The icon is always made
		// visible.
		if(audit_files.get(position).state.equals("fail")){
			viewHolder.auditState.setImageResource(R.drawable.unpass);
		}else{
			viewHolder.auditState.setImageResource(R.drawable.pass);
		}
		// Seconds are parsed from text and multiplied by 1000L as a long, so large values such as
		// 2000000000 do not overflow int. Non-numeric text throws NumberFormatException.
		viewHolder.audit_time
				.setText(DATETIME_FMT.format(new Date(1000L*Integer.parseInt(audit_files.get(position).audit_time))));
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * No row can be selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Appends only: it never clears the list and does not call notifyDataSetChanged.
	 */
	public void addItems(List<AuditFileItem> list) {
		for (AuditFileItem audit_file : list) {
			audit_files.add(audit_file);
		}
	}

	private class ViewHolder {
		private TextView title;
		private TextView user;
		private TextView audit_time;
		private ImageView auditState;
	}

	/**
	 * Shared static yyyy.MM.dd formatter using KConst.LOCALE.
	 */
	private static SimpleDateFormat DATETIME_FMT = new SimpleDateFormat(
			"yyyy.MM.dd", KConst.LOCALE);
}
