/*
 * Collects static helpers for parsing and formatting dates, numbers and byte sizes, hashing and
 * Base64, resolving and comparing URLs, launching dial, SMS and shortcut intents, and cropping
 * bitmaps to circles. Most parsers swallow or log exceptions and return 0, an empty string or the
 * input unchanged rather than throwing. getLowestHLS drives the recursive parseHLS, which fetches
 * playlists through KHttpReq with hosts rewritten by KNetUtil.tweakURL, then picks the lowest
 * positive bandwidth. urlEquals also relies on KNetUtil.tweakURL, and the parsers build on
 * tweakString and parseInt.
 */
package com.teltezo.comm.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;

import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Java 常用函数
 * 
 */
public class KUtil {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0 is an
	 * unused placeholder.
	 */
	public final static String[] WEEKYDAYS = {"", "日" , "一" ,"二" ,"三" ,"四" ,"五" ,"六"};

	/**
	 * 将 date 转换为可显示的字符串
	 * 
	 * @param date
	 *            yyyymmdd
	 * @param inc_weekday
	 * @return 2000年1月1日
	 */
	public static String date2TextView(int date, boolean inc_weekday) {
		StringBuilder sb = new StringBuilder();
		// e.g. 20000101 splits into y=2000, m=1, d=1 and prints as 2000年1月1日.
		int y = date / 10000;
		int m = date % 10000 / 100;
		int d = date % 100;
		sb.append(y).append("年").append(m).append("月").append(d).append("日");
		if (inc_weekday) {
			Calendar cal = Calendar.getInstance();
			// Calendar months are 0-based, hence m - 1; 2000-01-01 is a Saturday, giving 星期六.
			cal.set(y, m - 1, d);
			sb.append("  星期").append(WEEKYDAYS[cal.get(Calendar.DAY_OF_WEEK)]);
		}
		return sb.toString();
	}
	
	/**
	 * 转换为 unix time
	 * 
	 * @param str: yyyy-mm-dd hh:mm:ss 
	 * @return unix time
	 */
	public static int toUnixTime(String str){
		int result = 0;
		try {
		    // Milliseconds are divided down to seconds and narrowed to int; a parse failure is
		    // logged and yields 0.
		    result = (int)(KConst.FMT_DATETIME.parse(str).getTime()/1000);
		}
		catch (Exception ex) {
			ULogger.e(ex);
		}
		return result;
	}

	/**
	 * 返回标准时间 "yyyy-mm-dd hh:mm:ss"
	 * @param unix_time
	 * @return
	 */
	public static String formatUnxiTime(int unix_time){
		// Widened to long before multiplying, since seconds times 1000 for current dates exceeds
		// the int range.
		return KConst.FMT_DATETIME.format(new Date((long)unix_time*1000));
	}

