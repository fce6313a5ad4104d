/*
 * Sets up the app's shared services once when the process starts. onCreate first stores the
 * instance in a static field, then seeds ReaderHttpApi with the saved user identity and client
 * details, and then initialises the request layer, image cache, audiobook download manager, player
 * and the TCAgent library. The assignment must come first because the ReaderHttpApi arguments read
 * preferences through getContext().
 */
package com.cyvolio.reader.app;

import android.app.Application;

import com.tendcloud.tenddata.TCAgent;
import com.cyvolio.reader.BuildConfig;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.service.TingshuPlayerService;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadManager;
import com.cyvolio.reader.util.Tools;

public class ReaderApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getContext() returns null to any caller that runs before
	 * that.
	 */
	private static ReaderApplication mContext;
	

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// User id and new number are stored as ints and turned into strings here; the last
		// argument is the build's channel id constant.
		ReaderHttpApi.init(			
				String.valueOf(ReaderPreferences.UserInfo.getUserId(ReaderApplication.getContext())),
				ReaderPreferences.UserInfo.getSessionId(ReaderApplication.getContext()),
				String.valueOf(ReaderPreferences.UserInfo.getNewNo(ReaderApplication.getContext())),
				ReaderPreferences.UserInfo.getUserName(ReaderApplication.getContext()),
				ReaderPreferences.UserInfo.getNickName(ReaderApplication.getContext()),
				Tools.getClientVersionName(),
				Tools.getSystemVersion(),
				BuildConfig.channel_id
				);//初始化api
		
		RequestManager.init(this);//初始化请求，主要用于网络请求的初始化设置
		ImageMemoryManager.initImageLoader(this);//初始化图片缓存管理，用于设置图片缓存
		TingshuDownloadManager.initTingshuDownloadManager(this);//初始化听书下载
		TingshuPlayerService.initPlayer(this);//初始化听书播放器
		TCAgent.init(this);
	}
	/**
	 * Static access point used by classes that have no Context of their own, such as
	 * BookFileStorage.deleteChapter.
	 */
	public static ReaderApplication getContext() {
		return mContext;
	}
	

}
