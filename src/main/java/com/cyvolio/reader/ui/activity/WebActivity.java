/*
 * Shows a web page inside the app. launchWebActivity packs a URL, a name and a title into intent
 * extras. onCreate first binds the views and sets up the WebView, with JavaScript on, no cache and
 * a ReaderWebClient, then init reads the extras and loads the URL. The static instance field
 * points to the most recently created activity, and toChange and toLogin open the recharge and
 * login screens from it. The back key steps through web history before leaving.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.net.web.api.ReaderWebClient;

public class WebActivity extends Activity implements View.OnClickListener{

	/**
	 * Assigned at the end of onCreate and never cleared in this class, so it keeps referring to
	 * the latest WebActivity even after that activity finishes.
	 */
	public static WebActivity instance = null;
	
	public TextView mTitleView;
	public WebView mWebView;
	public ImageButton mBackButton;
	private TextView mName;
	private Book mBook;
	
	/**
	 * The title is stored under "intent_action" and the name under "intent_name"; init reads them
	 * back under the same keys.
	 */
	public static void launchWebActivity(Context context,String url,String name,String title){
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra("intent_link", url);
		intent.putExtra("intent_action", title);
		intent.putExtra("intent_name", name);
		context.startActivity(intent);
	}
	
	public void toChange()
	{
		Intent intent = new Intent(this, RechangeActivity.class);
		startActivity(intent);	
	}
	public void toLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Must come before init, which writes to mTitleView, mWebView and mName.
		findViewAndShowContent();
		init();
		instance = this;
	}

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    protected void init(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("intent_action");
		String url = intent.getStringExtra("intent_link");
		String name = getIntent().getStringExtra("intent_name");
		mTitleView.setText(title);
		mWebView.loadUrl(url);
		mName.setText(name);
	}
	
	protected void findViewAndShowContent(){
		mTitleView = (TextView) findViewById(R.id.txt_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mName = (TextView) findViewById(R.id.txt_name);
		mBackButton.setOnClickListener(this);
		configWebView();
	}
	
	private void configWebView(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(getWebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Called from configWebView after mWebView is assigned, because the client is built with that
	 * WebView; subclasses can override it to supply another client.
	 */
	protected WebViewClient getWebViewClient(){
		return new ReaderWebClient(this, mWebView);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside the page, the back key moves back through web history; only when there is no
		// history left does the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
