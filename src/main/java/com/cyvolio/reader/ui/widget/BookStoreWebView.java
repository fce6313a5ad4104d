/*
 * Shows store pages in a WebView driven by ReaderWebClient and reflects page state: a loading
 * spinner while a page loads and an error layout on failure. configure must be called once the
 * view has a parent and before loading, because the callbacks use the views it stores.
 */
package com.cyvolio.reader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyvolio.reader.net.web.api.ReaderWebClient;

/**
 * 书城页面：加载时显示加载圈，加载失败时显示出错布局
 */
public class BookStoreWebView extends WebView implements ReaderWebClient.OnPageActionListener {

	private LoadingView mLoadingView;
	private RelativeLayout mErrorLayout;

	public BookStoreWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void configure(LoadingView loading, RelativeLayout errorLayout) {
		mLoadingView = loading;
		mErrorLayout = errorLayout;
		getSettings().setJavaScriptEnabled(true);
		ReaderWebClient client = new ReaderWebClient(getContext(), this);
		client.setPageActionListener(this);
		setWebViewClient(client);
		// The spinner is added to this view's own parent, centered over it; any other parent type
		// leaves the spinner unattached.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent instanceof RelativeLayout) {
			loading.attachToRelativeLayout((RelativeLayout) parent);
		} else if (parent instanceof FrameLayout) {
			loading.attachToFramelayout((FrameLayout) parent);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mLoadingView.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mLoadingView.dismiss();
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		// Nothing in this class hides the error layout again once it is shown.
		mLoadingView.dismiss();
		mErrorLayout.setVisibility(View.VISIBLE);
	}
}
