/*
 * List adapter for audit files, where each row shows a thumbnail, title, creator name, document
 * source and a date. Rows are inflated once and reused through a ViewHolder kept in the view tag.
 * The isAudit flag, fixed at construction, chooses between showing the pass/fail icon with the
 * audit time and showing only the expected audit time. Data enters only through addItems, which
 * does not call notifyDataSetChanged, so the caller must refresh the list.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.comm.util.KConst;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.AuditFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditAdapter extends BaseAdapter {
	private List<AuditFile> audit_files;
	private LayoutInflater layoutInflater;
	private boolean isAudit;

	public AuditAdapter(Context context, boolean isAudit) {
		audit_files = new ArrayList<AuditFile>();
		layoutInflater = LayoutInflater.from(context);
		this.isAudit = isAudit;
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
		// The first use of a row inflates audit_list_item and caches its child views in a
		// ViewHolder on the tag. Reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.audit_list_item,null);
			viewHolder = new ViewHolder();
			viewHolder.url_thrumb = (ImageView) convertView.findViewById(R.id.media_list_item_thumb);
			viewHolder.title = (TextView) convertView.findViewById(R.id.media_list_item_title);
			viewHolder.user = (TextView) convertView.findViewById(R.id.media_list_item_extra1);
			viewHolder.from = (TextView) convertView.findViewById(R.id.media_list_item_extra2);
			viewHolder.audit_time = (TextView) convertView.findViewById(R.id.media_list_item_extra3);
			viewHolder.auditState = (ImageView) convertView.findViewById(R.id.auditState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Thumbnail loading is handed to KPicassoUtils with the item's thumb value.
		KPicassoUtils.get().displayImage(audit_files.get(position).thumb, viewHolder.url_thrumb);
		viewHolder.title.setText(audit_files.get(position).title);
		viewHolder.user.setText(audit_files.get(position).create_uname);
		viewHolder.from.setText(audit_files.get(position).doc_source);
		// In audit mode, state "fail" shows the unpass drawable and any other value shows pass.
		if (isAudit) {
			viewHolder.auditState.setVisibility(View.VISIBLE);
			if (audit_files.get(position).state.equals("fail")) {
				viewHolder.auditState.setImageResource(R.drawable.unpass);
			} else {
				viewHolder.auditState.setImageResource(R.drawable.pass);
			}
			// audit_time holds seconds as text. Integer.parseInt reads it, and the 1000L factor
			// makes the multiplication long, so "120" becomes 120000 ms. Non-numeric text throws
			// NumberFormatException. The date is shown as yyyy.MM.dd after the audit-time label.
			viewHolder.audit_time.setText("审核时间  "
					+ DATETIME_FMT.format(new Date(Integer.parseInt(audit_files.get(position).audit_time) * 1000L)));
		} else {
			// Outside audit mode, the date comes from expect_audit_time with the deadline label.
			// The state icon's visibility is left as the layout set it.
			viewHolder.audit_time.setText("截止时间  "
					+ DATETIME_FMT.format(new Date(Integer.parseInt(audit_files.get(position).expect_audit_time) * 1000L)));
		}

		return convertView;
	}

	/**
	 * Reports that not all items are enabled, yet isEnabled returns true for every position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * When is_clear is true, existing rows are dropped first. list must be non-null.
	 */
	public void addItems(List<AuditFile> list, boolean is_clear) {
		if (is_clear)
			audit_files.clear();
		for (AuditFile audit_file : list) {
			audit_files.add(audit_file);
		}
	}

	private class ViewHolder {
		private ImageView url_thrumb;
		private TextView title;
		private TextView user;
		private TextView from;
		private TextView audit_time;
		private ImageView auditState;
	}

	/**
	 * A single static formatter shared by every adapter instance and used from getView.
	 */
	private static SimpleDateFormat DATETIME_FMT = new SimpleDateFormat("yyyy.MM.dd", KConst.LOCALE);
}
