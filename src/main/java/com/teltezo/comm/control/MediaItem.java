/*
 * Holds one attachment's type and path; construction sets the type to 0.
 */
package com.teltezo.comm.control;

/**  代表一个多媒体附件实例，包括图片，视频，音频  */
public class MediaItem {
	public int 			 mMediaType = -1 ;				// 当前附件类型
	public String		 mMediaPath = "" ;				// 当前处理的附件
	
	public MediaItem() {
		mMediaType = 0 ;
		mMediaPath = "" ;
	}
}
