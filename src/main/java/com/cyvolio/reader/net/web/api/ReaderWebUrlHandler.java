/*
 * Decides, for each URL a WebView is about to load, whether the app takes it over. handleUrl
 * classifies the URL with getUrlType, then runs a native action, opens a new activity or records a
 * third-party login; it returns false to let the WebView load the URL itself. Favoriting and
 * downloading go through the network: the book-detail response on mHandler stores the book, marks
 * it collected and only then starts a download for an id waiting in mDownloadBookIds. The
 * constructor also exposes a "reader" object to page scripts for recharge and login.
 */
package com.cyvolio.reader.net.web.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Catalog;
import com.cyvolio.reader.net.bean.CatalogListBean;
import com.cyvolio.reader.net.bean.BookDetailInfoBean;
import com.cyvolio.reader.net.bean.DownloadBookBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.activity.CatalogWebActivity;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.activity.TingshuDetailActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 处理网页里的链接：xlreader:/// 本地动作、需要新开页面的链接和第三方登录的返回。
 */
public class ReaderWebUrlHandler implements IWebCallBackUrlIdent {

	/**
	 * Used for database access, toasts and launches; when it is an Activity, the go-back and
	 * third-party login paths finish it.
	 */
	private final Context mContext;

	/**
	 * Receives request results as messages on the Looper of the thread that built this object;
	 * each what value selects one branch.
	 */
	private final ReaderHttpHandler mHandler = new ReaderHttpHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IReaderHttpRequestIdent.BOOK_DETAIL_INFORMATION: // 收藏：未存的书存入，已存的书保留原有记录，都标为收藏（听书书架只列收藏的书）
				BookDetailInfoBean detail = (BookDetailInfoBean) msg.obj;
				// A non-zero result or missing data leaves the database untouched, and a pending
				// download id stays queued.
				if (detail.result == 0 && detail.data != null) {
					String id = detail.data.book_id;
					if (ReaderDBManager.getBookById(mContext.getContentResolver(), id).isEmpty()) {
						ReaderDBManager.insertOrUpdateBook(mContext.getContentResolver(), detail.data);
					}
					ReaderDBManager.conllectBook(mContext.getContentResolver(), id, true);
					if (mDownloadBookIds.remove(id)) { // 书入库后再下载
						RequestManager.addRequest(ReaderHttpApi.requestDownloadBookContent(mHandler, id));
					}
				}
				break;
			case IReaderHttpRequestIdent.DOWNLOAD_BOOK_CONTENT: // 下载整本书，书号取自回答里的章节
				DownloadBookBean book = (DownloadBookBean) msg.obj;
				// Guards the get(0) below: an empty chapter list is not saved.
				if (book.result == 0 && book.data != null && !book.data.isEmpty()) {
					try {
						ReaderMemoryManager.saveDownloadBook(mContext, book.data.get(0).chapter_bookid, book);
					} catch (IOException e) {
						// A failed save only shows a toast; the download is not retried.
						Toast.makeText(mContext, R.string.tips_download_fail, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case IReaderHttpRequestIdent.ERROR:
				Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/** 等待详情入库后再下载的书 */
	private final Set<String> mDownloadBookIds = new HashSet<String>();

	public ReaderWebUrlHandler(Context context, final WebView wv) {
		mContext = context;
		// 网页脚本调用 reader.toChange() 去充值、reader.toLogin() 去登录，在主线程交给 WebActivity
		wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void toChange() {
				// JavaScript bridge calls arrive on a background thread; posting moves the
				// activity call onto the WebView's thread.
				wv.post(new Runnable() {
					@Override
					public void run() {
						WebActivity.instance.toChange();
					}
				});
			}

			@JavascriptInterface
			public void toLogin() {
				wv.post(new Runnable() {
					@Override
					public void run() {
						WebActivity.instance.toLogin();
					}
				});
			}
		}, "reader");
	}

	/**
	 * @return true 已处理，WebView 不再加载这个地址
	 */
	public boolean handleUrl(String url) {
		switch (getUrlType(url)) {
		case NATIVE:
			return handleNative(url);
		case NEW_PAGE:
			Uri uri = Uri.parse(url);
			// A missing title becomes an empty string for plain pages.
			String title = uri.getQueryParameter(ReaderWebApi.BOOK_CONTENT_PARAMS.TITLE_KEY);
			String sortField = uri.getQueryParameter(ReaderWebApi.LIST_PAGE_PARAMS.SORT_FIELD_KEY);
			if (sortField != null) { // 分类列表：排序方式是 JSON 数组 [{"sortname":..,"sortid":..}]
				CatalogListBean sorts = new CatalogListBean();
				// Gson turns the sort_field JSON into Catalog objects; malformed JSON throws
				// JsonSyntaxException out of handleUrl.
				sorts.sort_field = new Gson().fromJson(sortField, new TypeToken<ArrayList<Catalog>>() {}.getType());
				CatalogWebActivity.launchCatalogWebActivity(mContext, url, title, sorts);
			} else {
				WebActivity.launchWebActivity(mContext, url, "", title == null ? "" : title);
			}
			return true;
		case LOCAL_PAGE:
			// On a third-party login callback, the user is recorded and the URL is never loaded.
			recordThirdLogin(Uri.parse(url));
			return true;
		default:
			return false;
		}
	}

	/**
	 * The order of checks matters: native tests come first, so a URL matching both a native and a
	 * page pattern is handled natively. Null and unmatched URLs give UNKNOW, which handleUrl
	 * leaves to the WebView.
	 */
	public static int getUrlType(String url) {
		if (url == null) {
			return UNKNOW;
		}
		// Reading links count as native even without the xlreader scheme, because SUN_URL is
		// matched anywhere in the URL.
		if (url.startsWith("xlreader:///") || url.contains(ReaderWebApi.READ_PARAMS.SUN_URL)) {
			return NATIVE;
		}
		if (url.contains(ReaderWebApi.THIRD_LOGIN_PARAMS.AUTH_URL)) {
			return LOCAL_PAGE;
		}
		if (url.contains(ReaderWebApi.BOOK_CONTENT_PARAMS.SUB_URL) || url.contains(ReaderWebApi.LIST_PAGE_PARAMS.SUB_URL)
				|| url.contains(ReaderWebApi.T_LIST_PAGE_PARAMS.SUB_URL) || url.contains(ReaderWebApi.RANK_PARAMS.SUB_URL)) {
			return NEW_PAGE;
		}
		return UNKNOW;
	}

	/**
	 * Tries the URL prefixes in order and returns false only when none matches. bookId is read
	 * from the same query key for every action and is null when absent.
	 */
	private boolean handleNative(String url) {
		Uri uri = Uri.parse(url);
		String bookId = uri.getQueryParameter(ReaderWebApi.ADD_FAV_PARAMS.BOOK_ID_KEY);
		if (url.startsWith(ReaderWebApi.GOTO_RECORD_DETAIL.SUB_URL)) {
			TingshuDetailActivity.launchRecordDetailActivity(mContext, bookId, "1");
		} else if (url.startsWith(ReaderWebApi.ADD_FAV_PARAMS.SUB_URL)) {
			addFav(bookId);
		} else if (url.startsWith(ReaderWebApi.DOWNLOAD_PARAMS.SUB_URL) || url.startsWith(ReaderWebApi.DOWNLOAD_ALL.SUB_URL)) {
			// The id is queued before addFav so that the detail response, which arrives later on
			// mHandler, finds it and starts the download.
			mDownloadBookIds.add(bookId);
			addFav(bookId);
		} else if (url.startsWith(ReaderWebApi.GO_BACK.GO_BACK)) {
			// Only an Activity context can be finished; otherwise the link is consumed with no
			// visible effect.
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else if (url.startsWith(ReaderWebApi.VIP_INTERFACE.API_URL)) {
			mContext.startActivity(new Intent(mContext, VipActivity.class));
		} else if (url.contains(ReaderWebApi.READ_PARAMS.SUN_URL)) {
			ArrayList<Book> books = ReaderDBManager.getBookById(mContext.getContentResolver(), bookId);
			// A book not yet in the database opens as a new Book carrying only its id; a stored
			// book keeps its saved fields.
			Book book = books.isEmpty() ? new Book() : books.get(0);
			book.book_id = bookId;
			ReadbookActivity.launchBookReadActivity(mContext, book,
					uri.getQueryParameter(ReaderWebApi.READ_PARAMS.CHAPTER_ID_KEY));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Sends two separate requests. Only the detail response is acted on in mHandler, where the
	 * book is stored and marked collected.
	 */
	private void addFav(String bookId) {
		RequestManager.addRequest(ReaderHttpApi.requestAddBook(mHandler, bookId));
		RequestManager.addRequest(ReaderHttpApi.requestBookDetailInfo(mHandler, bookId));
	}

	/**
	 * 第三方登录成功后，按 MainActivity.recordUserInfo 的方式记下用户
	 */
	private void recordThirdLogin(Uri uri) {
		// Missing or non-numeric values become 0 through parseInt.
		int userId = parseInt(uri.getQueryParameter(ReaderWebApi.THIRD_LOGIN_PARAMS.USERID_KEY));
		int newNo = parseInt(uri.getQueryParameter(ReaderWebApi.THIRD_LOGIN_PARAMS.USERNEWNO_KEY));
		String sessionId = uri.getQueryParameter(ReaderWebApi.THIRD_LOGIN_PARAMS.SESSION_ID_KEY);
		String userName = uri.getQueryParameter(ReaderWebApi.THIRD_LOGIN_PARAMS.USERNAME_KEY);
		String nickName = uri.getQueryParameter(ReaderWebApi.THIRD_LOGIN_PARAMS.NICKNAME_KEY);
		// Preferences are written first and the request headers afterwards, so requests queued
		// after this carry the new session.
		ReaderPreferences.UserInfo.setLogin(mContext, true);
		ReaderPreferences.UserInfo.setUserId(mContext, userId);
		ReaderPreferences.UserInfo.setSessionId(mContext, sessionId);
		ReaderPreferences.UserInfo.setUserName(mContext, userName);
		ReaderPreferences.UserInfo.setNewNo(mContext, newNo);
		ReaderPreferences.UserInfo.setNickName(mContext, nickName);
		ReaderHttpApi.setHeaderData(String.valueOf(userId), sessionId, String.valueOf(newNo), userName, nickName);
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null too, so absent values also give 0.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
