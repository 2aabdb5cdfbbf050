/*
 * Turns JSON reply text from the server into lists of app beans: home banners, home modules,
 * channels, programme schedules, playback menus and DJs, plus a list of alarm sounds built from
 * plain file names. Each JSON parser first asks ExFilterR whether err_code is "0"; if it is not
 * and err_msg has text, the parser throws ExMyException, which its own catch block takes, so the
 * caller just gets null. Any JSON or other exception likewise yields null rather than a partial
 * list. The schedule and playback parsers combine each item's colon-separated play time with a
 * caller-supplied day through setPlayTimeToDate. One shared instance is handed out by
 * instance(Context).
 */
package com.teltezo.gytv.net;

import android.content.Context;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExAlarmSound;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.bean.ExDj;
import com.teltezo.gytv.bean.ExHomeItem;
import com.teltezo.gytv.bean.ExHomeItemBanner;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.bean.ExProgram;
import com.teltezo.gytv.util.ExMyException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExDataParse extends ExJsonPacket{
	
	 /**
	  * Holds the object that instance() hands out; it is built on the first call and then kept in
	  * this static field.
	  */
	 private static ExDataParse exDataParse=null;
	 /**
	  * Checks each reply's err_code and err_msg before any array is read; this one filter serves
	  * every JSON parse method below.
	  */
	 ExFilterR exFilterR=new ExFilterR();
	 
	 public ExDataParse(Context con) {
			super(con);
		}
	 
	 public static ExDataParse instance(Context con) {
			// Only the first call builds the parser, so the Context passed on any later call is
			// ignored.
			if (exDataParse == null) {
				exDataParse = new ExDataParse(con);
			}
			return exDataParse;																																														
		}
	 
	 /**
		解析首页BANNAER数据
		:exBanner_id->映射类HomeItemBanner的id
		:exPost_type->映射类HomeItemBanner的post_type
		:exTitle  ->映射类HomeItemBanner的title
		:exThumb ->映射类HomeItemBanner的thumb
		*/
		public ArrayList<ExHomeItemBanner> homeBannerList(String pacString) {
			try {
				ArrayList<ExHomeItemBanner> exList = new ArrayList<ExHomeItemBanner>();
				JSONObject jObject = new JSONObject(pacString);
				// A false result alone does not stop parsing: only a non-empty err_msg throws, so
				// a reply with a non-zero code and no message still goes on to read "data".
				boolean boolEnter=exFilterR.filteCode(jObject);
				if(!boolEnter){
					String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						// Thrown inside the try, this is taken by the generic catch below and
						// turned into a null return.
						throw new ExMyException(errorContent);
					}
				}
				// getJSONArray throws JSONException when "data" is absent or is not an array,
				// which also ends in null.
				JSONArray jArray = jObject.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					ExHomeItemBanner exHomeItemBanner = new ExHomeItemBanner();
					exHomeItemBanner.setId(getString("id",jArray.getJSONObject(i)));
					exHomeItemBanner.setPost_type(getString("post_type",jArray.getJSONObject(i)));
					exHomeItemBanner.setTitle(getString("title",jArray.getJSONObject(i)));
					exHomeItemBanner.setThumb(getString("thumb",jArray.getJSONObject(i)));
					exList.add(exHomeItemBanner);
				}
				// An empty "data" array gives an empty list, not null, so callers can tell an
				// empty result from a failure.
				return exList;
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return null ;
		}
		/**
		解析首页CONTEXT数据
		:exContent->映射类HomeItem的content
		:exOrder->映射类HomeItem的order
		:exModule_type->映射类HomeItem的module_type
		:exTitle  ->映射类HomeItem的title
		:exThumb ->映射类HomeItem的thumb
		*/
		
		public ArrayList<ExHomeItem> homeContentList(String pacString) {
			try {
				ArrayList<ExHomeItem> exList = new ArrayList<ExHomeItem>();
				JSONObject jObject = new JSONObject(pacString);
			    boolean boolEnter=exFilterR.filteCode(jObject);
			     if(!boolEnter){
				   String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						throw new ExMyException(errorContent);
					}
			      }
				// Home modules are read from the "module" array rather than "data".
				JSONArray jArray = jObject.getJSONArray("module");
				for (int i = 0; i < jArray.length(); i++) {
					ExHomeItem exHomeItem = new ExHomeItem();
					exHomeItem.setContent(getString("content",jArray.getJSONObject(i)));
					// order must be numeric text: "2" becomes 2, while text such as "a" makes
					// Integer.valueOf throw NumberFormatException, and the whole list comes back
					// null.
					exHomeItem.setOrder(Integer.valueOf(getString("order",jArray.getJSONObject(i))));
					exHomeItem.setModule_type(getString("module_type",jArray.getJSONObject(i)));
					exHomeItem.setTitle(getString("title",jArray.getJSONObject(i)));
					exHomeItem.setThumb(getString("thumb",jArray.getJSONObject(i)));
					// Every module is stamped with the id of the user held by the application
					// object at the moment of parsing.
					exHomeItem.setUserId(ExAPPlication.getApplication().getUser_2().getUser_id());
					exList.add(exHomeItem);
				}
				return exList;
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return null ;
		}
	
		/**
		 * 解析频道列表
		 *  :exChannelId->映射类ExChannel的ChannelId
		 *  :exChannelName->映射类ExChannel的ChannelName
		 *  :exLogoNormal ->映射类ExChannel的LogoNormal
		 *  :exLogoPress  ->映射类ExChannel的LogoPress
		 *  :exIntroduce  ->映射类ExChannel的Introduce 
		 *  :exLiveHls    ->映射类ExChannel的LiveHls
		 */
		public ArrayList<ExChannel>  paseChannelList(String pacString){
			try{
				ArrayList<ExChannel> exList=new ArrayList<ExChannel>();
				JSONObject jObject= new JSONObject(pacString);
			    boolean boolEnter=exFilterR.filteCode(jObject);
			    if(!boolEnter){
					String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						throw new ExMyException(errorContent);
					}
				}
				// Channels come from the "channel" array; a missing array or any bad entry
				// discards the whole list.
				JSONArray jArray = jObject.getJSONArray("channel");
				for(int i=0;i<jArray.length();i++){
					ExChannel exChannel =new ExChannel();
					exChannel.setId(getString("id",jArray.getJSONObject(i)));
					exChannel.setName(getString("name",jArray.getJSONObject(i)));
					exChannel.setLogo_normal(getString("logo_normal", jArray.getJSONObject(i)));
					exChannel.setLogo_press(getString("logo_press", jArray.getJSONObject(i)));
					exChannel.setIntroduce(getString("introduce", jArray.getJSONObject(i)));
					exChannel.setLive_hls(getString("live_hls", jArray.getJSONObject(i)));
					exChannel.setUserId(ExAPPlication.getApplication().getUser_2().getUser_id());//得到当前登录用户id
					exList.add(exChannel);
				}
				return exList;
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 正在直播及接下来的直播
		 *  :exPgmid->映射类ExProgram的pgmid
		 *  :exBusi_id ->映射类ExProgram的Busi_id
		 *  :exChnid ->映射类ExProgram的Chnid
		 *  :exName  ->映射类ExProgram的Name
		 *  :exPlaytime  ->映射类ExProgram的Playtime
		 *  :exPlaymode  ->映射类ExProgram的Playmode
		 *  :exComment  ->映射类ExProgram的Comment
		 *  :exDj ->映射类ExProgram的Dj
		 *  :exPlayDate  ->映射类ExProgram的PlayDate
		 */
		
		public ArrayList<ExProgram> pasePgmList(String pacString,ExDate exExDate,String exChnName){
			// exExDate supplies the day on which every programme is placed; a null exExDate throws
			// inside the loop and the method returns null.
			try{ 
				ArrayList<ExProgram> exList=new ArrayList<ExProgram>();
				JSONObject jObject = new JSONObject(pacString);
			    boolean boolEnter=exFilterR.filteCode(jObject);
				if(!boolEnter){
					String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						throw new ExMyException(errorContent);
					}
				}
				JSONArray jArray = jObject.getJSONArray("pgm");
				for(int i=0;i<jArray.length();i++){
				    ExProgram exExPlay=new ExProgram();
				    exExPlay.setChnid(getString("chnid",jArray.getJSONObject(i)));
				    exExPlay.setChnName(exChnName);
					exExPlay.setPgmid(getString("pgmid",jArray.getJSONObject(i)));
					// Busi_id is filled from the same pgmid key as Pgmid, so both fields hold
					// equal values.
					exExPlay.setBusi_id(getString("pgmid", jArray.getJSONObject(i)));
					exExPlay.setName(getString("name", jArray.getJSONObject(i)));
					exExPlay.setPlaytime(getString("playtime", jArray.getJSONObject(i)));
					exExPlay.setPlaymode(getString("playmode", jArray.getJSONObject(i)));
					exExPlay.setComment(getString("comment", jArray.getJSONObject(i)));
					exExPlay.setDj(getString("dj", jArray.getJSONObject(i)));
					// The play time, e.g. "19:30", is put on exExDate's day, giving that day at
					// 19:30; a malformed time throws, and the whole list is dropped.
					Date playdate =setPlayTimeToDate(exExPlay.getPlaytime(),exExDate.getDate());
					exExPlay.setPlayDate(playdate);
					exList.add(exExPlay);
				}
				return exList;
			}catch(JSONException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 转化playdate=yyyy-mm-dd 的date格式
		 * @param playtiem 节目单时间
		 * @param date    批次
		 * @return 组合成功的节目单时间
		 */
		public Date setPlayTimeToDate(String playtiem,Date date){
			// Starts from the given date, so the year, month, day, seconds and milliseconds are
			// kept and only the hour and minute are replaced.
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(date);
			// playtiem needs at least two colon-separated parts: "08:05:00" gives 8 and 5 and
			// ignores the third part, while "0805" has one part, so times[1] throws
			// ArrayIndexOutOfBoundsException; nothing here catches it, so it reaches the caller's
			// handler.
			String[] times=playtiem.split(":");
		    int firstHour=Integer.valueOf(times[0]);
		    int firstMinutes=Integer.valueOf(times[1]);
		    // With the default lenient Calendar, an hour such as 25 rolls over into the next day
		    // instead of failing.
		    calendar.set(Calendar.HOUR_OF_DAY, firstHour);
		    calendar.set(Calendar.MINUTE, firstMinutes);
		   
			return calendar.getTime();
		}
		/**
		 * 指定时间段的回看节目单
		 *  :exChnid->映射类ExPlayMenu的chnid
		 *  :exPlay_id ->映射类ExPlayMenu的play_id
		 *  :exbusi_type ->映射类ExPlayMenu的busi_type
		 *  :exTime  ->映射类ExPlayMenu的Time
		 *  :exBusi_id  ->映射类ExPlayMenu的busi_id
		 *  :exChnName  ->映射类ExPlayMenu的chnName
		 *  :exPlayDate ->映射类ExPlayMenu的PlayDate
		 *  :exTimeable ->映射类ExPlayMenu的timeable
		 */
		public ArrayList<ExPlayMenu> pasePlayList(String pacString,ExDate exDate,ExChannel exChannel,long timeAble){
			try{
				ArrayList<ExPlayMenu> exList=new ArrayList<ExPlayMenu>();
				JSONObject jObject = new JSONObject(pacString);
				boolean boolEnter=exFilterR.filteCode(jObject);
				if(!boolEnter){
					String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						throw new ExMyException(errorContent);
					}
				}
				// isNull is true when "play" is missing or is JSON null; that case returns null
				// early, the same value that failures return.
				if(jObject.isNull("play")){
					return null;
				}
				JSONArray jArray = jObject.getJSONArray("play");
				for(int i=0;i<jArray.length();i++){
				    ExPlayMenu exPlayMenu=new ExPlayMenu();
				    exPlayMenu.setChnid(getString("chnid", jArray.getJSONObject(i)));
					exPlayMenu.setPlay_id(getString("playid", jArray.getJSONObject(i)));
					exPlayMenu.setPgmid(getString("pgmid", jArray.getJSONObject(i)));
					exPlayMenu.setDate(getString("playdate", jArray.getJSONObject(i)));
					exPlayMenu.setName(getString("name", jArray.getJSONObject(i)));
					// The channel name comes from the caller's ExChannel, because the reply
					// entries do not carry it; a null exChannel throws, and null is returned.
					exPlayMenu.setChnName(exChannel.getName());
					// Every entry is tagged as playback, whatever the reply contains.
					exPlayMenu.setBusi_type("playback");
					// The play time is kept as text on the entry and is also reused below to build
					// its Date.
					String playtime =getString("playtime",jArray.getJSONObject(i));
					exPlayMenu.setTime(playtime);
					exPlayMenu.setBusi_id(getString("pgmid", jArray.getJSONObject(i)));
					exPlayMenu.setPresenters(getString("presenters",jArray.getJSONObject(i)));
					System.out.println("主持人Presenters="+exPlayMenu.getPresenters());
					exPlayMenu.setUrl(getString("url",jArray.getJSONObject(i)));
					exPlayMenu.setDownable(getString("downable",jArray.getJSONObject(i)));
					exPlayMenu.setDownurl(getString("downurl",jArray.getJSONObject(i)));
					Date playdate= setPlayTimeToDate(playtime,exDate.getDate());
					exPlayMenu.setPlayDate(playdate);
					// timeAble is stored as decimal text, e.g. 3600 becomes "3600", and is the
					// same on every entry of this reply.
					exPlayMenu.setTimeable(String.valueOf(timeAble));
					exList.add(exPlayMenu);
				}
				return exList;
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * 获取频道DJ列表
		 *  :exUid->映射类ExDj的uid
		 *  :exName ->映射类ExDj的name
		 *  :exStageName ->映射类ExDj的stageName
		 *  :exWeibo  ->映射类ExDj的weibo
		 *  :exImage  ->映射类ExDj的image
		 *  :exT_qq  ->映射类ExDj的t_qq
		 */
		
		public ArrayList<ExDj> paseDjList(String pacString){
			try{
				ArrayList<ExDj> exList=new ArrayList<ExDj>();
				JSONObject jObject = new JSONObject(pacString);
				boolean boolEnter=exFilterR.filteCode(jObject);
				if(!boolEnter){
					String errorContent =exFilterR.filteErrorData(jObject);
					if(errorContent!=null){
						throw new ExMyException(errorContent);
					}
				}
				// Entries are read from the "dj" array after the same err_code check.
				JSONArray jArray = jObject.getJSONArray("dj");
				for(int i=0;i<jArray.length();i++){
				    ExDj exDj=new ExDj();
					exDj.setUid(getString("uid", jArray.getJSONObject(i)));
					exDj.setName(getString("name",jArray.getJSONObject(i)));
					exDj.setStage_name(getString("stage_name",jArray.getJSONObject(i)));
					exDj.setWeibo(getString("weibo",jArray.getJSONObject(i)));
					exDj.setImage(getString("image",jArray.getJSONObject(i)));
					exDj.setImage(getString("image",jArray.getJSONObject(i)));
					exDj.setT_qq(getString("t_qq",jArray.getJSONObject(i)));
					exList.add(exDj);
				}
				return exList;
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				
			}
			return null;
		}
		/**
		 * 解析闹铃音频列表
		 * :exTitle->映射类ExAlarmSound的Title
		 * 
		 * */
		public ArrayList<ExAlarmSound> parseClockAudioList(String[] pacString){
		     // Builds one ExAlarmSound per name without reading any JSON, so ExFilterR plays no
		     // part; a null array throws on length, and null is returned.
		     try{
		    	 ArrayList<ExAlarmSound> exList=new ArrayList<ExAlarmSound>();
		    	 
		    	 for (int i = 0; i < pacString.length; i++) {
		    		 ExAlarmSound alarmSound=new ExAlarmSound();
		    		 // The url is the name prefixed with "assets,", e.g. "bell.mp3" gives
		    		 // "assets,bell.mp3", while the title keeps the bare name.
		    		 alarmSound.setUrl("assets,"+pacString[i]);
		    		 alarmSound.setTitle(pacString[i]);
		    		 alarmSound.setUserId(ExAPPlication.getApplication().getUser_2().getUser_id());
		    		 exList.add(alarmSound);
				}
		    	 
		    	 return exList;
		     }catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
}