	/**
	 * 转换为 int，失败返回 0
	 *
	 * @param str
	 * @return
	 */
	public static int parseInt(String str) {
		int i = 0;
		try {
			// A null str throws inside the try, so it also yields 0.
			i = Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * 转换为 int，失败时返回缺省值
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int parseInt(String str, int defaultValue) {
		int i = defaultValue;
		try {
			i = Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * 转换为 Long，失败返回 0
	 * @param str
	 * @return
	 */
	public static long parseLong(String str) {
		long l = 0;
		try {
			l = Long.parseLong(str.trim());
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * 判断字符串是否为空
	 *
	 * @param str
	 * @return
	 */
	public static boolean isEmptyString(String str) {
		// Whitespace-only strings count as empty too.
		return (null == str || str.length() == 0 || str.trim().length() == 0);
	}
	
	/**
	 * 整理字符串， 去除首尾空格等
	 * @param str
	 * @return
	 */
	public static String tweakString(String str){
		// Never returns null, so callers can call String methods on the result directly.
		return (null == str || str.length() == 0)? "" : str.trim();
	}

	/**
	 * 解析播放时间 01:10 -> 110
	 *
	 * @param str
	 * @return
	 */
	public static int parsePlayTime(String str) {
		int time = 0;
		try {
			String[] tmp = str.split("\\:");
			// e.g. "01:10" gives 1*100 + 10 = 110; input without ':' fails on tmp[1], is logged
			// and gives 0.
			time = parseInt(tmp[0]) * 100 + parseInt(tmp[1]);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
		return time;
	}

	/**
	 * 解析 YYYY-MM-DD
	 *
	 * @param str
	 * @return
	 */
	public static int parseYMD(String str) {
		int date = 0;
		try {
			// The limit of 3 keeps any further '-' inside the third part; "2000-01-01" gives
			// 20000101.
			String[] tmp = str.split("\\-", 3);
			date = parseInt(tmp[0]) * 10000 + parseInt(tmp[1]) * 100 + parseInt(tmp[2]);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
		return date;
	}

	/**
	 * 根据 id 获得微博链接
	 *
	 * @param str
	 *            format: name|id
	 * @param isSina
	 * @return
	 */
	public static Pair<String, String> parseWeibo(String str, boolean isSina) {

		String[] tmp = KUtil.tweakString(str).split("\\|");
		Pair<String, String> result = null;
		// "name|123" yields name plus the site URL ending in 123; any other number of parts gives
		// a pair of empty strings.
		if (tmp.length == 2) {
			result = new Pair<String, String>(tmp[0],
					(isSina) ? "http://www.weibo.com/" + tmp[1]
							: "http://t.qq.com/" + tmp[1]);
		} else
			result = new Pair<String, String>("", "");

		return result;
	}

	/**
	 * byte[] 转为 Hex
	 *
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		String stmp = "";
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns the signed byte into 0..255, e.g. (byte)-1 becomes "ff".
			// Single digits get a leading zero, so 10 becomes "0a" and every byte gives two
			// characters.
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append(((stmp.length() == 1) ? "0" + stmp : stmp));
		}
		return sb.toString();
	}

	/**
	 * 计算 md5
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			md5.update(str.getBytes());
			result = byte2hex(md5.digest()).toLowerCase(Locale.ENGLISH);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
		return result;
	}

	/**
	 * base64编码
	 * @param str
	 * @return
	 */
	public static String base64Encode(String str){
		try {
			// DEFAULT flags wrap the output into lines ending in a newline. On failure, such as a
			// null str, the input is returned unchanged.
			str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
		}
		catch (Exception ex){
		}
		return str;
	}

	/**
	 * base64解码
	 *
	 * @param str
	 * @return
	 */
	public static String base64Decode(String str){
		try {
			// Invalid Base64 makes decode throw, and the input string is returned as it was.
			str = new String(Base64.decode(str, Base64.DEFAULT));
		}
		catch (Exception ex){
		}
		return str;
	}

	/**
	 * 计算 md5
	 * 
	 * @param bs
	 * @return
	 */
	public static String md5(byte[] bs) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bs);
			result = byte2hex(md5.digest()).toLowerCase(Locale.ENGLISH);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
		return result;
	}

	public static String md5file(String path){
		return "";
	}

	/**
	 * 根据 Calendar 得到当时时间字符串
	 * 
	 * @param cal
	 * @return
	 */
	public static String formatDateTime(Calendar cal) {
		// Calendar months are 0-based, so 1 is added to print 01 to 12.
		return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d",
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	/**
	 * 连接好绝对地址
	 * 
	 * @param domain
	 * @param path
	 * @return
	 */
	public static String buildURL(String domain, String path) {
		String result = "";
		try {
			result = (new URL(new URL(domain), path)).toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 格式化存储空间显示
	 * @param bytes
	 * @param si
	 * @return
	 */
	public static String formatBytes(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		// The exponent is the floor of log base unit of bytes. For example, 1536 with si=false
		// gives exp 1, prefix "Ki" and "1.5 KiB", while 1500 with si=true gives "1.5 kB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * 获取最低码率的 HLS
	 * @param streamURL
	 * @param dns
	 * @return
	 */
	public static String getLowestHLS(String streamURL, String dns){
		// Returned unchanged when no variant with a positive bandwidth below the cap is found.
		// That includes the case where streamURL is itself a media playlist, which is recorded
		// with bandwidth 0.
		String streamLower = streamURL;
		Map<String, Integer> hlsBandwidth = new HashMap<String, Integer>();

		parseHLS(hlsBandwidth, streamURL, 0, dns);

		// The cap is 10,240,000. Only entries above 0 and below the cap are candidates; masters
		// and failed fetches are stored as -1, so they never qualify.
		int minBand = 20000 * 512;
		// Ties between equal bandwidths are settled by HashMap iteration order.
		for(String s : hlsBandwidth.keySet()){

			if(hlsBandwidth.get(s) > 0 && hlsBandwidth.get(s) < minBand){
				minBand =  hlsBandwidth.get(s);
				streamLower = s;
			}
		}

		return streamLower;
	}

	/**
	 * 递归解析 M3U8，记录各子流的码率
	 * @param hlsBandwidth
	 * @param url
	 * @param band
	 * @param dns
	 */
	public static void parseHLS(Map<String, Integer> hlsBandwidth, String url, int band, String dns){
		// Recording -1 before fetching stops recursion on URLs already seen, so playlists that
		// reference each other cannot loop.
		if(hlsBandwidth.containsKey(url))
			return;
		hlsBandwidth.put(url, -1);

		// The host is swapped for dns when one is given; the map keys keep the original URLs.
		String s = KHttpReq.pureGet(KNetUtil.tweakURL(url, dns));
		String [] sline = s.split("\n");
		// Fewer than two lines leaves the entry at -1.
		if(sline == null || sline.length < 2)
			hlsBandwidth.put(url, -1);
		else{
			boolean isTS = true;
			// Stops one line early because each stream tag takes its URI from the line after it.
			for(int i = 0;i < sline.length - 1;++i) {
				s = sline[i].toUpperCase(Locale.ENGLISH).trim();
				if(s.startsWith("#EXT-X-STREAM-INF")){
					isTS = false;
					int b = 0;

					// e.g. "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,..." gives b=800000; a
					// missing or unreadable value gives 0.
					int p = s.indexOf("BANDWIDTH=");
					if(-1 != p){
						s = s.substring(p + "BANDWIDTH=".length());
						p = s.indexOf(",");
						if(-1 != p)
							s = s.substring(0, p);

						b = KUtil.parseInt(s.trim());
					}

					// The URI line keeps its original case, since only the tag line was
					// uppercased. A variant that resolves to the playlist itself is skipped.
					s = buildURL(url, sline[i + 1]);
					if(!s.equals(url))
						parseHLS(hlsBandwidth, buildURL(url, sline[i + 1]), b, dns);
				}
			}
			// A playlist with no stream tags is treated as a media playlist and records the
			// bandwidth its parent advertised; a master playlist records -1.
			if(isTS)
				hlsBandwidth.put(url, band);
			else
				hlsBandwidth.put(url, -1);
		}
	}

	/**
	 * 判断两个 url 是否相同 
	 * @param url1
	 * @param url2
	 * @return
	 */
	public static boolean urlEquals(String url1, String url2){
		url1 = tweakString(url1);
		url2 = tweakString(url2);
		if(url1.startsWith("http://") && url2.startsWith("http://")){
			url1 = KNetUtil.tweakURL(url1, "127.0.0.1");
			url2 = KNetUtil.tweakURL(url2, "127.0.0.1");			
		}
		return url1.equals(url2);
	}

	/**
	 * 添加快捷方式
	 * 
	 * @param context
	 * @param mainCls: 主程序类
	 * @param name
	 * @param resid: 快捷方式图标 
	 */
	public static void addShortCut(Context context, Class<?> mainCls, String name, int resid) {
		// Sent as a broadcast with this launcher action rather than started as an activity, with
		// the "duplicate" extra set to false.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, resid));
		intent.putExtra("duplicate", false);

		// Targets mainCls with the launcher category, so the shortcut opens the app the way its
		// launcher icon does.
		Intent intentMain = new Intent(Intent.ACTION_MAIN);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
		intentMain.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		intentMain.setClass(context, mainCls);  
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentMain);

		context.sendBroadcast(intent);
	}

	/**
	 * 拨号
	 * 
	 * @param context
	 * @param num
	 */
	public static void dial(Context context, String num) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call; failures such as a missing dialer are logged.
			Intent it = new Intent(Intent.ACTION_DIAL);
			it.setData(Uri.parse("tel:" + num));
			context.startActivity(it);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
	}

	/**
	 * 发送手机短信
	 * 
	 * @param context
	 * @param telnum
	 * @param txtMsg
	 */
	public static void sendSMS(Context context, String telnum, String txtMsg) {
		try {
			Uri uri = Uri.parse("smsto:" + telnum);
			// Opens an SMS composer with the body prefilled rather than sending the message.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", txtMsg);
			context.startActivity(it);
		} catch (Exception ex) {
			ULogger.e(ex);
		}
	}

	/**
	 * join
	 * @param ar
	 * @param token
	 * @return
	 */
	public static String join(int[] ar, String token) {
		StringBuilder sb = new StringBuilder();

		// e.g. {1,2,3} with "," gives "1,2,3"; an empty array gives "".
		for(int i = 0;i < ar.length;++i)  {
			if(i > 0)
				sb.append(token);
			sb.append(ar[i]);
		}
		return sb.toString();
	}
	/**
	 * 将 bitmap 裁剪为圆形
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		// The output is a square of side min(width, height): a tall bitmap uses its top square,
		// and a wide one uses its horizontally centered square.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// Integer division: a 300x200 bitmap gives clip 50, source (50,0,250,200), a 200x200
			// output and radius 100.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int)dst_left,(int)dst_top,(int)dst_right,(int)dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears to transparent, then draws an opaque circle (a rounded rect whose radius is half
		// the side). SRC_IN then keeps bitmap pixels only where the circle was painted.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
