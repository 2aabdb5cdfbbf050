/*
 * Shows in-progress downloads and shares per-download state with the application object, keyed by
 * download URL. The shared maps hold progress bars, download states and downloaders. Each bind
 * inflates a new row and seeds its progress bar from the cached bar or from stored resume info. It
 * then registers that bar in the application's map, replacing the earlier one. The size text is
 * tagged with the URL so setDownSizeTextView can find it in the ListView. deleteDate pauses the
 * download and drops the shared entries, the resume record, the database row and the local file.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.down.ExDownInfoDao;
import com.teltezo.gytv.down.ExDownOnclikListener;
import com.teltezo.gytv.down.ExDownloader;
import com.teltezo.gytv.util.ExTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 下载列表界面适配器 */
public class ExDowningAdapter extends BaseAdapter {

	private Context context;
	/** 存储数据 */
	private List<ExDownModel> downModels;
	private LayoutInflater inflater = null;

	private SimpleDateFormat dateFormat;

	/** 存储选中的位置和数据 */
	private Map<Integer, ExDownModel> deleteMap = new HashMap<Integer, ExDownModel>();

	/** 是否处于编辑状态 */
	private boolean isEdit = false;

	/**
	 * Resume records keyed by download URL; getView reads the completed size from them.
	 */
	private ExDownInfoDao downInfoDao;
	private ExDownDao downDao;

	/**
	 * Holds maps that outlive this adapter, so progress and state survive re-binding and
	 * recreation of the adapter.
	 */
	private ExAPPlication app;
	private ExDownOnclikListener downOnclikListener;
	/**
	 * Used only to find a row's size text by its URL tag.
	 */
	private ListView listView;

	public ExDowningAdapter(Context context, List<ExDownModel> downModels,
			ListView listView, ExAPPlication app) {
		this.context = context;
		this.downModels = downModels;
		this.listView = listView;
		this.app = app;
		inflater = LayoutInflater.from(this.context);
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		downInfoDao = new ExDownInfoDao(this.context);
		downDao = new ExDownDao(this.context);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Must be set before any download button is clicked, since the click handler calls it without
	 * a null check.
	 */
	public void setDownOnclikListener(ExDownOnclikListener downOnclikListener) {
		this.downOnclikListener = downOnclikListener;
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
		// A new row is inflated on every call, ignoring convertView, so each bind creates a new
		// ProgressBar and attaches no earlier listeners.
		View v = inflater.inflate(R.layout.ex_layout_downing_item, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView downState = (TextView) v.findViewById(R.id.downState);
		TextView downedSize = (TextView) v.findViewById(R.id.downedSize);
		CheckBox edtCheck = (CheckBox) v.findViewById(R.id.edtCheck);
		Button downBtn = (Button) v.findViewById(R.id.downBtn);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);

		try {
			String exDate = new SimpleDateFormat("yyyy-MM-dd").format(dateFormat.parse(exPlayMenu.getDate()));
			title.setText(exPlayMenu.getName() + "(" + exDate + ")");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Placeholder text, replaced below when a cached bar or resume record gives real progress.
		downedSize.setText("0M/" + ExTools.b2m(Long.valueOf(exPlayMenu.getFileSize())) + "M");
		// The download URL tag lets setDownSizeTextView locate this exact view among the list's
		// children.
		downedSize.setTag(exPlayMenu.getDownurl());

		ProgressBar cacheProgressBar = (ProgressBar) app.getProgressBars().get(exPlayMenu.getDownurl());
		Integer downState_int = app.getDown_state().get(exPlayMenu.getDownurl());

		// URLs with no recorded state are treated as waiting.
		if (downState_int == null)
			downState_int = 0;// 初始化下载状态为0，等待下载

		// The max is the file size parsed with Integer.parseInt, so a size above Integer.MAX_VALUE
		// throws.
		progress.setMax(Integer.parseInt(exPlayMenu.getFileSize()));

		// The cached bar takes precedence over the resume record. For example, a cached bar at
		// 5242880 of 10485760 gives the new bar the same max and progress, and the text is built
		// from b2m of each with MB suffixes.
		if (cacheProgressBar != null) {
			progress.setMax(cacheProgressBar.getMax());
			progress.setProgress(cacheProgressBar.getProgress());
			progress.invalidate();
			downedSize.setText(ExTools.b2m(progress.getProgress()) + "MB/"
					+ ExTools.b2m(progress.getMax()) + "MB");
		} else if (downInfoDao.isHasInfors(exPlayMenu.getDownurl())) {
			int compeleteSize = Integer.valueOf(downInfoDao.getInfo(
					exPlayMenu.getDownurl()).getCompeleteSize());
			progress.setMax(Integer.parseInt(exPlayMenu.getFileSize()));
			progress.setProgress(compeleteSize);
			progress.invalidate();
			downedSize.setText(ExTools.b2m(progress.getProgress()) + "MB/"
					+ ExTools.b2m(progress.getMax()) + "MB");
		}
		// Registered after seeding, so the next bind for this URL copies progress from the bar
		// created here.
		app.getProgressBars().put(exPlayMenu.getDownurl(), progress);

		// States 0, 1 and 2 mean waiting, downloading and complete. Complete hides the button and
		// keeps the layout's text color; any other value leaves the button and state text as
		// inflated.
		if (downState_int == 0) {
			downBtn.setText("等待");
			downBtn.setVisibility(View.VISIBLE);
			downState.setText("等待下载");
			downState.setTextColor(context.getResources().getColor(R.color.down_wait));
		} else if (downState_int == 1) {
			downBtn.setText("暂停");
			downBtn.setVisibility(View.VISIBLE);
			downState.setText("正在下载");
			downState.setTextColor(context.getResources().getColor(R.color.downing));
		} else if (downState_int == 2) {
			downBtn.setVisibility(View.GONE);
			downState.setText("下载完成");
		}

		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downOnclikListener.downOnclikLstener(position, progress);
			}
		});

