/*
 * Starts a download for a model's URL after checking what is already known about it. down()
 * refuses empty URLs and opens ExDownActivity for URLs that are finished or have a live
 * downloader. Otherwise a background thread fetches the file size, and the handler checks free
 * space and calls StartDown. The handler runs on the thread that built this object. The downloader
 * and state maps belong to the application, so every instance sees the same running downloads,
 * while the static set blocks duplicate size requests.
 */
package com.teltezo.gytv.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.activityex.ExDownActivity;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.util.ExMemoryStatusUtil;
import com.teltezo.gytv.util.ExTools;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExDownUtil {
	private Context context;
	private String type;
	private Activity activity;
	private ExAPPlication app;
	private Map<String, ExDownloader> downloaders;
	/**
	 * Per-URL state map: 1 is put here when a download starts, and ExDownloader puts 2 when it
	 * finishes.
	 */
	private Map<String, Integer> down_state;
	private ExDownDao downDao;
	// URLs whose size request is still in flight, shared by every instance.
	private static final Set<String> requesting = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * The context must be an Activity whose application is an ExAPPlication; any other context
	 * fails the casts with ClassCastException.
	 */
	public ExDownUtil(Context context,String type){
		this.context = context;
		this.type = type;
		activity = (Activity) context;
		app = (ExAPPlication) activity.getApplication();
		downloaders = app.getDownloaders();
		down_state = app.getDown_state();
		downDao = new ExDownDao(context);
	}

	/**
	 * Runs on its own thread and reports only through handler; both a non-200 response and any
	 * exception send HANDLER_FILE_FALL, so the URL is always removed from requesting.
	 */
	private void requsetDownInfo(final ExDownModel downModel){
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					URL url = new URL(downModel.getExPlayMenu().getDownurl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == 200){
						int fileSize = conn.getContentLength();
						downModel.getExPlayMenu().setFileSize(String.valueOf(fileSize));
						Message msg = new Message();
						msg.obj = downModel;
						msg.what = HANDLER_FILE_SUCCESS;
						handler.sendMessage(msg);
					}else{
						handler.obtainMessage(HANDLER_FILE_FALL, downModel).sendToTarget();
					}
				}catch (Exception e){
					handler.obtainMessage(HANDLER_FILE_FALL, downModel).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private static final int HANDLER_FILE_FALL = 0x2D;//45;
	private static final int HANDLER_FILE_SUCCESS = 0x5B;//91;
	/**
	 * Created with the looper of the thread that constructs this object, so toasts and StartDown
	 * run there. ExDownloader also sends its progress and success codes here; they match neither
	 * case and fall to default.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case HANDLER_FILE_FALL:
				requesting.remove(((ExDownModel) msg.obj).getExPlayMenu().getDownurl());
				ExTools.showToast(context, "请求下载视频信息失败");
				break;
			case HANDLER_FILE_SUCCESS:
				ExDownModel downModel = (ExDownModel) msg.obj;
				requesting.remove(downModel.getExPlayMenu().getDownurl());
				long filesize = Long.valueOf(downModel.getExPlayMenu().getFileSize());
				long availableSize = ExMemoryStatusUtil.getAvailableMemorySize();
				// Equal sizes are refused too: a 300-byte file with 300 bytes free shows the
				// shortage toast, while 301 bytes free starts it.
				if(availableSize <= filesize){
					ExTools.showToast(context, "亲,内存空间不足");
				}else{
					StartDown(downModel, downModel.getExPlayMenu().getDownurl());	
				}
				break;
			default:
				break;
			}
		}
	};
	public void down(ExDownModel downModel){
		downModel.setType(type);
		String url = downModel.getExPlayMenu().getDownurl();
		if (!ExTools.isNotNull(url)){
			ExTools.showToast(context, "没有下载的资源");
		}else{
			ExDownModel model = downDao.getExDownModelsByDownUrl(url);
			// State 1 in the stored model is what ExDownloader sets on completion.
			if(model != null && model.getState() == 1){
				ExTools.showToast(context, "亲已完成下载");
				Intent intent = new Intent(context,ExDownActivity.class);
				context.startActivity(intent);
			}else{
				ExDownloader dl = downloaders.get(url);
				if (dl == null){// 如果正在下载的任务中没有此任务就去请求下载路径开始下载
					// add returns false while a size request for this URL is in flight, so a
					// repeated call does nothing and shows no toast.
					if (requesting.add(url)){
						requsetDownInfo(downModel);
					}
				}else{//如果下载RUL正在被下载，就开启一个下载管理界面
					ExTools.showToast(context, "亲正在下载");
					Intent intent = new Intent(context,ExDownActivity.class);
					context.startActivity(intent);
				}
			}
		}
	}
	/**
	 * Registers the downloader and marks the state 1 before the download starts, so a second
	 * down() call for the same URL finds it. The model is saved with its local path before the
	 * download thread begins, which marks it finished when done.
	 */
	private void StartDown(ExDownModel downModel,String url){
		ExDownloader downloader = new ExDownloader(url, context, handler,app,downModel.getExPlayMenu().getFileSize());
		downloaders.put(url, downloader);
		down_state.put(url, 1);
		downModel.setLocalPath(downloader.getLocalPath());
		downDao.addExDownModel(downModel);
		ExDownloadInfo downloadInfo = downloader.getDownloaderInfo(url);
		downloader.download(downloadInfo);
		ExTools.showToast(context, "开始下载");
	}
}
