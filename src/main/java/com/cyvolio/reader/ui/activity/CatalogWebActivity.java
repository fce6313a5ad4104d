/*
 * Shows a category's catalog page in a WebView, with a drop-down to switch between sort
 * categories. The static launcher packs a base URL, a display name and a serializable catalog bean
 * into the intent. onCreate first binds the views and configures the WebView, then init reads
 * those extras and loads the page for the first category. Picking an entry in the drop-down
 * updates the category label and loads the URL built from the base URL and that entry's sortid.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.model.Catalog;
import com.cyvolio.reader.net.bean.CatalogListBean;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.net.web.api.ReaderWebClient;
import com.cyvolio.reader.ui.widget.CatalogDropDownView;

import java.util.ArrayList;

public class CatalogWebActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mMainLayout;
	private RelativeLayout mTitleLayout;
	public ImageButton mBackButton;
	private ImageButton mDropDownButton;
	private TextView mNameView;
	private TextView mCatalogView;
	public WebView mWebView;
	
	private String mBaseUrl;
	private ArrayList<Catalog> mDataList;
	private CatalogDropDownView mDropDownView;
	
	/**
	 * Every extra set here is read back by init under the same keys; the bean must hold a
	 * non-empty sort_field, since init reads its first entry.
	 */
	public static void launchCatalogWebActivity(Context context, String url, String name, CatalogListBean catalogListBean) {
		Intent intent = new Intent(context, CatalogWebActivity.class);
		intent.putExtra("intent_link", url);
		intent.putExtra("intent_name", name);
		intent.putExtra("intent_data", catalogListBean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_catalog);
		findViewAndShowContent();
		// Must follow findViewAndShowContent, because init loads into mWebView and writes to the
		// text views found there.
		init();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	protected void init() {
		Intent intent = getIntent();
		mBaseUrl = intent.getStringExtra("intent_link");
		String name = intent.getStringExtra("intent_name");
		CatalogListBean catalogListBean = (CatalogListBean) intent.getSerializableExtra("intent_data");
		mDataList = catalogListBean.sort_field;
		// The drop-down gets the same list, so its entries carry the same sortid values used to
		// build the URLs.
		mDropDownView = new CatalogDropDownView(this, mDataList);
		// Index 0 is the default category shown on open; an empty list throws here.
		mWebView.loadUrl(ReaderWebApi.getCatalogUrl(mBaseUrl, mDataList.get(0).sortid));
		mNameView.setText(name);
		mCatalogView.setText(mDataList.get(0).sortname);
		mDropDownView.setOnDropDownClickListener(new CatalogDropDownView.OnDropDownClickListener() {
			
			@Override
			public void onClick(View view, Catalog object) {
				mCatalogView.setText(object.sortname);
				mWebView.loadUrl(ReaderWebApi.getCatalogUrl(mBaseUrl, object.sortid));
			}
		});
	}

	protected void findViewAndShowContent() {
		mWebView = (WebView) findViewById(R.id.webview);
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mNameView = (TextView) findViewById(R.id.txt_name);
		mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		mDropDownButton = (ImageButton) findViewById(R.id.btn_drop_down);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mCatalogView = (TextView) findViewById(R.id.txt_catalog_name);
		
		mDropDownButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		
		configWebView();
	}
	
	private void configWebView() {
		// JavaScript is enabled, and page handling goes to the client from getWebViewClient, a
		// protected hook that a subclass can override.
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(getWebViewClient());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_drop_down:
				// Anchors the drop-down list under its button.
				mDropDownView.showAsDropDown(mDropDownButton);
			default:
				break;
		}
	}
	
	protected WebViewClient getWebViewClient() {
		return new ReaderWebClient(this, mWebView);
	}
}
