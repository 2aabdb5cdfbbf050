/*
 * Runs one news-tip submission. execute() raises a shared breaking flag and copies the text fields
 * into the shared breaking item. prepare() uploads each attached file with up to three tries and
 * collects the returned remote URLs and thumbnails. onFinishUpload() then sends topic, content,
 * place and user name with that list to the portal. Progress goes out through publishProgress,
 * which turns a percentage or a negative status code into a notification and a local broadcast.
 */
package com.teltezo.gytv.model;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Pair;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KLocalBroadcast;
import com.teltezo.comm.util.KMediaUtil;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.net.GytvReq;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用模式：
 * 					prepare();		
 * 					onFinishUpload();
 */
public class BreakTask {

	/**
	 * Negative sentinels passed to publishProgress next to 0 to 100 percentages, so they cannot be
	 * mistaken for a percentage.
	 */
	public static int PROGRESS_FAIL = -100;			// 失败
	public static int PROGRESS_CANCEL = -101;		// 取消
	
	private Context mContext;
	private BreakItem mItem;
	private KHttpReq mHttp;
	private byte[] mBuffer;
	private String mUrl;
	private String mLocalPath;
	private String mRemotePath;
	private int mRemoteID;
	private String mTempFile;
	private String thumbnail;
	private String type;
	private long mOffset;
	
	// 分块上传参数
	private long mFileSize;
	private int mStepTotal;
	private int mStepSeq;

	/**
	 * Public and mutable; each constructor reads it when allocating mBuffer, so a change affects
	 * only tasks created afterwards.
	 */
	public static int BLOCK_SIZE = 1024 * 100;

	// 全局进度属性
	private int mProgress;

	public BreakTask(Context context, int topic, String content, int media_type, String media_url, String place){
		// Stores the application context rather than the caller's, so the task is not tied to an
		// Activity.
		mContext = context.getApplicationContext();

		mItem = new BreakItem();

		// 基本属性
		mItem.topic = topic;
		mItem.content = content;
		mItem.media_type = media_type;
		mItem.media_url = media_url;

		mItem.place = place;

		// 拼装URL
		mUrl = KNetUtil.tweakURL("http://%s/tvportal/portal.php?m=breaknews&f=upload", GytvPortal.HOST_PORTAL);

		// 准备数据缓存
		mHttp = new KHttpReq();
		mBuffer = new byte[BLOCK_SIZE];
	}

	/**
	 * The list is stored as given; prepare() reads it later, so changes the caller makes before
	 * execute() are seen.
	 */
	public BreakTask(Context context, int topic, String content, List<Images> median, String place) {
		mContext = context.getApplicationContext();
		mItem = new BreakItem();
		// 基本属性
		mItem.topic = topic;
		mItem.content = content;
		mItem.images_item = median;
		mItem.place = place;
		// 拼装URL
		mUrl = KNetUtil.tweakURL("http://%s/tvportal/portal.php?m=breaknews&f=upload", GytvPortal.HOST_PORTAL);
		// 准备数据缓存
		mHttp = new KHttpReq();
		mBuffer = new byte[BLOCK_SIZE];

	}

	/**
	 * Gets one Images per successful upload with remote URL and thumbnail; onFinishUpload() sends
	 * it, and a failed upload clears it.
	 */
	private List<Images> images = new ArrayList<Images>();

	// 启动主流程
	public void execute(){
		ULogger.d("BreakTask.execute");
		long ts = System.currentTimeMillis();
		
		mProgress = 0;
		publishProgress(mContext, mProgress);

		// 拷贝属性
		GytvCenter.instance().mIsBreaking.set(true);
		// The shared item from GytvCenter is separate from mItem, and place and images_item are
		// not copied into it.
		BreakItem item = GytvCenter.instance().getBreakingItem();
		item.topic = mItem.topic;
		item.content = mItem.content;
		item.media_type = mItem.media_type;
		item.media_url = mItem.media_url;
		
		// 上传媒体文件
		boolean succd = prepare();
		// prepare() publishes PROGRESS_FAIL itself when an upload fails; when it returns false
		// because images_item is an empty list, no final progress is published.
		if (succd) {
			try {
				// mProgress is still 0 here, because prepare() changes it only on its fall-through
				// failure, so this re-sends the starting notice before submission.
				publishProgress(mContext, mProgress);
				succd = onFinishUpload();
				mProgress = succd ? 100 : PROGRESS_FAIL;
			}catch(Exception e){
				ULogger.e(e);
				
				mProgress = PROGRESS_FAIL;
			}
			publishProgress(mContext, mProgress);
		}

		ts = System.currentTimeMillis() - ts;
		ULogger.d("BreakTask.execute: filesize=" + mFileSize + ", elapsed=" + ts);
		
		// 清理临时文件
		cleanup();
		
		// 结束主流程
		GytvCenter.instance().mIsBreaking.set(false);
	}

