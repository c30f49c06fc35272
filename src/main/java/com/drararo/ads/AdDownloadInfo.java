package com.drararo.ads;

/**
 * 下载任务信息
 */
public final class AdDownloadInfo {
	// 广告ID, 文件保存在 download/ads/<taskId>/ 下
	public int taskId;
	public String fileName;
	public String downloadUrl;
	// 回调时带回的标记, 截图序号或-1
	public int callbackTag;
	public String packageName;
	// 服务器没有给出长度时使用, 单位KB
	public int defaultLength;
	// 是否在通知栏显示下载进度
	public boolean notifyProgress;
	// 进度通知的标题
	public String subtitle;
}
