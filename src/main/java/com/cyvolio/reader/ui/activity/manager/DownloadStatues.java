package com.cyvolio.reader.ui.activity.manager;

public enum DownloadStatues {
	DownloadCompleted,//下载已完成
	Downloading,	//正在下载
	DownloadPending,//下载等待中
	DownloadFailed,//下载失败
	DownloadPaused,//下载暂停
	NoDownload//没有下载请求
}
