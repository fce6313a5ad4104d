/*
 * Routes WebView navigation through ReaderWebUrlHandler and forwards page start, finish and error
 * callbacks to an optional OnPageActionListener. The handler is built in the constructor around
 * the same WebView, while the listener may be set or replaced at any time, so every callback
 * checks it for null first.
 */
package com.cyvolio.reader.net.web.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ReaderWebClient extends WebViewClient implements IWebCallBackUrlIdent {
	
	private static final String TAG = "ReaderWebClient";
	private ReaderWebUrlHandler mReaderWebUrlHandler;
	private OnPageActionListener mPageActionListener;
	
	
	public ReaderWebClient(Context context,WebView wv){
		
		mReaderWebUrlHandler = new ReaderWebUrlHandler(context,wv);
		
	}
	
	/**
	 * Passing null turns off all three page callbacks.
	 */
	public void setPageActionListener(OnPageActionListener listener){
		
		mPageActionListener = listener;
	}
	
	public static interface OnPageActionListener{
		
		/**
		 * 开始加载
		 * @param view
		 * @param url
		 * @param favicon
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon);
		/**
		 * 结束加载
		 * @param view
		 * @param url
		 */
		public void onPageFinished(WebView view, String url);
		
		/**
		 * 加载错误
		 * @param view
		 * @param errorCode
		 * @param description
		 * @param failingUrl
		 */
		public void onPageError(WebView view, int errorCode, String description, String failingUrl);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		if(mPageActionListener != null){
			
			mPageActionListener.onPageError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Log.v(TAG, "url = " + url);
		
		// Returning true tells the WebView not to load the URL itself; when the handler declines,
		// the superclass result lets the WebView load it as usual.
		if(mReaderWebUrlHandler.handleUrl(url)){
			
			return true;
			
		}else{
			
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		if(mPageActionListener != null){
			
			mPageActionListener.onPageStarted(view, url, favicon);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		if(mPageActionListener != null){
			
			mPageActionListener.onPageFinished(view, url);	
		}
		
	}
		
}