		// 判断是否处于删除列表
		if (isEdit) {
			edtCheck.setVisibility(View.VISIBLE);
		} else {
			edtCheck.setVisibility(View.GONE);
		}
		// This view is freshly inflated with no listener yet, so setChecked here cannot change
		// deleteMap.
		if (deleteMap.get(position) == downModel) {
			edtCheck.setChecked(true);
		} else {
			edtCheck.setChecked(false);
		}
		edtCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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
		return v;
	}

	public void setDownSizeTextView(long progress, long totalSize,
			String chapter_url) {
		// The lookup covers only rows currently attached to the ListView; an off-screen row gives
		// null and the update is skipped. chapter_url must be the download URL used as the tag.
		TextView down_size = (TextView) listView.findViewWithTag(chapter_url);

		if (down_size != null) {
			down_size.setText(ExTools.b2m(progress) + "MB/"
					+ ExTools.b2m(totalSize) + "MB");
		}
	}

	/** 全选操作 */
	public void selecteAall() {
		deleteMap.clear();
		for (int i = 0; i < downModels.size(); i++) {
			deleteMap.put(i, downModels.get(i));
		}
		notifyDataSetChanged();
	}

	/** 删除数据 */
	public void deleteDate() {
		// Each selected download is removed from the list and its database row deleted. Its
		// downloader is paused and its shared map entries are dropped. Then its resume record and
		// its local file are deleted.
		for (Map.Entry<Integer, ExDownModel> entry : deleteMap.entrySet()) {
			// 删除数据
			downModels.remove(entry.getValue());
			// 删除数据库
			downDao.deleteExDownModelById(String.valueOf(entry.getValue().getId()));
			ExDownloader dl = app.getDownloaders().get(entry.getValue().getExPlayMenu().getDownurl());
			// Pauses only a downloader that exists and is currently downloading.
			if (dl != null && dl.isdownloading()) {
				dl.pause();
			}
			// Dropping these entries stops later binds from restoring the deleted download's
			// progress or state.
			app.getDownloaders().remove(entry.getValue().getExPlayMenu().getDownurl());
			app.getDown_state().remove(entry.getValue().getExPlayMenu().getDownurl());
			app.getProgressBars().remove(entry.getValue().getExPlayMenu().getDownurl());

			// 删除数据库断点续传记录
			downInfoDao.delete(entry.getValue().getExPlayMenu().getDownurl());
			// 删除下载文件
			String path = entry.getValue().getLocalPath();
			File file = new File(path);
			if (file != null) {
				file.delete();
			}
		}
		// Cleared after the loop because removals shift positions, so the old position keys no
		// longer match rows.
		deleteMap.clear();
		notifyDataSetChanged();
	}
}
