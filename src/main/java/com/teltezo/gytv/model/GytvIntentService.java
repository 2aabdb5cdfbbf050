/*
 * Runs background work requested through intents, chosen by their action. For a CMD_BREAKNEWS
 * intent such as those GytvCenter.breaknews builds, the topic, content, location and "images" list
 * are unpacked on a new thread and handed to a BreakTask, whose execute does the submission.
 * onHandleIntent returns as soon as that thread starts. The private upload helper sends a local
 * file to a URL in 100 KB blocks, each preceded by a semicolon-separated control line.
 */
package com.teltezo.gytv.model;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.util.KRunnable;
import com.teltezo.gytv.entry.Images;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * JRadio 后台执行服务IntentService
 */
public class GytvIntentService extends IntentService {

	// defines ===================
	public static final String CMD_LIVEPLAYS = "cmd_live_playlist";
	public static final String CMD_DJAVATAR  = "cmd_djavatar";
	public static final String CMD_DOWNLOAD  = "cmd_download";
	public static final String CMD_UPLOAD    = "cmd_upload";
	public static final String CMD_BREAKNEWS = "cmd_breaknews";
	public static final String CMD_LIVESTATUS = "cmd_livestatus";

	public static final String CMD_HEARBEAT = "cmd_heartbeat";
	public static final String CMD_LOCATION = "cmd_location";

	public static final String PARAM_DOWNLOAD = "param.download";

	// 广播消息结构体
	public static final class BroadcastExtraKey {
		public static final String PLAY_STATUS   = "jradio.extra.status";
		public static final String PLAY_SRC      = "jradio.extra.src";
		public static final String PLAY_PROGRESS = "jradio.extra.progress";
		public static final String USERMSG       = "jradio.extra.usrmsg";

		// 报料相关参数
		public static final String REPORT_TOPIC     = "jradio.extra.rpt.topic";
		public static final String REPORT_CONTENT   = "jradio.extra.rpt.content";
		public static final String REPORT_MEDIATYPE = "jradio.extra.rpt.mediatype";
		public static final String REPORT_MEDIAPTH  = "jradio.extra.rpt.mediapath";
		public static final String REPORT_LOCATION  = "jradio.extra.rpt.location";
		public static final String REPORT_PROGRESS  = "jradio.extra.rpt.progress";
	}

	// constructors =====================================================================
	public GytvIntentService() {
		// The name passed to super names the IntentService worker thread.
		super("com.teltezo.yantv.model.GytvIntentService");

		ULogger.i("JRadioIntentService:" + System.currentTimeMillis());
	}

	// === overrides =====================================================
	@Override
	protected void onHandleIntent(Intent intent) {
		ULogger.i("JRadioIntentService: onHandleIntent");

		String action = intent.getAction();
		ULogger.i(String.format(Locale.ENGLISH, "IntentSvc: action=%s", action));
		if (CMD_UPLOAD.equals(action)) {
		} else if (CMD_BREAKNEWS.equals(action)) {
			// A separate thread is used, so the IntentService worker is freed at once and several
			// reports can be in progress together.
			Thread run = new Thread(new KRunnable<Intent>(intent) {
				@Override
				public void run() {
					Log.d("baoliaoxxguangyuan","baoliaoxxguangyuan");
					// Extras come from mUserObj of the KRunnable built with this intent. A missing
					// topic or media type defaults to 0 and a missing string to null.
					int topicid         = mUserObj.getIntExtra(BroadcastExtraKey.REPORT_TOPIC, 0);
					String content      = mUserObj.getStringExtra(BroadcastExtraKey.REPORT_CONTENT);
					int mediatype = mUserObj.getIntExtra(BroadcastExtraKey.REPORT_MEDIATYPE, 0);
					String mediapath = mUserObj.getStringExtra(BroadcastExtraKey.REPORT_MEDIAPTH);
					String location     = mUserObj.getStringExtra(BroadcastExtraKey.REPORT_LOCATION);
					ArrayList<Images> images = new ArrayList<Images>();
					List<Images> imagess = mUserObj.getParcelableArrayListExtra("images");
					BreakTask task = new BreakTask(GytvIntentService.this, topicid,
							content, imagess, location);
					task.execute();
				}
			});
			run.start();
		}

	}


	/**
	 * Splits the file into 102,400-byte blocks and sends each in its own request. Example: a
	 * 250,000-byte file gives 2 full blocks plus 45,200 bytes, so step_total is 3. Returns true
	 * only if every block was sent without an exception; an empty file sends nothing and returns
	 * true.
	 */
	private boolean upload(Pair<Integer, String> param, String url, String localfile, int notifyID, String notifyTitle) {
		boolean ret = false;

		File file = new File(localfile);
		int size_file = (int) file.length();
		int size_block = 1024*100;
		int step_total = size_file / size_block;
		if (size_file % size_block > 0)
			step_total++;

		StringBuilder param_prefix;

		param_prefix = new StringBuilder();
		param_prefix.append("id=").append(param.first);
		param_prefix.append(";file=").append(param.second);
		param_prefix.append(";size_file=").append(size_file);
		param_prefix.append(";step_total=").append(step_total);
		param_prefix.append(";md5=").append("");
		param_prefix.append(";step_seq=");
		// Shared prefix of every control line; only step_seq and size_block change from block to
		// block.
		String ctrl_prefix = param_prefix.toString();

		KHttpReq httpreq = new KHttpReq();
		try {
			RandomAccessFile randomAccessFile;
			long offset = 0;
			byte[] buffer = new byte[size_block];
			for (int step_seq = 0; step_seq < step_total; step_seq++) {
				// The file is reopened for each block and positioned at the running offset, which
				// advances by the bytes actually read.
				randomAccessFile = new RandomAccessFile(file, "r");
				randomAccessFile.seek(offset);
				int l = randomAccessFile.read(buffer);
				offset += l;
				randomAccessFile.close();
				StringBuilder ctrl_line;
				ctrl_line = new StringBuilder();
				// step_seq is sent 1-based, and size_block is the real read length, so the last
				// block reports its shorter size. The line ends with CRLF.
				ctrl_line.append(ctrl_prefix).append(step_seq + 1);
				ctrl_line.append(";size_block=").append(l).append("\r\n");
				httpreq.upload(url, ctrl_line.toString().getBytes(), buffer, l);
			}
			ret = true;
		} catch (Exception ex) {
			ULogger.e(ex);
		}

		return ret;
	}

}
