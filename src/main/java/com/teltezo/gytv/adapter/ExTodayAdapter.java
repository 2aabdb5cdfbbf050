/*
 * Binds today's ExPlayMenu schedule to rows and decides each row's status from the clock. Before
 * its start a row can be booked; between its start and the next row's start it is current; after
 * that it is replay. The last row stays current until 04:00 on the next day. After this first pass
 * getView applies overrides in a fixed order: the media-specific replay label, then a finished
 * download, then the programme held in ExAPPlication.exPlayMenu, and finally blanking of replay
 * rows that have no URL. live and playback also write the matching busi_type onto each item.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.util.ExTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExTodayAdapter extends ExTotalBaseAdapter<ExPlayMenu> {
	
	public Handler handler =null;
	public Activity activity;
	public SimpleDateFormat format =new SimpleDateFormat("HH:mm");
	ExAppointMentDao appointMentDao =new ExAppointMentDao(context);
	
	public String mediaType;
	/**
	 * Queried for every row to see whether the programme has a download record in state "1".
	 */
	private ExDownDao exdownDao;

	public ExTodayAdapter(Context context, List<ExPlayMenu> list,Handler handler,String mediaType) {
		super(context, list);
		this.handler  =handler;
		this.mediaType  =mediaType;
		exdownDao =new ExDownDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if(convertView ==null){
			holder =new ViewHolder();
			convertView =getLayout(position,convertView,holder);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(mList.get(position).getName());
		String playtime = mList.get(position).getTime();
		holder.tvTime.setText(playtime);
		long nextTimeSign = 0;
		// The next row's start marks the end of this one; the last row keeps 0 and takes the
		// special branch below.
		if(position != mList.size() - 1){
			nextTimeSign = parseDateTime(mList.get(position + 1).getPlayDate());
		}
		String tvStatus = null;
		long thisPlayDate = parseDateTime(mList.get(position).getPlayDate());
		long now = System.currentTimeMillis();
		
		// A future start makes the row bookable, or shows "已预约" when the appointment store already
		// matches channel, programme id and play date.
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
				// When ExAPPlication.exPlayMenu holds nothing, the airing row shows "正在播放" in
				// orange; once something is held, it shows "直播" in the normal colour and the
				// orange highlight goes to the row matched further down.
				if(nextTimeSign > now && now > thisPlayDate){
					//设置直播地址
						if(ExAPPlication.exPlayMenu == null){
							tvStatus ="正在播放";
							setTextColor(1, holder.tvTitle, holder.tvTime, holder.tvStatus);
						}else{
							tvStatus ="直播";
							setTextColor(0, holder.tvTitle, holder.tvTime, holder.tvStatus);
						}
						live(position);
					
				}else if(now > thisPlayDate ){
					//设置回播地址
					tvStatus = "回播";
					playback(position);
					setTextColor(0, holder.tvTitle, holder.tvTime, holder.tvStatus);
					
				}
			}else{
				// The last row stays current until 04:00 on the day after its start, for example
				// until 04:30 after a 23:30 start, and is replay after that.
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
		
		
		
		holder.tvStatus.setText(tvStatus);
		// The tag keeps the first-pass status; the later steps change only the text, except the
		// download step, and the final URL check reads this tag, not the text.
		holder.tvStatus.setTag(tvStatus);
		
		//文字显示的内容处理
			if("radio".equals(mediaType) && "回播".equals(tvStatus)){
				holder.tvStatus.setText("回听");
			}else if("tv".equals(mediaType) && "回播".equals(tvStatus)){
				holder.tvStatus.setText("回看");
			}
			
			
			// 下载
			ExDownModel exDownModel = exdownDao.getExDownModelsByPgmidAndStateAndDate(mList.get(position).getChnid(), mList.get(position).getPgmid(), "1", mList.get(position).getDate());
			if(!ExTools.isEmpty(exDownModel)){
				holder.tvStatus.setText("已下载");
				holder.tvStatus.setTag("已下载");
				setTextColor(3, holder.tvTitle, holder.tvTime, holder.tvStatus);
			}
			
			//节目播放先判断  如果有正在播放的改为正在播放
			if(ExAPPlication.exPlayMenu != null && ExAPPlication.exPlayMenu.getPlayDate().equals(mList.get(position).getPlayDate())){
				holder.tvStatus.setText("正在播放");
				setTextColor(1, holder.tvTitle, holder.tvTime, holder.tvStatus);
			}
			
			//没有回播地址就不写回播
			if(!ExTools.isNotNull(mList.get(position).getUrl()) && "回播".equals(holder.tvStatus.getTag())){
				holder.tvStatus.setText("");
				holder.tvStatus.setTag("");
			}
		
		
		return convertView;
	}
	/**
	 * Scheme 0 uses ex_text_black5, 1 orange, 2 grey, and 3 black for title and time with a blue
	 * status; other values change nothing.
	 */
	public void setTextColor(int coler,TextView tvTitle,TextView tvTime,TextView tvStatus){
		switch (coler) {
		case 0:
			tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
			tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
			tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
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
		case 3:
			tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_black));
			tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_black));
			tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_blue));
			break;
		default:
			break;
		}
	}
	/**
	 * Adds one calendar day and sets the hour to 4, keeping the minutes; a start at 01:15 yields
	 * 04:15 on the next calendar day.
	 */
	public long getNextFourDate(Date dNow){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dNow);
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		return calendar.getTime().getTime();
	}
	/**
	 * A null date maps to 0, so such a row is treated as already started.
	 */
	public long parseDateTime(Date time){
		long timeDate = 0;
		if(time != null){
			timeDate = time.getTime();
		}
		return timeDate;
	}
	/**
	 * Marks the item as live audio for radio or live video for tv; other media types are left
	 * unchanged.
	 */
	public void live(int position){
		if("radio".equals(mediaType)){
			mList.get(position).setBusi_type("live_audio");
		}else if("tv".equals(mediaType)){
			mList.get(position).setBusi_type("live_video");
		}
	}
	/**
	 * Both known media types get "playback".
	 */
	public void playback(int position){
		if("radio".equals(mediaType)){
			mList.get(position).setBusi_type("playback");
		}else if("tv".equals(mediaType)){
			mList.get(position).setBusi_type("playback");
		}
	}
	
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
