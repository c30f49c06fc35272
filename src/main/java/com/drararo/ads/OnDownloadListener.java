package com.drararo.ads;

/**
 * 下载结束回调接口
 * 
 */
public interface OnDownloadListener{

	// 文件下载完成回调
	public void onDownloadComplete(DownloadTask task, String filePath, int code);
}
