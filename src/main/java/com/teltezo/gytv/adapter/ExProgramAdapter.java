/*
 * Binds a day's ExProgram schedule to list rows and decides each row's state by comparing the
 * current clock with the row's own start time and the next row's start time. Each next row's start
 * time serves as the end of the current row, so the list is expected in start-time order. getView
 * picks a status text and one of three colour schemes. As a side effect it writes a busi_type onto
 * the item through live or playback, so each item carries the play mode its row shows.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExProgramAdapter extends ExTotalBaseAdapter<ExProgram> {
	
	public Handler handler =null;
	public Activity activity;
	public SimpleDateFormat format =new SimpleDateFormat("HH:mm");
	/**
	 * Used only for rows whose start is still ahead, to check whether the user has already booked
	 * that programme.
	 */
	ExAppointMentDao appointMentDao =new ExAppointMentDao(context);
	
	/**
	 * Expected to be "radio" or "tv"; any other value makes live and playback leave busi_type
	 * untouched.
	 */
	public String mediaType;

	public ExProgramAdapter(Context context, List<ExProgram> list,Handler handler,String mediaType) {
		super(context, list);
		this.handler  =handler;
		this.mediaType  =mediaType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		// A new row gets its holder filled by getLayout, while a recycled row takes the holder
		// stored in its tag.
		if(convertView ==null){
			holder =new ViewHolder();
			convertView =getLayout(position,convertView,holder);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(mList.get(position).getName());
		String playtime = mList.get(position).getPlaytime();
		holder.tvTime.setText(playtime);
		// Stays 0 for the last row, which sends that row into the last-item branch below; a null
		// next play date also gives 0.
		long nextTimeSign = 0;
		if(position != mList.size() - 1){
			nextTimeSign = parseDateTime(mList.get(position + 1).getPlayDate());
		}
		String tvStatus = null;
		long thisPlayDate = parseDateTime(mList.get(position).getPlayDate());
		long now = System.currentTimeMillis();
		
		// A start still in the future makes the row bookable ("预约"), or "已预约" when the appointment
		// store matches channel id, programme id and play date.
		if(now < thisPlayDate){
			tvStatus = "预约";
			live(position);
			ExProgram program = appointMentDao.getTodayExProgramByChnidAndPgmid(mList.get(position).getChnid(), mList.get(position).getPgmid(), mList.get(position).getPlayDate());
			if(program != null){
				tvStatus = "已预约";
			}
			setTextColor(2, holder.tvTitle, holder.tvTime, holder.tvStatus);
		}else{
			if(nextTimeSign > 0){
				// Between this start and the next start the programme counts as airing; for
				// example, starts of 20:00 and 20:30 with the clock at 20:10 give "正在播放" in
				// orange.
				if(nextTimeSign > now && now > thisPlayDate){
					tvStatus ="正在播放";
					live(position);
					setTextColor(1, holder.tvTitle, holder.tvTime, holder.tvStatus);
				}else if(now > thisPlayDate ){
					tvStatus = "回播";
					playback(position);
					setTextColor(0, holder.tvTitle, holder.tvTime, holder.tvStatus);
				}
			}else{
				// The last row has no successor, so it counts as airing until 04:00 on the day
				// after its start and as replay after that.
				if(now > thisPlayDate){
					// 最后一条播单特殊处理
					tvStatus = "回播";
					playback(position);
					setTextColor(0, holder.tvTitle, holder.tvTime, holder.tvStatus);
					long lastTimeSign = getNextFourDate(mList.get(position).getPlayDate());
					if(now < lastTimeSign){
						tvStatus = "正在播放";
						live(position);
						setTextColor(1, holder.tvTitle, holder.tvTime, holder.tvStatus);
					}
				}
			}
		}
		// The status string is also stored as the view's tag, where it can be read back later with
		// getTag.
		holder.tvStatus.setText(tvStatus);
		holder.tvStatus.setTag(tvStatus);
		return convertView;
	}
	/**
	 * Maps 0 to black, 1 to orange and 2 to grey on all three text views; other values leave a
	 * recycled row's colours as they were.
	 */
	public void setTextColor(int coler,TextView tvTitle,TextView tvTime,TextView tvStatus){
		switch (coler) {
		case 0:
			tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_black));
			tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_black));
			tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_black));
			break;
		case 1:
			tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
			tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
			tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
			break;
		case 2:
			tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
			tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
			tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
			break;
		default:
			break;
		}
	}
	/**
	 * Adds one calendar day and sets the hour to 4, keeping the minutes and seconds; a start at
	 * 23:30 yields 04:30 on the following day.
	 */
	public long getNextFourDate(Date dNow){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dNow);
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		return calendar.getTime().getTime();
	}
	/**
	 * A null date maps to 0, which compares as earlier than any current time, so such rows fall
	 * into the past branches.
	 */
	public long parseDateTime(Date time){
		long timeDate = 0;
		if(time != null){
			timeDate = time.getTime();
		}
		return timeDate;
	}
	/**
	 * Marks the item for live play, as audio for radio and as video for tv.
	 */
	public void live(int position){
		if("radio".equals(mediaType)){
			mList.get(position).setBusi_type("live_audio");
		}else if("tv".equals(mediaType)){
			mList.get(position).setBusi_type("live_video");
		}
	}
	/**
	 * Both media types get the same "playback" value; any other mediaType leaves busi_type as it
	 * was.
	 */
	public void playback(int position){
		if("radio".equals(mediaType)){
			mList.get(position).setBusi_type("playback");
		}else if("tv".equals(mediaType)){
			mList.get(position).setBusi_type("playback");
		}
	}
	
	/**
	 * Looks up the three text views once per inflated row so that recycled rows can reach them
	 * through the holder.
	 */
	private View getLayout(int position,View convertView,ViewHolder holder){
		convertView =mInflater.inflate(R.layout.ex_layout_program_list_item, null);
		holder.tvTitle =(TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvTime =(TextView) convertView.findViewById(R.id.tvTime);
		holder.tvStatus =(TextView) convertView.findViewById(R.id.tvStatus);
		return convertView;
	}
	
	class ViewHolder{
		private TextView tvTitle,tvTime,tvStatus;
	}

}
