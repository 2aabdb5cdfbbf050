/*
 * Binds ExAlarm rows in a list: a title, an AM/PM label plus repeat text, an on/off button and an
 * edit-mode checkbox. The static ExAlarmListActivity.showEditor flag decides whether the button or
 * the checkbox is visible. Checkbox state lives in the caller's checkedPostion list, which this
 * adapter adds to and removes from in place. The button switches an alarm's status between 0 (on)
 * and -1 (off), writes it through ExAlarmDao, and cancels or schedules it with ExAlarmUtil.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExAlarmListActivity;
import com.teltezo.gytv.bean.ExAlarm;
import com.teltezo.gytv.db.ExAlarmDao;
import com.teltezo.gytv.util.ExAlarmUtil;
import com.teltezo.gytv.util.ExTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 电子闹钟列表适配器
 */
public class ExAlarmListAdapter extends ExTotalBaseAdapter<ExAlarm> {

    public Activity activity;
    public Handler handler = null;
    private SimpleDateFormat dateFormat;
    /**
     * Positions of checked rows; the caller owns this list and the checkbox listener changes it in
     * place.
     */
    private List<Integer> checkedPostion;
    ExAlarmUtil alarmUtil = new ExAlarmUtil(context);

    public ExAlarmListAdapter(Context context, List<ExAlarm> list,
            Handler handler, List<Integer> checkedPostion) {
        super(context, list);
        this.handler = handler;
        this.checkedPostion = checkedPostion;
        // Only its calendar is used, by getTimeFormat, to read the AM/PM field.
        dateFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * 需要加载的item控件总类型数
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayout(position, convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The calendar is attached to dateFormat so getTimeFormat can read AM_PM from the derived
        // time. timeText therefore holds only that label, not the time itself.
        Date date = ExTools.setPlayTimeToDate(mList.get(position).getTitle(),
                new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dateFormat.setCalendar(calendar);
        String timeText = getTimeFormat(dateFormat);
        holder.tvTitle.setText(mList.get(position).getTitle());
        holder.tvCircle.setText(timeText
                + "   "
                + ExTools.showCircleTextView(mList.get(position).getCircle()));
        // A status other than 0 or -1 leaves the button's selected state as it was on the reused
        // view.
        if(mList.get(position).getStatus()==0)
        	holder.openBtn.setSelected(true);
        else if(mList.get(position).getStatus()==-1)
	       	  holder.openBtn.setSelected(false); 
        if (ExAlarmListActivity.showEditor) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.openBtn.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.openBtn.setVisibility(View.VISIBLE);
        }
        addListener(holder, position);
        // Final copy so the anonymous listener can reach the holder bound in this call.
        final ViewHolder holder1=holder;
        holder.openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling updates the stored status first, then cancels the alarm or schedules it
				// at its stored time of day.
				if(holder1.openBtn.isSelected()){
					holder1.openBtn.setSelected(false);
					 mList.get(position).setStatus(-1);//更改状态为关闭
					 ExAlarmDao.getInstance(context).update(mList.get(position));
					//取消闹钟
					alarmUtil.cancle((int)mList.get(position).get_id(),mList.get(position));
				}else{
			      holder1.openBtn.setSelected(true); 
			      mList.get(position).setStatus(0);//更改状态为打开
				  ExAlarmDao.getInstance(context).update(mList.get(position));
				  Date dNow = new Date();
				  Calendar calendar = Calendar.getInstance();
				  calendar.setTime(ExTools.setPlayTimeToDate(mList.get(position).getTitle(), dNow));
				  // A time at or before now moves to the next day. For example, 07:30 derived
				  // today and checked at 08:00 is scheduled for 07:30 tomorrow.
				  if (!calendar.getTime().after(dNow))
				      calendar.add(Calendar.DAY_OF_MONTH, 1);//设置定时器
			      // The row id, narrowed to int, identifies the alarm to ExAlarmUtil here and in
			      // the cancel branch.
			      alarmUtil.set(calendar.getTimeInMillis(),(int)mList.get(position).get_id(),mList.get(position));
			      Toast.makeText(context, "设置来电铃声成功！", Toast.LENGTH_SHORT).show();
				}
		       
			}
		});
        return convertView;
    }

    /**
     * 为checkbox添加事件监听，可以针对每一个checkbox
     * 
     * */
    private void addListener(ViewHolder holder, int position) {
        // The tag is set before setChecked, so a listener still attached from an earlier binding
        // reads this row's position. Since the checked state then matches checkedPostion, such a
        // callback neither adds a duplicate nor removes anything.
        holder.checkBox.setTag(position);
        if (checkedPostion.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // The contains check keeps each position in the list at most once.
                            if (!checkedPostion.contains(buttonView.getTag())) {
                                checkedPostion.add((Integer) buttonView
                                        .getTag());
                            }
                        } else {
                            // The Integer cast makes this remove(Object), which drops the position
                            // value instead of treating it as an index.
                            checkedPostion.remove((Integer) buttonView.getTag());
                        }
                    }
                });
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvCircle;
        private Button openBtn;
        int flag;
        private CheckBox checkBox;
    }

    /**
     * 获取列表item的布局文件对象
     */
    private View getLayout(int position, View convertView, ViewHolder holder) {
        View v = mInflater.inflate(R.layout.ex_layout_alarm_list_item, null);
        holder.tvTitle = (TextView) v.findViewById(R.id.title);
        holder.tvCircle = (TextView) v.findViewById(R.id.content);
        holder.openBtn = (Button) v.findViewById(R.id.btn);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        return v;
    }

    public String getTimeFormat(SimpleDateFormat dateFormat) {
        int amPm = dateFormat.getCalendar().get(Calendar.AM_PM);
        String amStr = "";
        // Returns only a morning or afternoon label with a leading space; an AM_PM value that is
        // neither gives an empty string.
        if (amPm == Calendar.AM) {
            amStr = " 上午";
        } else if (amPm == Calendar.PM) {
            amStr = " 下午";
        }
        return amStr;
    }
}
