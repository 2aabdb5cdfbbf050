/*
 * Downloads one URL into a file named after its last path segment in the download directory,
 * resuming from a saved byte offset. getDownloaderInfo must run before download: the first time it
 * pre-sizes the file and saves a zero-offset record, later it loads the saved one. MyThread
 * requests the remaining range, writes each chunk at its offset and reports progress to mHandler.
 * On reaching fileSize it clears the application maps, marks the stored model finished and sends
 * UPLOAD_SUCCESS. Pauses and errors leave the offset saved for a later resume.
 */
package com.teltezo.gytv.down;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.util.ExFileTools;
import com.teltezo.gytv.util.ExTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ExDownloader {
	private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * pause() only sets PAUSE; the running thread sees it after its next chunk, and download() may
	 * then start a new thread because the state is no longer DOWNLOADING.
	 */
	private int state = INIT;
	private String fileName;
	private Context context;
	private Handler mHandler;
	/**
	 * Progress messages carry the URL in obj and the byte count so far in arg1; success messages
	 * carry the finished ExDownModel.
	 */
	public static final int UPDATE_PROGRESS = 0x5A5B;
	public static final int UPLOAD_SUCCESS = 0x2D2D;
	private ExAPPlication app;
	private Map<String,ExDownloader> downloaders;
	private Map<String,ProgressBar> ProgressBars;
	private Map<String,Integer> down_state;
	private ExDownInfoDao downInfoDao;
	private ExDownDao exDownDao;
	private String fileSize;
	
	public ExDownloader(String urlstr, Context context, Handler mHandler,ExAPPlication app,String fileSize) {
		this.mHandler = mHandler;
		this.context = context;
		this.app = app;
		this.fileSize = fileSize;
		downInfoDao = new ExDownInfoDao(context);
		exDownDao = new ExDownDao(context);
		downloaders = app.getDownloaders();
		ProgressBars = app.getProgressBars();
		down_state = app.getDown_state();
		String[] nameStr = urlstr.split("\\/");
		fileName = nameStr[nameStr.length - 1].trim();
		System.out.println(" 保存的文件路径 = " + ExFileTools.getInstance(context).downDir + fileName);
	}
	public String getLocalPath(){
		return ExFileTools.getInstance(context).downDir + fileName;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	 public boolean isdownloading() {//是否在下载
		  if(state==DOWNLOADING) return true;
		  else return false;
	 }
	/**
	 * 得到下载具体信息
	 */
	public ExDownloadInfo getDownloaderInfo(String urlstr) {
		ExDownloadInfo info;
		// download() takes its start offset and total from the returned record, so this must be
		// called first.
		if (isFirst(urlstr)) {
			init(urlstr, fileSize);
			info = new ExDownloadInfo();
			info.setCompeleteSize("0");
			info.setUrl(urlstr);
			info.setFileSize(fileSize);
			downInfoDao.saveInfo(info);
		} else {
			info = downInfoDao.getInfo(urlstr);
		}
		return info;
	}
	/**
	 * 初始化，先创建一个文件，文件大小和从网络上获取文件大小一致。
	 * @param urlstr
	 */
	private void init(String urlstr,String fileSize) {
		try {
			File fileParent = new File(ExFileTools.getInstance(context).downDir);
			if(!fileParent.exists()){
				fileParent.mkdirs();
			}
			File file = new File(fileParent, fileName);
			// An old file is deleted and recreated so its bytes are not reused; any failure here,
			// including a non-numeric size, is printed and ignored.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}

			RandomAccessFile localFile = new RandomAccessFile(file, "rwd");// rwd：以读写方式打开，内容的更新同步写入存储
			localFile.setLength(Long.valueOf(fileSize)); // 文件的长度和要下载文件的长度一致
			localFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是第一次访问网络
	 */
	private boolean isFirst(String urlstr) {
		return !downInfoDao.isHasInfors(urlstr);
	}

	/**
	 * 开始下载文件
	 * @param info 下载实体
	 */
	public void download(ExDownloadInfo info) {
		// A second call while a thread is running, or a null record, does nothing.
		if (info != null && state != DOWNLOADING) {
			state = DOWNLOADING;
			new MyThread(info.getCompeleteSize(), info.getUrl(),info.getFileSize()).start();
		}
	}
	
	/**
	 * Posted to the handler so the map and database cleanup runs on its thread; with the model row
	 * deleted, ExDownUtil.down() treats the URL as new.
	 */
	private void requsetFall(final String urlstr){
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				ExTools.showToast(context, "没有下载资源");
				downloaders.remove(urlstr);
				ProgressBars.remove(urlstr);
				down_state.remove(urlstr);
				exDownDao.deleteExDownModelByDownUrl(urlstr);
			}
		});
	}
	/**
	 * Runs on the download thread; removing the record makes a later getDownloaderInfo start over
	 * at zero, and state 1 on the model is what ExDownUtil.down() reports as finished.
	 */
	private ExDownModel downSuccess(String urlstr){
		downInfoDao.delete(urlstr);// 下载完成删除info表中的数据
		ProgressBars.remove(urlstr);
		downloaders.remove(urlstr);
		down_state.put(urlstr, 2);
		ExDownModel downModel = exDownDao.getExDownModelsByDownUrl(urlstr);
		downModel.setState(1);
		exDownDao.updateDownModel(downModel);
		return downModel;
	}
	/**
	 * 暂停下载
	 */
	public void pause() {
		state = PAUSE;
	}

	public class MyThread extends Thread {
		private long compeleteSize;
		private String urlstr;
		private String fileSize;

		public MyThread(String compeleteSize, String urlstr,String fileSize) {
			this.compeleteSize = Long.valueOf(compeleteSize);
			this.urlstr = urlstr;
			this.fileSize = fileSize;
		}

		@Override
		public void run() {
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlstr);				
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				// With 4096 bytes saved and a size of 10000 the header is "bytes=4096-10000".
				conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-" + fileSize);
				//设置范围 http的range字段可以指定数字表示，如指定bytes——start-end字节范围下载
				randomAccessFile = new RandomAccessFile(ExFileTools.getInstance(context).downDir + fileName, "rwd");
				is = conn.getInputStream();//请求返回的数据流	
				// Any status other than 206 means the body starts at byte 0, so writing restarts
				// from the file start.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					compeleteSize = 0;
				}
				// 在已有的文件上继续写入
				randomAccessFile.seek(Long.valueOf(compeleteSize));
				byte[] buffer = new byte[1024 << 2];//定义4k的缓冲空间
				int length = -1;
				
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					Message message = Message.obtain();
					message.what = UPDATE_PROGRESS;
					message.obj = urlstr;
					message.arg1 = (int) compeleteSize;
					mHandler.sendMessage(message);// 用于传递下载进度
					// Checked after every chunk: for 10000 bytes read as 4096, 4096 and 1808, the
					// third chunk reaches the size and ends the loop.
					if (Long.valueOf(compeleteSize) >= Long.valueOf(fileSize)) {
						ExDownModel downModel = downSuccess(urlstr);
						Message success = Message.obtain();
						success.what = UPLOAD_SUCCESS;
						success.obj = downModel;
						mHandler.sendMessage(success);
						break;// 下载完成后跳出循环
					}
					// Checked after the write, so the saved offset matches the bytes already on
					// disk.
					if (state == PAUSE) {// 如果是暂停状态那么结束该下载线程
						downInfoDao.updataInfos(String.valueOf(compeleteSize), urlstr,fileSize);// 暂停把数据保存数据库
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				requsetFall(urlstr);
			} catch (Exception e) {
				// Other errors keep the offset so a later getDownloaderInfo resumes from it.
				downInfoDao.updataInfos(String.valueOf(compeleteSize), urlstr,fileSize);// 异常的时候把数据保存数据库.
				e.printStackTrace();
			} finally {
				try {
					System.out.println(" finally ");
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