	// 阶段任务：准备
	private boolean prepare()
	{
		ULogger.d("BreakTask.prepare");
		
		mProgress = 0;
		
		// Parallel lists: index i of each describes images_item entry i.
		List<String> filesPath=new ArrayList<String>();
		List<Integer> median=new ArrayList<Integer>();
		
		if(mItem.images_item!=null){
			for(int i=0;i<mItem.images_item.size();i++){
				
				mLocalPath=mItem.images_item.get(i).media_url;
				if(mItem.images_item.get(i).media_type==3){
					// A rotated photo is copied to a timestamp-named file in the cache directory,
					// and that copy's path is what gets uploaded.
					if(KMediaUtil.getPhotoAngle(mLocalPath)!=0)
					{
						String mTempFile=KConst.CACHE_DIR+System.currentTimeMillis()+".jpg";
						KMediaUtil.copyImageFile(mLocalPath,mTempFile);
						mLocalPath=mTempFile;
					}
				}
				filesPath.add(mLocalPath);
				median.add(mItem.images_item.get(i).media_type);
				
			}
			
			// total is the size of all files and save the bytes of files already sent; for files
			// of 300 and 700 bytes total is 1000, and save is 0 then 300.
			long total=0;
			long save=0;
			for(int i=0;i<mItem.images_item.size();i++){
				try{
					total+=new File(filesPath.get(i)).length();
				}catch(Exception e){
					ULogger.e("",e);
				}
			}
			GytvPortalRsp rsp = new GytvPortalRsp();
			for(int i=0;i<filesPath.size();i++){
				// Up to three attempts per file with a 500 ms pause after each failed one; rsp
				// keeps the last response for the check below.
				for (int j = 0; j < 3; j++) {
					rsp = GyPortalUser.cmd_upfile(median.get(i), filesPath.get(i), save, total);
					if (rsp.error_code == 0) {
						break;
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
				}
				
				try{
					save+=new File(filesPath.get(i)).length();
				}catch(Exception e){
					
				}

				// A null type counts as failure even with error code 0; the first failing file
				// stops the rest, empties images and publishes PROGRESS_FAIL with a null context.
				if (0 != rsp.error_code || null == rsp.type) {
					Message msg = GytvCenter.mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = rsp.err_msg;
					// 取消上传
					images.clear();
					publishProgress(null, PROGRESS_FAIL);
					return false;
				} else {
					Images img = new Images();
					img.thumb_url = rsp.thumbnail;
					img.media_type = mItem.images_item.get(i).media_type;

					// From here mLocalPath is the single-media URL from the first constructor; if
					// it is empty or names no existing file, media_type becomes 0.
					mLocalPath = mItem.media_url;
					// The response data must be an (id, remote path) pair; any other type throws
					// ClassCastException.
					Pair<Integer, String> fp = (Pair<Integer, String>) rsp.getData();
					mRemoteID = fp.first.intValue();
					mRemotePath = fp.second;
					thumbnail = rsp.thumbnail;
					type = rsp.type;

					img.media_url = fp.second;
					img.thumb_url = rsp.thumbnail;
					images.add(img);
					if (KUtil.isEmptyString(mLocalPath) || !(new File(mLocalPath).exists())) {
						mItem.media_type = 0;
					}

					// 获取文件大小信息
					{
						mFileSize = KUtil.isEmptyString(mLocalPath) ? 0 : new File(mLocalPath).length();
					}

					// 需要分块上传的场景
					// 计算分块数
					mStepTotal = (int) (mFileSize / BLOCK_SIZE);
					// Masks off the sign bit left by the narrowing cast from long.
					mStepTotal &= 0x7FFFFFFF;
					// Rounds up: a 250000-byte file gives 250000 / 102400 = 2, and the remainder
					// 45200 adds one, so mStepTotal is 3.
					if (0 != (mFileSize % BLOCK_SIZE)) {
						mStepTotal++;
					}
					mStepSeq = 0;

					// True is returned only after the last file; earlier files continue the loop.
					if(i==filesPath.size()-1){
						publishProgress(null, 100);
						return true;
					}
				}
			}
			// Reached only when filesPath is empty, that is when images_item is an empty list.
			mProgress = PROGRESS_FAIL;
			return false;
		}else{
			// With no image list nothing is uploaded, and execute() goes straight on to
			// submission.
			return true;
		}
		
	}

	// 阶段任务：提交服务器端生成消息记录
	private boolean onFinishUpload(){
		ULogger.d("BreakTask.onFilishUpload");
		
		// 构造请求参数
		GytvReq req = new GytvReq("bn");
		// With no images_item the images list sent alongside these fields is empty.
		req.topic_id = mItem.topic;
		req.content  = mItem.content;
		req.place	 = mItem.place;
		req.user_name = GytvCenter.me().nickname;

		// 向服务端提交
		GytvPortalRsp rsp = GyPortalUser.requestEx(req, images);

		// Only error code 0 counts as success.
		return (rsp.error_code == 0);
	}

	// 阶段任务：清理
	private void cleanup(){
		// Does nothing when mTempFile is null or empty.
		if(mTempFile!=null && mTempFile.length()>0){
			new File(mTempFile).delete();
		}
	}


	
	/**
	 * Reads up to BLOCK_SIZE bytes at mOffset, builds a header line with id, remote path, file
	 * size, block count, an empty md5 field, sequence and block size, uploads header and bytes,
	 * then advances mOffset by the bytes read.
	 */
	private boolean uploadBlock() throws Exception
	{
		ULogger.d("BreakTask.uploadBlock");
		long ts = System.currentTimeMillis();
		
		// 读取内容
		int r = 0;
		{
			RandomAccessFile f = new RandomAccessFile(mLocalPath, "r");
			{
				f.seek(mOffset);
				// r can be less than BLOCK_SIZE on the last block, and only the first r bytes of
				// mBuffer are sent.
				r = f.read(mBuffer);
			}
			f.close();
		}

		// 生成请求数据
		StringBuilder sb = new StringBuilder();
		sb.append("id=");
		sb.append(mRemoteID);
		sb.append(";");
		sb.append("file=");
		sb.append(mRemotePath);
		sb.append(";");
		sb.append("size_file=");
		sb.append(mFileSize);
		sb.append(";");
		sb.append("step_total=");
		sb.append(mStepTotal);
		sb.append(";");
		sb.append("md5=");
		sb.append(";");
		sb.append("step_seq=");
		// Uses the current value and then increments it, so blocks are numbered 0, 1, 2 in order.
		sb.append(mStepSeq++);
		sb.append(";");
		sb.append("size_block=");
		sb.append(r);
		sb.append("\r\n");

		// 发送上载
		ULogger.d("BreakTask.uploadBlock: req=" + sb.toString());
		String result = mHttp.upload(mUrl, sb.toString().getBytes(), mBuffer, r);
		ts = System.currentTimeMillis() - ts;
		ULogger.d("BreakTask.uploadBlock: rsp=" + result + ", elapsed=" + ts + ", speed=" + ((long)r)/ts);

		// 更新偏移
		mOffset += r;

		// 应答不超过4字节视为失败
		return result.length() > 4;
	}
	
	
// ///////////////////////////////////////////////////////////////////////////////////////////
// 全局状态使用
// ///////////////////////////////////////////////////////////////////////////////////////////
	
	public static void publishProgress(Context context, int progress) {
		// Maps the code to text: 0 is starting, PROGRESS_FAIL is failure, 100 is success, and 1 to
		// 99 is in progress with the percentage shown; other negative values leave both title and
		// text empty.
		String title = "";
		String text = "";
		if (progress == PROGRESS_CANCEL) {
			// Cancel only clears the same notification id, 0x7B, used below and sends no
			// broadcast.
			GytvCenter.clearNotify(context, 0x007B);
		} else {
			// 确定要显示的内容
			if (progress == 0) {
				title = "开始努力上传爆料";
			} else if (progress == PROGRESS_FAIL) {
				title = "上传爆料失败";
			} else if (progress == 100) {
				title = "上传爆料成功";
			} else if (progress > 0) {
				title = "正在努力上传爆料";
				text = "上传进度: " + progress + "%";
			}

			ULogger.d("breaknews progress: title=" + title + ", progress=" + progress);

			// 创建通知并发送广播
			Intent intent = GytvCenter.notify(context, 0x7B, title, text, progress, null);
			// Tags the intent returned by GytvCenter.notify with the status action before
			// broadcasting it locally.
			intent.setAction("jradio.action.brk.status");
			KLocalBroadcast.sendBroadcast(intent);
		}
	}
	
}
