/*
 * Lists downloaded programs, one row per program. Each row shows the program name, the dated name,
 * and the number of files stored for its channel and program ids. Edit mode and selection work
 * through deleteMap, keyed by row position. deleteDate removes a selected program from the list
 * and deletes every file the DAO returns for it in state "1". It then deletes all database rows
 * for that channel and program.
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 已下载界面适配器 */
public class ExDownedAdapter extends BaseAdapter {
	private Context context;
	/** 存储数据 */
	private List<ExDownModel> downModels;
	private LayoutInflater inflater = null;

	private SimpleDateFormat dateFormat;

	/** 存储选中的位置和数据 */
	private Map<Integer, ExDownModel> deleteMap = new HashMap<Integer, ExDownModel>();

	/** 是否处于编辑状态 */
	private boolean isEdit = false;

	private ExDownDao downDao;

	public ExDownedAdapter(Context context, List<ExDownModel> downModels) {
		this.context = context;
		this.downModels = downModels;
		inflater = LayoutInflater.from(this.context);
		// Parses stored dates in yyyyMMdd form; getView reformats them to yyyy-MM-dd for the
		// description line.
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		downDao = new ExDownDao(this.context);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		// Does not redraw; checkbox visibility changes only on the next bind.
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
			convertView = inflater.inflate(R.layout.ex_layout_downed_item, null);
			horld.title = (TextView) convertView.findViewById(R.id.title);
			horld.describe = (TextView) convertView.findViewById(R.id.describe);
			horld.fileNumber = (TextView) convertView
					.findViewById(R.id.fileNumber);
			horld.edtCheck = (CheckBox) convertView.findViewById(R.id.edtCheck);
			convertView.setTag(horld);
		} else {
			horld = (ViewHorld) convertView.getTag();
		}
		horld.title.setText(exPlayMenu.getName());
		// Runs a database count on every bind, using the program's channel and program ids.
		int fileNumber = downDao.getDownPgmidCount(exPlayMenu.getChnid(),
				exPlayMenu.getPgmid());
		horld.fileNumber.setText("共" + fileNumber + "个文件");
		// On a ParseException the stack trace is printed and this bind does not set the
		// description.
		try {
			String exDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(dateFormat.parse(exPlayMenu.getDate()));
			horld.describe.setText(exPlayMenu.getName() + "(" + exDate + ")");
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
		// Checked only when the entry for this position is this exact model object, compared by
		// identity.
		if (deleteMap.get(position) == downModel) {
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
		private TextView describe;
		private TextView fileNumber;// 文件数量
		private CheckBox edtCheck;
	}

	/** 全选操作 */
	public void selecteAall() {
		// Maps every position to its model, discarding the previous selection, and redraws so the
		// boxes appear checked.
		deleteMap.clear();
		for (int i = 0; i < downModels.size(); i++) {
			deleteMap.put(i, downModels.get(i));
		}
		notifyDataSetChanged();
	}

	/** 删除数据 */
	public void deleteDate() {
		// Models leave the list by object rather than by position key, since positions shift as
		// rows are removed; the map is cleared afterwards.
		for (Map.Entry<Integer, ExDownModel> entry : deleteMap.entrySet()) {
			// 删除数据
			downModels.remove(entry.getValue());
			// 删除下载文件：该节目每个已下载的文件
			for (ExDownModel downed : downDao.getExDownModelsByPgmidAndState(entry.getValue()
					.getExPlayMenu().getChnid(), entry.getValue().getExPlayMenu().getPgmid(), "1")) {
				new File(downed.getLocalPath()).delete();
			}
			// 删除数据库
			downDao.deleteExDownModelByPgmidAndChnid(entry.getValue()
					.getExPlayMenu().getChnid(), entry.getValue()
					.getExPlayMenu().getPgmid());
		}
		deleteMap.clear();
		notifyDataSetChanged();
	}

}
