/*
 * Checks a server for a newer app build and, if one exists, downloads the APK and opens its
 * install. check posts the built-in version code and channel, and a reply with status 0 and a
 * higher versioncode brings up a dialog whose confirm button calls download. download saves into
 * the apkCache folder, with a notification created by sendNotification in onStart and updated by
 * reloadNotify as bytes arrive; on success it opens the package installer and removes the
 * notification. The notification fields are static, shared by every instance and static call.
 */
package com.cyvolio.reader.ui.activity.manager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.OtherUtils;
import com.cyvolio.reader.BuildConfig;
import com.cyvolio.reader.R;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.util.HttpSingleton;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	
	private  int versionCode ;
	private  Context mContext;
	private static Notification mNotification;
	private static NotificationManager mNotificationManager;
	private String channelID;
	/**
	 * @param context 上下文
	 */
    public UpdateManager(Context context) {
    	mContext=context;
    	// Fixed at 6, so any server versioncode above 6 triggers the update dialog.
    	versionCode=6;
    	channelID=BuildConfig.channel_id;
	}
    
    /**
     * @param url 检查更新的地址
     */
    public void check(String url){
		RequestParams params = new RequestParams();
		params.addBodyParameter("versioncode",String.valueOf(versionCode));
		params.addBodyParameter("channel",String.valueOf(channelID));
		HttpSingleton.post(url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				try {
					final JSONObject object = new JSONObject(responseInfo.result);
					// An update is offered only when status is 0 and versioncode is higher; optInt
					// reads a missing key as 0, so such a reply shows no dialog.
					if(object.optInt("status")==0 && object.optInt("versioncode")>versionCode){
						new AlertDialog.Builder(mContext).setTitle("更新信息").setMessage("有新的版本了,点击确定更新")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								download(object.optString("androidurl"),mContext);
							}
						}).setNegativeButton("取消", null).create().show();
					}
				} catch (JSONException e) {
					// Malformed JSON is logged and no dialog is shown.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});
    }
    /**
     * @param url
     * @param context
     * 下载
     * 
     */
    public static void download(final String url,final Context context){
    	// The file name is the text after the last separator in the url, e.g. .../files/reader.apk
    	// is saved as apkCache/reader.apk.
    	String utils=OtherUtils.getDiskCacheDir(context, "apkCache")+File.separator+
    			url.substring(url.lastIndexOf(File.separator)+1);
    	HttpSingleton.getInstance().download(url, utils, true, false, new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				installFile(responseInfo.result,context);
				// Notification id 0 matches the one posted in sendNotification and updated in
				// reloadNotify.
				mNotificationManager.cancel(0);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
			}
			/**
			 *@param total 总大小 
			 *@param current 已经加载
			 */
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Converted to a whole percentage, e.g. 512 of 2048 bytes gives 25.
				reloadNotify((int) ((current*100)/total));
			}
			@Override
			public void onStart() {
				super.onStart();
				Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
				// Creates the static notification before any progress callback reaches
				// reloadNotify.
				sendNotification(context);
			}
			@Override
			public void onCancelled() {
				super.onCancelled();
			}
		});
    }
    /**
     * 
     * @param file
     * 安装apk
     */
    private static void installFile(File file,Context context){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets the installer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type opens the system package installer.
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
    }
    
    /**
     * 
     * 刷新Notification
     *
     * @param progress 下载百分比
     */
    private static void reloadNotify(int progress){
    	// Relies on sendNotification having set both static fields first.
    	mNotification.contentView.setProgressBar(R.id.notification_progressbar, 100, progress, false);
    	mNotification.contentView.setTextViewText(R.id.notification_progresstext, progress+"%");
    	mNotificationManager.notify(0, mNotification);
    }
    
    /**
     * 
     * 发送通知
     *
     */
    private static void  sendNotification(Context mContext){
    	mNotification = new Notification(R.drawable.ic_launcher, "云帆阅读更新", System.currentTimeMillis());
    	mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification_download);
    	mNotification.contentView.setProgressBar(R.id. notification_progressbar, 100, 0, false);
    	Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification brings up MainActivity; SINGLE_TOP reuses it when it is already
		// on top.
		mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		mNotificationManager = (NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mNotification);
    }

}
