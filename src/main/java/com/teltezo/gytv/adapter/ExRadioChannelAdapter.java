/*
 * Lists radio or TV channels, showing each channel's name and the name of the programme it is
 * airing now. For each row getView asks the local ExPlayMenuDao for today's schedule. If a
 * schedule exists, the current programme's name is shown at once. Otherwise the row shows the
 * channel introduction while a pooled task fetches the schedule, stores it and then patches the
 * row it finds by its position tag. type chooses both the layout and the DAO, so it must be
 * "radio" or "tv" for a row to inflate.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExPlayMenuDao;
import com.teltezo.gytv.net.ExDataParse;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExAsyncPool;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.util.ExUniversalImageLoaderOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExRadioChannelAdapter extends ExTotalBaseAdapter<ExChannel> {
	private String type;
	private ExPlayMenuDao exPlayMenuDao;
	
	/**
	 * Bound to the looper of the thread that builds the adapter; the background fetch posts its
	 * parsing, DAO writes and view update here.
	 */
	private Handler handler =new Handler();
	/**
	 * Searched by tag once a fetch completes, to find the row that asked for the data.
	 */
	private ListView listView;

	public ExRadioChannelAdapter(Context context, List<ExChannel> list,String type,ListView listview) {
		super(context, list);
		this.type  =type;
		this.exPlayMenuDao =new ExPlayMenuDao(context, type);
		this.listView =listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExChannel channel = mList.get(position);
		ViewHorld horld = null;
		if (convertView == null) {
			horld = new ViewHorld();
			// Only the tv layout has an image view; for radio videoImg stays null, which is why
			// the logo is loaded only when type is tv.
			if("radio".equals(type)){
				convertView = mInflater.inflate(R.layout.ex_layout_radio_channel_item, null);
				horld.show_name = (TextView) convertView.findViewById(R.id.show_name);
				horld.title = (TextView) convertView.findViewById(R.id.title);
			}else if("tv".equals(type)){
				convertView = mInflater.inflate(R.layout.ex_layout_video_channel_item, null);
				horld.show_name = (TextView) convertView.findViewById(R.id.show_name);
				horld.title = (TextView) convertView.findViewById(R.id.title);
				horld.videoImg = (ImageView) convertView.findViewById(R.id.videoImg);
			}
			
			convertView.setTag(horld);
		} else {
			horld = (ViewHorld) convertView.getTag();
		}
		if("tv".equals(type)){
			//频道图片
			ExAPPlication.getImageLoader().displayImage(channel.getLogo_normal(),horld.videoImg,ExUniversalImageLoaderOptions.getListOptions(R.drawable.ex_ico_play));
		}
		//当前节目
		horld.show_name.setText(channel.getIntroduce());
		// The position tag lets the fetch callback find this view through
		// listView.findViewWithTag(position); a recycled row now showing another position no
		// longer matches and is left alone.
		horld.show_name.setTag(position);
		//频道名称
		horld.title.setText(channel.getName());
		
		//获取当前频道今天播单
		SimpleDateFormat formatNow = new SimpleDateFormat("yyyyMMdd");
		// The DAO is keyed by a yyyyMMdd string of the date ExTools.getExDate gives for offset 0,
		// while the web request below uses yyyy-MM-dd of the plain current date.
		String nowTimeStr = formatNow.format(ExTools.getExDate(new Date(),0).getDate());
		List<ExPlayMenu> todaylist = exPlayMenuDao.getExPlayMenusByDates(nowTimeStr,channel.getId());
		
		if(todaylist == null || todaylist.isEmpty()){
			//发异步请求获取播单
			SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
			// A network request starts whenever a row finds no stored schedule for today.
			AsyGetExPlayMenuData(channel,position,format.format(new Date()));
		}else{
			//获取当前时间节目
			ExPlayMenu exPlayMenu = exPlayMenuDao.getCurrentExPlayMenu(ExTools.getExDate(new Date(),0).getDate(),channel.getId());
			horld.show_name.setText(exPlayMenu.getName());
		}
		
		return convertView;
	}

	//初始化数据
	private void AsyGetExPlayMenuData(final ExChannel channel,final int position,final String strDate) {
		ExAsyncPool.getAsyncPool().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread, so the network call stays off the thread that draws
					// the list.
					final String result = ExWebUtil.getInstance().getPlayList(channel.getId(), strDate);
					if(ExTools.isNotNull(result)){
						
						// Parsing, storing and the view update are all posted back to the handler
						// instead of running on the pool thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								ExDate itemDate = new ExDate();
								itemDate.setDate(new Date());
								ArrayList<ExPlayMenu> res_list = ExDataParse.instance(context).pasePlayList(result, itemDate, channel ,60*1000l);
								// A null or empty parse result is not stored, and the lookup below
								// may then return null, which skips the update.
								if(res_list != null && !res_list.isEmpty()){
									exPlayMenuDao.addExPlayMenuList(res_list);
								}
								//获取当前播单
								ExPlayMenu exPlayMenu = exPlayMenuDao.getCurrentExPlayMenu(ExTools.getExDate(new Date(),0).getDate(),channel.getId());
								TextView show_name = (TextView) listView.findViewWithTag(position);
								// Nothing changes if the row has scrolled out of view or no
								// programme covers the current time.
								if(show_name != null && exPlayMenu != null){
									show_name.setText(exPlayMenu.getName());
								}
							}
						});
					}
				} catch (Exception e) {
					// Only failures of the fetch itself land here; exceptions inside the posted
					// runnable happen later on the handler thread, outside this block.
					e.printStackTrace();
				}
			}
		});
		
	}

	private class ViewHorld {

		TextView show_name;
		TextView title;
		ImageView videoImg;
	}

}
