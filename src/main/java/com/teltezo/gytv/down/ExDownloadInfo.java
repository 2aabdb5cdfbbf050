/*
 * Holds one download's resume record, with sizes kept as strings: compeleteSize is the byte offset
 * already written and fileSize the total, saved and loaded through ExDownInfoDao by ExDownloader.
 */
package com.teltezo.gytv.down;

/**下载的实体类*/
public class ExDownloadInfo {
	/**已下载的大小*/
	private String compeleteSize;
	/**下载的URL地址*/
	private String url;
	/**文件的大小*/
	public String fileSize;

	
	
	/**
	 * fileSize stays null until setFileSize is called.
	 */
	public ExDownloadInfo(String compeleteSize, String url) {
		super();
		this.compeleteSize = compeleteSize;
		this.url = url;
	}
	
	
	public ExDownloadInfo() {
		super();
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getCompeleteSize() {
		return compeleteSize;
	}


	public void setCompeleteSize(String compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	
	

	public String getFileSize() {
		return fileSize;
	}


	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}



}
