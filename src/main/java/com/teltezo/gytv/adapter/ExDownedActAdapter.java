/*
 * Lists downloaded program files, showing each file's size, its duration read from the local media
 * file, and a title with a reformatted date. In edit mode, each row shows a checkbox that adds or
 * removes the row in deleteMap. Keys in deleteMap are row positions and values are the model
 * objects. selecteAall fills deleteMap with every row. deleteDate removes each selected model from
 * the list, deletes its database row and its local file, then clears the selection and redraws.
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
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.util.ExTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 已下载节目界面适配器 */
public class ExDownedActAdapter extends BaseAdapter {

	private Context context;
	/** 存储数据 */
	private List<ExDownModel> downModels;
	private LayoutInflater inflater = null;

	/**
	 * Parses stored dates in yyyyMMdd form; getView reformats them to yyyy-MM-dd for the title.
	 */
	private SimpleDateFormat dateFormat;

	/** 存储选中的位置和数据 */
	private Map<Integer, ExDownModel> deleteMap = new HashMap<Integer, ExDownModel>();

	/** 是否处于编辑状态 */
	private boolean isEdit = false;

	private ExDownDao downDao;

	public ExDownedActAdapter(Context context, List<ExDownModel> downModels) {
		this.context = context;
		this.downModels = downModels;
		inflater = LayoutInflater.from(this.context);
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		downDao = new ExDownDao(this.context);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		// Does not redraw; checkbox visibility changes only on the next bind, for example after
		// notifyDataSetChanged.
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return downModels.size();
	}

	@Override
	public Object getItem(int position) {
		return downModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExDownModel downModel = downModels.get(position);
		final ExPlayMenu exPlayMenu = downModel.getExPlayMenu();
		ViewHorld horld;
		if (convertView == null) {
			horld = new ViewHorld();
			convertView = inflater.inflate(
					R.layout.ex_layout_downed_activity_item, null);
			horld.title = (TextView) convertView.findViewById(R.id.title);
			horld.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			horld.timeLength = (TextView) convertView
					.findViewById(R.id.timeLength);
			horld.edtCheck = (CheckBox) convertView.findViewById(R.id.edtCheck);
			convertView.setTag(horld);
		} else {
			horld = (ViewHorld) convertView.getTag();
		}
		// The file size string is parsed with Long.valueOf, so a non-numeric size throws here.
		horld.fileSize.setText(ExTools.b2m(Long.valueOf(exPlayMenu.getFileSize())) + "M");
		
		// Duration comes from the media file's metadata under the "duration" key, parsed as a
		// long; rows without a local path show a deleted-resource message instead.
		if(ExTools.isNotNull(downModel.getLocalPath())){
			Map<String, Object> meta = ExTools.getMediaMetadataInfo(downModel.getLocalPath());
			String d=(String)meta.get("duration");
			horld.timeLength.setText("时长："+ExTools.formatDuring(Long.valueOf(d)));
		}else{
			horld.timeLength.setText("资源被删除");
		}
		
		// If the stored date does not parse, the exception is printed and this bind does not set
		// the title.
		try {
			String exDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(dateFormat.parse(exPlayMenu.getDate()));
			horld.title.setText(exPlayMenu.getName() + "(" + exDate + ")");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 判断是否处于删除列表
		if (isEdit) {
			horld.edtCheck.setVisibility(View.VISIBLE);
		} else {
			horld.edtCheck.setVisibility(View.GONE);
		}
		// 复用的视图上仍挂着旧位置的监听器，先移除以免误改选中状态
		horld.edtCheck.setOnCheckedChangeListener(null);
		// Compares by identity, so the box is checked only when the entry for this position is
		// this exact model object.
		if (deleteMap.get(position) == downModel) {
			horld.edtCheck.setChecked(true);
		} else {
			horld.edtCheck.setChecked(false);
		}
		// Captures this bind's position and model, so toggling edits the selection for the row
		// currently shown.
		horld.edtCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					deleteMap.put(position, downModel);
				} else {
					deleteMap.remove(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHorld {
		private TextView title;
		private TextView fileSize;
		private TextView timeLength;// 文件时长
		private CheckBox edtCheck;
	}

	/** 全选操作 */
	public void selecteAall() {
		// Replaces any earlier selection with one entry per position, then redraws so every
		// visible box shows as checked.
		deleteMap.clear();
		for (int i = 0; i < downModels.size(); i++) {
			deleteMap.put(i, downModels.get(i));
		}
		notifyDataSetChanged();
	}

	/** 删除数据 */
	public void deleteDate() {
		// Models are removed from the list by object, not by the position keys, because each
		// removal shifts later positions; the map is cleared afterwards for the same reason.
		for (Map.Entry<Integer, ExDownModel> entry : deleteMap.entrySet()) {
			// 删除数据
			downModels.remove(entry.getValue());
			// 删除数据库
			downDao.deleteExDownModelById(String.valueOf(entry.getValue().getId()));
			// 删除下载文件
			String path = entry.getValue().getLocalPath();
			File file = new File(path);
			if (file != null) {
				file.delete();
			}
		}
		deleteMap.clear();
		notifyDataSetChanged();
	}
}
