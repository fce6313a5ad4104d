/*
 * Builds every network request the reader app makes, as static factory methods. Each public
 * builder fills a parameter map, turns it into a URL, and wraps it in a ReaderRequest. That
 * request is tagged with an IReaderHttpRequestIdent value and the caller's ReaderHttpHandler, and
 * the builder returns the resulting GsonRequest for the caller to dispatch. User, session and
 * version data sit in static fields set by init or setHeaderData, which are read each time a
 * request is built, so one of them must run before any request that should carry a logged-in user.
 * Most builders call formatParameters first to add the shared fields, then add endpoint keys from
 * a small constant interface. The price and pay builders send only the user id, the registration
 * builders send a POST body, and requestImage returns just a URL string.
 */
package com.cyvolio.reader.net.http.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.ta.utdid2.android.utils.StringUtils;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.net.bean.AppRecommondBean;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.bean.BookCaseRecommBean;
import com.cyvolio.reader.net.bean.BookDetailInfoBean;
import com.cyvolio.reader.net.bean.BookStoreBean;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.bean.DownloadBookBean;
import com.cyvolio.reader.net.bean.DownloadChapterBean;
import com.cyvolio.reader.net.bean.EmailBean;
import com.cyvolio.reader.net.bean.GetBookInfoBean;
import com.cyvolio.reader.net.bean.GetReadPointPriceBean;
import com.cyvolio.reader.net.bean.GetVipPriceBean;
import com.cyvolio.reader.net.bean.HotSearchKeyBean;
import com.cyvolio.reader.net.bean.PayBean;
import com.cyvolio.reader.net.bean.RegistBean;
import com.cyvolio.reader.net.bean.UpdateBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.util.NetUtils;
import com.cyvolio.reader.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReaderHttpApi {
	
	/**
	 * Root for every "/apper?" endpoint; each SUB_URL below starts with a slash and is appended
	 * directly, so this value must not end with one.
	 */
	public static final String BASE_DOMAIN_URL = "http://reader.example";// 正式环境
	public static final String BASE_COOKIE_DOMEN = ".reader.example";
	/**
	 * Host for the phone flow: requestSendVerity uses it with "/register?" and requestRegist with
	 * "/register2?".
	 */
	private static final String BASE_REGIST_URL = "http://register.example";// 注册系统地址
	/**
	 * The email builders append either "?" or a SUB_URL that begins with "?", so this base must
	 * not already hold a query string.
	 */
	private static final String BASE_EMAIL_URL = "https://signup.example/regapi";
	private static final String TEST_URL = "http://203.0.113.10";// 测试环境
	
	/**
	 * Identity fields read at build time by formatParameters, getHeaderMap and the price and pay
	 * builders; they stay null until init or setHeaderData assigns them.
	 */
	private static String mHeaderUserId, mHeaderSession, mHeaderNewNo, mHeaderUserName,mHeaderNickName;
	/**
	 * Assigned only by init; setHeaderData leaves them alone, and requestAppUpdate is the builder
	 * that sends mAppVersion and mChannelId.
	 */
	private static String mAppVersion,mChannelId,mOSVersion;
	
	public static void init(String userID, String sessionID, String xluserno,String loginname,String nickname, String appVer, String osver, String channel) {
		// Stores all eight values as given, with no null or empty check; xluserno lands in
		// mHeaderNewNo, which is sent under "usernewno".
		mHeaderUserId = userID;
		mHeaderSession = sessionID;
		mAppVersion = appVer;
		mOSVersion = osver;
		mHeaderNewNo = xluserno;
		mHeaderUserName = loginname;
		mHeaderNickName = nickname;
		mChannelId = channel;
	}
	
	public static void setHeaderData(String userID, String sessionID, String xluserno,String loginname,String nickname) {
		// Replaces only the five identity fields and keeps the version and channel values from
		// init. A request built earlier keeps the URL string it was built with, because values are
		// copied into that string when the request is built.
		mHeaderUserId = userID;
		mHeaderSession = sessionID;
		mHeaderNewNo = xluserno;
		mHeaderUserName = loginname;
		mHeaderNickName = nickname;
	}

	/**
	 * 格式邮箱请求参数
	 */
	private static void formatParametersEmail(Map<String, String> parametersMap, String... params) {
		// Positional arguments: params[0] to params[4] must be email, password, code, verify key
		// and verify type, in that order, and fewer than five throws
		// ArrayIndexOutOfBoundsException. Unlike formatParameters, this adds no user, session or
		// device fields, and op and from are fixed values.
		parametersMap.put(REGIST_EMAIL.OP, "emailReg");
		parametersMap.put(REGIST_EMAIL.FROM, "xlreading_android");
		parametersMap.put(REGIST_EMAIL.EMAIL, params[0]);
		parametersMap.put(REGIST_EMAIL.PWD, params[1]);
		parametersMap.put(REGIST_EMAIL.CODE, params[2]);
		parametersMap.put(REGIST_EMAIL.VERIFY_KEY, params[3]);
		parametersMap.put(REGIST_EMAIL.VERIFY_TYPE, params[4]);
	}
	
	
	/**
	 * 格式化请求参数
	 */
	private static void formatParameters(Map<String, String> parametersMap) {
		// 版本
		if(parametersMap != null) {
			// Every caller runs this before adding its own keys, so an endpoint key equal to a
			// shared key replaces the shared value through HashMap.put; requestRegist relies on
			// this for "nickname". A null map adds nothing.
			parametersMap.put(PUBLIC_PARAMETERS.VERSION_KEY, PUBLIC_PARAMETERS.VERSION_VALUE);
			parametersMap.put(PUBLIC_PARAMETERS.USERID_KEY, mHeaderUserId);
			parametersMap.put(PUBLIC_PARAMETERS.SESSION_ID_KEY, mHeaderSession);
			
			parametersMap.put(PUBLIC_PARAMETERS.USERNEWNO_KEY, mHeaderNewNo);
			// Only the user name, nickname and ua are passed through Uri.encode here; the user id,
			// session, new number and IMEI value are put exactly as held.
			parametersMap.put(PUBLIC_PARAMETERS.USERNAME_KEY, Uri.encode(mHeaderUserName));
			parametersMap.put(PUBLIC_PARAMETERS.NICKNAME_KEY, Uri.encode(mHeaderNickName));
			// Joins "android:" with the device name, system name and version, separated by commas,
			// then encodes the whole string; Uri.encode escapes the colon and commas too, so ":"
			// becomes "%3A".
			parametersMap.put(PUBLIC_PARAMETERS.UA_KEY, Uri.encode("android:"+Tools.getDeviceName()+","+Tools.getSystemName()+","+Tools.getSystemVersion()));
			parametersMap.put(PUBLIC_PARAMETERS.UUID_KEY, Tools.getIMEI());
		}
	}

	/**
	 * 请求书架得精品推荐
	 */
	public static GsonRequest<BookCaseRecommBean> requestBookCaseRecommond(ReaderHttpHandler httpHandler) {
		// This SUB_URL already carries start, length and an empty type in its fixed text and ends
		// with "&", so the map parameters follow those fixed ones.
		String urlHead = BASE_DOMAIN_URL + CASE_RECOMMOND_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, CASE_RECOMMOND_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, CASE_RECOMMOND_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		// Logs only the host and path; the session and user values added to the map do not reach
		// this log line.
		Log.i("urlFounddd",urlHead);
		
		// getHeaderMap may return null when the user id or session is empty, and that null is
		// passed straight to ReaderRequest.
		ReaderRequest<BookCaseRecommBean> readerRequest = new ReaderRequest<BookCaseRecommBean>(Request.Method.GET, url, BookCaseRecommBean.class, getHeaderMap(), IReaderHttpRequestIdent.BOOK_CASE_RECOMMOND, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface CASE_RECOMMOND_PARAMETERS{
		/**
		 * The fixed window start=0 and length=99999 asks for the whole list in one call, with no
		 * paging parameters from the caller.
		 */
		public static final String SUB_URL = "/apper?&start=0&length=99999&type=&";
		public static final String NAME_VALUE = "bookcaselist";
		public static final String CONTROLLER_VALUE = "user";
	}
	
	public static GsonRequest<BookStoreBean> requestBookStore(ReaderHttpHandler httpHandler,String loginname) {
		// Uses its own absolute host rather than BASE_DOMAIN_URL and skips formatParameters, so no
		// session, device or version fields are sent in the query.
		String url = "http://store.example" + GET_BOOK_STORE.SUB_URL;
		// Adds userName only for a non-empty loginname; "?" is written by hand because this
		// SUB_URL has none. A name such as "a b" is sent as "userName=a%20b".
		if(!StringUtils.isEmpty(loginname))
		{
			url = url +"?" + GET_BOOK_STORE.USER_NAME + "=" + Uri.encode(loginname);
		}
		Log.e("书城地址",url);
		ReaderRequest<BookStoreBean> readerRequest = new ReaderRequest<BookStoreBean>(Request.Method.GET, url,BookStoreBean.class, getHeaderMap(), IReaderHttpRequestIdent.GET_BOOK_STORE, httpHandler);
		return readerRequest.getRequest();
	}
	
	public interface GET_BOOK_STORE{
		public static final String SUB_URL = "/appweb/xlHomePage.html";
		public static final String USER_NAME = "userName";
	}
	
	/**
	 * 章节列表
	 */
	public static GsonRequest<ChapterBean> requestChapter(ReaderHttpHandler httpHandler,String bookid) {
		// Beyond the shared and action keys, the unpaged overload sends only bookid. Both
		// overloads use the ident BOOK_CHAPTER_LIST, so a handler cannot tell them apart by ident.
		String urlHead = BASE_DOMAIN_URL + CHAPTER_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, CHAPTER_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, CHAPTER_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(CHAPTER_PARAMETERS.BOOK_ID_KEY, bookid);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<ChapterBean> readerRequest = new ReaderRequest<ChapterBean>(Request.Method.GET, url,ChapterBean.class, getHeaderMap(), IReaderHttpRequestIdent.BOOK_CHAPTER_LIST, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * 章节列表带分页
	 */
	public static GsonRequest<ChapterBean> requestChapter(ReaderHttpHandler httpHandler,String bookid,String index,String lenght) {
		// Paged overload: index and lenght go under "page" and "length" unchanged, with no range
		// check here, and bookid uses the same key as the unpaged form.
		String urlHead = BASE_DOMAIN_URL + CHAPTER_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, CHAPTER_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, CHAPTER_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(CHAPTER_PARAMETERS.BOOK_ID_KEY, bookid);
		paramsMap.put(CHAPTER_PARAMETERS.PAGE, index);
		paramsMap.put(CHAPTER_PARAMETERS.length, lenght);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		Log.e("------", urlHead);
		ReaderRequest<ChapterBean> readerRequest = new ReaderRequest<ChapterBean>(Request.Method.GET, url,ChapterBean.class, getHeaderMap(), IReaderHttpRequestIdent.BOOK_CHAPTER_LIST, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * Shared by both requestChapter overloads; the endpoint is chosen by the controller value
	 * "book" together with the name value "getchapters".
	 */
	private interface CHAPTER_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "getchapters";
		public static final String CONTROLLER_VALUE = "book";
		public static final String BOOK_ID_KEY = "bookid";
		public static final String PAGE = "page";
		public static final String length = "length";
	}
	
	/**
	 * 书城精品应用
	 */
	public static GsonRequest<AppRecommondBean> requestAppRecommond(ReaderHttpHandler httpHandler) {
		// Sends only the shared fields plus the name and controller pair, with no caller input
		// besides the handler.
		String urlHead = BASE_DOMAIN_URL + APP_RECOMMOND_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, APP_RECOMMOND_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, APP_RECOMMOND_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<AppRecommondBean> readerRequest = new ReaderRequest<AppRecommondBean>(Request.Method.GET, url,AppRecommondBean.class, getHeaderMap(), IReaderHttpRequestIdent.BOOK_APP_RECOMMOND, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * Same "/apper?" path as the other endpoints; only the controller value "site" and name
	 * "apprecommend" select this endpoint.
	 */
	private interface APP_RECOMMOND_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "apprecommend";
		public static final String CONTROLLER_VALUE = "site";
	}
	
	/**
	 * 添加书架
	 */
	public static GsonRequest<BaseBean> requestAddBook(ReaderHttpHandler httpHandler,String bookid) {
		// Adds one book per call under "bookid"; removing books, by contrast, takes a list and a
		// plural key.
		String urlHead = BASE_DOMAIN_URL + ADD_BOOK_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, ADD_BOOK_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, ADD_BOOK_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(ADD_BOOK_PARAMETERS.BOOK_ID_KEY, bookid);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<BaseBean> readerRequest = new ReaderRequest<BaseBean>(Request.Method.GET, url,BaseBean.class, getHeaderMap(), IReaderHttpRequestIdent.ADD_BOOK, httpHandler);
		return readerRequest.getRequest();
	}
	
	public interface ADD_BOOK_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "bookcaseadd";
		public static final String CONTROLLER_VALUE = "user";
		public static final String BOOK_ID_KEY = "bookid";
	}
	
	/**
	 * 删除书架
	 */
	public static GsonRequest<BaseBean> requestDelBooks(ReaderHttpHandler httpHandler,ArrayList<Book> books) {
		// Stays null when books is null or empty, so callers must check the return value before
		// queueing it.
		GsonRequest<BaseBean> request = null;
		if(books != null && books.size() != 0){
			String bookids =""; 
			int size = books.size();
			// Appends each book_id followed by a comma, then drops the last character: ids 12 and
			// 34 give "12,34," and then "12,34", so all the books go in one request.
			for(int i = 0; i < size; i++){
				bookids = bookids + books.get(i).book_id + ",";
			}
			bookids = bookids.substring(0, bookids.length()-1);
			String urlHead = BASE_DOMAIN_URL + DEL_BOOK_PARAMETERS.SUB_URL;
			Map<String, String> paramsMap = new HashMap<String, String>();
			formatParameters(paramsMap);
			paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, DEL_BOOK_PARAMETERS.NAME_VALUE);
			paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, DEL_BOOK_PARAMETERS.CONTROLLER_VALUE);
			paramsMap.put(DEL_BOOK_PARAMETERS.BOOK_ID_KEY, bookids);
			String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
			ReaderRequest<BaseBean> readerRequest = new ReaderRequest<BaseBean>(Request.Method.GET, url,BaseBean.class, getHeaderMap(), IReaderHttpRequestIdent.DEL_BOOK, httpHandler);
			request = readerRequest.getRequest();
		}
		return request;
	}
	
	public interface DEL_BOOK_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "bookcasedel";
		public static final String CONTROLLER_VALUE = "user";
		/**
		 * The plural key "bookids" differs from ADD_BOOK_PARAMETERS, which sends a single
		 * "bookid".
		 */
		public static final String BOOK_ID_KEY = "bookids";
	}
	
	/**
	 * 热门关键字搜索
	 */
	public static GsonRequest<HotSearchKeyBean> requestHotSearchKey(ReaderHttpHandler httpHandler) {
		// Takes no search input; only the shared fields and the action pair "hotsearchkey" with
		// controller "site" are sent.
		String urlHead = BASE_DOMAIN_URL + HOT_SEARCH_KEY_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, HOT_SEARCH_KEY_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, HOT_SEARCH_KEY_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<HotSearchKeyBean> readerRequest = new ReaderRequest<HotSearchKeyBean>(Request.Method.GET, url,HotSearchKeyBean.class, getHeaderMap(), IReaderHttpRequestIdent.HOT_SEARCH_KEY, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface HOT_SEARCH_KEY_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "hotsearchkey";
		public static final String CONTROLLER_VALUE = "site";
	}
	
	/**
	 * 搜索关键字
	 */
	public static GsonRequest<HotSearchKeyBean> requestSearchKey(ReaderHttpHandler httpHandler,String key,String lenght) {
		// Shares the parsed type HotSearchKeyBean with requestHotSearchKey but is tagged
		// SEARCH_KEY, so the handler can route it separately.
		String urlHead = BASE_DOMAIN_URL + SEARCH_KEY_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, SEARCH_KEY_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, SEARCH_KEY_PARAMETERS.CONTROLLER_VALUE);
		// The search key and lenght are placed in the map exactly as passed, with no trimming or
		// length check here.
		paramsMap.put(SEARCH_KEY_PARAMETERS.KEY, key);
		paramsMap.put(SEARCH_KEY_PARAMETERS.LENGTH_KEY, lenght);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<HotSearchKeyBean> readerRequest = new ReaderRequest<HotSearchKeyBean>(Request.Method.GET, url,HotSearchKeyBean.class, getHeaderMap(), IReaderHttpRequestIdent.SEARCH_KEY, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface SEARCH_KEY_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "searchkey";
		public static final String CONTROLLER_VALUE = "book";
		public static final String KEY = "key";
		public static final String LENGTH_KEY = "length";
	}
	
	/**
	 * 书籍详细信息
	 */
	public static GsonRequest<BookDetailInfoBean> requestBookDetailInfo(ReaderHttpHandler httpHandler,String bookid) {
		// bookid is put before the action keys here, unlike in the other builders, but the order
		// has no effect because none of these keys collide.
		String urlHead = BASE_DOMAIN_URL + BOOK_DETAILED_INFORMATION_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(BOOK_DETAILED_INFORMATION_PARAMETERS.BOOK_ID_KEY, bookid);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, BOOK_DETAILED_INFORMATION_PARAMETERS.NAME_VALUE);//getinfo
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, BOOK_DETAILED_INFORMATION_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<BookDetailInfoBean> readerRequest = new ReaderRequest<BookDetailInfoBean>(Request.Method.GET, url,BookDetailInfoBean.class, getHeaderMap(), IReaderHttpRequestIdent.BOOK_DETAIL_INFORMATION, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * Same "/apper?" path and controller "book"; the name value "getinfo" selects book details,
	 * while the user endpoint reuses "getinfo" under controller "user".
	 */
	private interface BOOK_DETAILED_INFORMATION_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "getinfo";
		public static final String CONTROLLER_VALUE = "book";
		public static final String BOOK_ID_KEY = "bookid";
		public static final String VERSION_KEY = "ver";
	}
	
	
	/**
	 * 章节详细信息
	 */
	public static GsonRequest<GetBookInfoBean> requestChapterDetailInfo(ReaderHttpHandler httpHandler,String bookid) {
		// Same bookid input as requestBookDetailInfo, but the name value "getinfochapters" is used
		// and the reply is parsed into GetBookInfoBean.
		String urlHead = BASE_DOMAIN_URL + CHAPTER_DETAILED_INFORMATION_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(CHAPTER_DETAILED_INFORMATION_PARAMETERS.BOOK_ID_KEY, bookid);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, CHAPTER_DETAILED_INFORMATION_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, CHAPTER_DETAILED_INFORMATION_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		// As elsewhere, only the path is logged, not the query with the session values.
		Log.i("RequestUrl",urlHead);
		
		ReaderRequest<GetBookInfoBean> readerRequest = new ReaderRequest<GetBookInfoBean>(Request.Method.GET, url, GetBookInfoBean.class, getHeaderMap(), IReaderHttpRequestIdent.CHAPTER_DETAIL_INFORMATION, httpHandler);
		return readerRequest.getRequest();
	}

	
	
	private interface CHAPTER_DETAILED_INFORMATION_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "getinfochapters";
		public static final String CONTROLLER_VALUE = "book";
		public static final String BOOK_ID_KEY = "bookid";
		public static final String VERSION_KEY = "ver";
	}
	
	/**
	 * 下载书籍内容
	 */
	public static GsonRequest<DownloadBookBean> requestDownloadBookContent(ReaderHttpHandler httpHandler,String bookid) {
		// The whole-book download sends only bookid; chapter downloads reuse this action name and
		// add "chapterid".
		String urlHead = BASE_DOMAIN_URL + DOWNLOAD_BOOK_CONTENT_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, DOWNLOAD_BOOK_CONTENT_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, DOWNLOAD_BOOK_CONTENT_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(DOWNLOAD_BOOK_CONTENT_PARAMETERS.BOOK_ID_KEY, bookid);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<DownloadBookBean> readerRequest = new ReaderRequest<DownloadBookBean>(Request.Method.GET, url,DownloadBookBean.class, getHeaderMap(), IReaderHttpRequestIdent.DOWNLOAD_BOOK_CONTENT, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface DOWNLOAD_BOOK_CONTENT_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "getcontent";
		public static final String CONTROLLER_VALUE = "book";
		public static final String BOOK_ID_KEY = "bookid";
	}
	
	
	/**
	 * 阅读时下载章节内容
	 */
	public static GsonRequest<DownloadChapterBean> requestDownloadChapterRead(ReaderHttpHandler httpHandler,String bookid,String chapterid) {
		// Sends the same query as requestDownloadChapterContent; only the ident
		// DOWNLOAD_CHAPTER_ALL differs, which lets the handler treat downloads made while reading
		// apart from the others.
		String urlHead = BASE_DOMAIN_URL + DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.NAME_VALUE);
		
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.CHAPTER_ID, chapterid);
		paramsMap.put(DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.BOOK_ID_KEY, bookid);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		Log.i("Threadlist","执行中");
		ReaderRequest<DownloadChapterBean> readerRequest = new ReaderRequest<DownloadChapterBean>(Request.Method.GET, url,DownloadChapterBean.class, getHeaderMap(), IReaderHttpRequestIdent.DOWNLOAD_CHAPTER_ALL, httpHandler);
		return readerRequest.getRequest();
	}
	
	
	/**
	 * 下载章节
	 */
	public static GsonRequest<DownloadChapterBean> requestDownloadChapterContent(ReaderHttpHandler httpHandler,String bookid, String path) {
		// The argument named path is sent as the chapter id under "chapterid", and the request is
		// tagged DOWNLOAD_CHAPTER_CONTENT.
		String urlHead = BASE_DOMAIN_URL + DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.BOOK_ID_KEY, bookid);
		paramsMap.put(DOWNLOAD_CHAPTER_CONTENT_PARAMETERS.CHAPTER_ID, path);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<DownloadChapterBean> readerRequest = new ReaderRequest<DownloadChapterBean>(Request.Method.GET, url,DownloadChapterBean.class, getHeaderMap(), IReaderHttpRequestIdent.DOWNLOAD_CHAPTER_CONTENT, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * Inherits SUB_URL, NAME_VALUE "getcontent", CONTROLLER_VALUE and BOOK_ID_KEY, so chapter
	 * downloads call the same action as whole-book downloads and differ only by the added
	 * chapterid.
	 */
	private interface DOWNLOAD_CHAPTER_CONTENT_PARAMETERS extends DOWNLOAD_BOOK_CONTENT_PARAMETERS{
		public static final String CHAPTER_ID = "chapterid";
	}
	
	/**
	 * 应用升级
	 */
	public static GsonRequest<UpdateBean> requestAppUpdate(ReaderHttpHandler httpHandler) {
		// Reads mAppVersion and mChannelId, which only init sets, so without init they are null
		// when put into the map; the os value is fixed at "1".
		String urlHead = BASE_DOMAIN_URL + APP_UPDATE_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, APP_UPDATE_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, APP_UPDATE_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(APP_UPDATE_PARAMETERS.APP_VERSION_KEY, mAppVersion);
		paramsMap.put(APP_UPDATE_PARAMETERS.CHANNEL_ID_KEY, mChannelId);
		paramsMap.put(APP_UPDATE_PARAMETERS.OS_KEY, "1");
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		Log.i("appupdate", urlHead);
		
		ReaderRequest<UpdateBean> readerRequest = new ReaderRequest<UpdateBean>(Request.Method.GET, url, UpdateBean.class, getHeaderMap(), IReaderHttpRequestIdent.APP_UPDATE, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface APP_UPDATE_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "upgrade";
		public static final String CONTROLLER_VALUE = "site";
		public static final String APP_VERSION_KEY = "appver";
		public static final String CHANNEL_ID_KEY = "channel";
		public static final String OS_KEY = "os";
	}
	
	/**
	 * 用户信息
	 */
	public static GsonRequest<UserInfoBean> requestUserInfo(ReaderHttpHandler httpHandler) {
		// The user is identified only through the shared userid and session fields and the header
		// map; no extra key is added.
		String urlHead = BASE_DOMAIN_URL + USER_INFO_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, USER_INFO_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, USER_INFO_PARAMETERS.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		Log.i("urlFoundINFO",urlHead);
		
		ReaderRequest<UserInfoBean> readerRequest = new ReaderRequest<UserInfoBean>(Request.Method.GET, url,UserInfoBean.class, getHeaderMap(), IReaderHttpRequestIdent.USER_INFO, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface USER_INFO_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "getinfo";
		public static final String CONTROLLER_VALUE = "user";
	}
	
	/**
	 * 获取免费会员
	 */
	public static GsonRequest<BaseBean> requestGetFreeVip(ReaderHttpHandler httpHandler) {
		// Sends no input besides the shared fields; the reply is parsed into the generic BaseBean.
		String urlHead = BASE_DOMAIN_URL + GET_FREE_VIP.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, GET_FREE_VIP.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, GET_FREE_VIP.CONTROLLER_VALUE);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		Log.i("userInfo",urlHead);
		
		ReaderRequest<BaseBean> readerRequest = new ReaderRequest<BaseBean>(Request.Method.GET, url,BaseBean.class, getHeaderMap(), IReaderHttpRequestIdent.GET_FREE_VIP, httpHandler);
		return readerRequest.getRequest();
	}
	
	public interface GET_FREE_VIP{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "freegetvip";
		public static final String CONTROLLER_VALUE = "user";
	}
	
	/**
	 * 获取手机验证码
	 */
	public static GsonRequest<BaseBean> requestSendVerity(ReaderHttpHandler httpHandler,String num) {
		// Goes to the registration host but still calls formatParameters, so the shared fields
		// ride along. This endpoint picks its action by "m" and "f" rather than the "a" and "c"
		// keys.
		String urlHead = BASE_REGIST_URL + GET_PHONE_VERIFY_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(GET_PHONE_VERIFY_PARAMETERS.FUNCTION_KEY, GET_PHONE_VERIFY_PARAMETERS.FUNCTION_VALUE);
		paramsMap.put(GET_PHONE_VERIFY_PARAMETERS.FLAG_KEY, GET_PHONE_VERIFY_PARAMETERS.FLAG_VALUE);
		paramsMap.put(GET_PHONE_VERIFY_PARAMETERS.SEND_NUM_KEY, num);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<BaseBean> readerRequest = new ReaderRequest<BaseBean>(Request.Method.GET, url,BaseBean.class, getHeaderMap(), IReaderHttpRequestIdent.REGIST_SEND_VERITY, httpHandler);
		return readerRequest.getRequest();
	}
	
	private interface GET_PHONE_VERIFY_PARAMETERS{
		public static final String SUB_URL = "/register?";
		public static final String FUNCTION_KEY = "m";
		public static final String FUNCTION_VALUE = "sendSms";
		public static final String SEND_NUM_KEY = "to";
		public static final String FLAG_KEY = "f";
		public static final String FLAG_VALUE = "xlreading_android";
	}
	
	/**
	 * 获取图片验证码
	 */
	public static String requestImage() {
		// Only builds a URL string; no request is created and no handler is involved. Because
		// SUB_URL begins with "?op=validateImg&", op travels in the fixed prefix and the shared
		// fields plus from and size follow it.
		String urlHead = BASE_EMAIL_URL + GET_EMAIL_IMAGE.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(GET_EMAIL_IMAGE.FROM, "xlreading_android");
		paramsMap.put(GET_EMAIL_IMAGE.SIZE, "M");
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		
		Log.i("urlFoundimage",urlHead);
		
		return url;
	}
	
	public interface GET_EMAIL_IMAGE{
		public static final String SUB_URL = "?op=validateImg&";
		public static final String FROM = "from";
		public static final String SIZE = "size";
	}
	
	/**
	 * 邮箱注册
	 */
	public static GsonRequest<EmailBean> requestRegistEmail(ReaderHttpHandler httpHandler,String email,String pwd,String code,String verify_key,String verify_type) {
		// Skips formatParameters, so no session or device fields are sent; the URL is just the
		// base plus "?".
		String urlHead = BASE_EMAIL_URL + "?";
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParametersEmail(paramsMap,email,pwd,code,verify_key,verify_type);
		Log.i("urlFoundemail",urlHead);
		// The address and password go in the POST body only, not in the URL.
		ReaderRequest<EmailBean> readerRequest = new ReaderRequest<EmailBean>(Request.Method.POST, urlHead, EmailBean.class, getHeaderMap(), IReaderHttpRequestIdent.EMAIL, httpHandler);
		readerRequest.setPostMap(paramsMap);
		return readerRequest.getRequest();
	}
	
	
	private static GsonRequest<EmailBean> requestRegistEmailImage(ReaderHttpHandler httpHandler) {
		// Puts op and from both into the query string and into the POST map, and sends no email or
		// password.
		String urlHead = BASE_EMAIL_URL + "?";
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(REGIST_EMAIL.OP, "emailReg");
		paramsMap.put(REGIST_EMAIL.FROM, "xlreading_android");
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<EmailBean> readerRequest = new ReaderRequest<EmailBean>(Request.Method.POST, url, EmailBean.class, getHeaderMap(), IReaderHttpRequestIdent.EMAILIMAGE, httpHandler);
		readerRequest.setPostMap(paramsMap);
		return readerRequest.getRequest();
	}
	
	public interface REGIST_EMAIL {
		public static final String OP = "op";
		public static final String FROM = "from";
		public static final String EMAIL = "email";
		public static final String PWD = "pwd";
		public static final String CODE = "code";
		public static final String VERIFY_KEY = "verify_key";
		public static final String VERIFY_TYPE = "verify_type";
	}
	
	/**
	 * 注册
	 */
	public static GsonRequest<RegistBean> requestRegist(ReaderHttpHandler httpHandler,String num,String pwd,String code) {
		// The shared "nickname" written by formatParameters is replaced with the raw number, since
		// REGIST_PARAMETERS.NAME_KEY uses the same key and is put later; the account and nickname
		// both end up as num.
		String urlHead = BASE_REGIST_URL + REGIST_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(REGIST_PARAMETERS.FLAG_KEY, REGIST_PARAMETERS.FLAG_VALUE);
		paramsMap.put(REGIST_PARAMETERS.ACCOUNT_KEY, num);
		paramsMap.put(REGIST_PARAMETERS.FUNCTION_KEY, REGIST_PARAMETERS.FUNCTION_VALUE);
		paramsMap.put(REGIST_PARAMETERS.IP_KEY, REGIST_PARAMETERS.IP_VALUE);
		paramsMap.put(REGIST_PARAMETERS.NAME_KEY, num);
		paramsMap.put(REGIST_PARAMETERS.PWD2_KEY, REGIST_PARAMETERS.PWD2_VALUE);
		paramsMap.put(REGIST_PARAMETERS.PWD_KEY, pwd);
		paramsMap.put(REGIST_PARAMETERS.TYPE_KEY, REGIST_PARAMETERS.TYPE_VALUE);
		paramsMap.put(REGIST_PARAMETERS.VERIFY_KEY, code);
		Log.e("request",urlHead);
		// The number and password go in the POST body only, not in the URL.
		ReaderRequest<RegistBean> readerRequest = new ReaderRequest<RegistBean>(Request.Method.POST, urlHead, RegistBean.class, getHeaderMap(), IReaderHttpRequestIdent.REGIST, httpHandler);
		readerRequest.setPostMap(paramsMap);
		return readerRequest.getRequest();
	}
	
	
	/**
	 * Constants for the phone registration body; ip, psw2 and type are fixed values, and the
	 * caller supplies only the number, password and code.
	 */
	private interface REGIST_PARAMETERS{
		public static final String SUB_URL = "/register2?";
		public static final String FUNCTION_KEY = "m";
		public static final String FUNCTION_VALUE = "new2";
		public static final String FLAG_KEY = "f";
		public static final String FLAG_VALUE = "xlreading_android";
		public static final String ACCOUNT_KEY = "account";
		public static final String TYPE_KEY = "type";
		public static final String TYPE_VALUE = "2";
		public static final String IP_KEY = "ip";
		public static final String IP_VALUE = "*";
		public static final String NAME_KEY = "nickname";
		public static final String PWD2_KEY = "psw2";
		public static final String PWD2_VALUE = "80";
		public static final String PWD_KEY = "psw";
		public static final String VERIFY_KEY = "verifycode";
	}
	
	/**
	 * 获取开通会员价格
	 */
	public static GsonRequest<GetVipPriceBean> requestGetVipPrice(ReaderHttpHandler httpHandler) {
		// Uses the absolute pay host and skips formatParameters. The callback value is the current
		// time in milliseconds, so two calls made 1 ms apart produce different URLs; biztype "1"
		// selects this price list.
		String urlHead = GET_PRICE_PARAMETERS.API_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(GET_PRICE_PARAMETERS.BIZ_TYPE, "1");
		paramsMap.put(GET_PRICE_PARAMETERS.USERID_KEY, mHeaderUserId);
		paramsMap.put(GET_PRICE_PARAMETERS.CALLBACK_KEY, String.valueOf(System.currentTimeMillis()));
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<GetVipPriceBean> readerRequest = new ReaderRequest<GetVipPriceBean>(Request.Method.GET, url, GetVipPriceBean.class, getHeaderMap(), IReaderHttpRequestIdent.GET_READER_VIP_PRICE, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * 获取充值价格
	 */
	public static GsonRequest<GetReadPointPriceBean> requestGetReadPointPrice(ReaderHttpHandler httpHandler) {
		// Identical to requestGetVipPrice except that biztype is "0" and the reply is parsed into
		// GetReadPointPriceBean under its own ident.
		String urlHead = GET_PRICE_PARAMETERS.API_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(GET_PRICE_PARAMETERS.BIZ_TYPE, "0");
		paramsMap.put(GET_PRICE_PARAMETERS.USERID_KEY, mHeaderUserId);
		paramsMap.put(GET_PRICE_PARAMETERS.CALLBACK_KEY, String.valueOf(System.currentTimeMillis()));
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<GetReadPointPriceBean> readerRequest = new ReaderRequest<GetReadPointPriceBean>(Request.Method.GET, url, GetReadPointPriceBean.class, getHeaderMap(), IReaderHttpRequestIdent.GET_READER_POINT_PRICE, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * Shared by both price builders; userid is sent here without the session, and it is null if
	 * init or setHeaderData has not run.
	 */
	private interface GET_PRICE_PARAMETERS{
		public static final String API_URL = "http://pay.example/phonepay/yueduprice/?";
		public static final String BIZ_TYPE = "biztype";
		public static final String USERID_KEY = "userid";
		public static final String CALLBACK_KEY = "callback";
	}
	
	/**
	 * 购买会员、充值
	 */
	public static GsonRequest<PayBean> requestPayPrice(ReaderHttpHandler httpHandler,int month,int biztype) {
		// month and biztype become decimal strings, so month 3 with biztype 1 sends "3" and "1".
		// source and referfrom go as empty strings, and payway is always PAY_WAY_ZFB; this builder
		// sends none of the other PAY_WAY values.
		String urlHead = PAY_PARAMETERS.API_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PAY_PARAMETERS.BIZ_TYPE, String.valueOf(biztype));
		paramsMap.put(PAY_PARAMETERS.USERID_KEY,mHeaderUserId);
		paramsMap.put(PAY_PARAMETERS.CALLBACK_KEY,String.valueOf(System.currentTimeMillis()));
		paramsMap.put(PAY_PARAMETERS.MONTH_KEY, String.valueOf(month));
		paramsMap.put(PAY_PARAMETERS.SOURCE_KEY,"");
		paramsMap.put(PAY_PARAMETERS.REFERFROM_KEY,"");
		paramsMap.put(PAY_PARAMETERS.PAY_WAY_KEY, PAY_PARAMETERS.PAY_WAY_ZFB);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<PayBean> readerRequest = new ReaderRequest<PayBean>(Request.Method.GET, url, PayBean.class, getHeaderMap(), IReaderHttpRequestIdent.PAY_PRICE, httpHandler);
		return readerRequest.getRequest();
	}
	
	public interface PAY_PARAMETERS{
		public static final String API_URL = "http://pay.example/phonepay/yuedu/?";
		public static final String BIZ_TYPE = "biztype";
		public static final String USERID_KEY = "userid";
		public static final String CALLBACK_KEY = "callback";
		public static final String MONTH_KEY = "month";
		public static final String SOURCE_KEY = "source";
		public static final String REFERFROM_KEY = "referfrom";
		public static final String PAY_WAY_KEY = "payway";
		public static final String CALLBACK = "callback"; 
		public static final String PAY_WAY_ZFB = "zfb_jijian";
		public static final String PAY_WAY_PHONE = "bankNo";
		public static final String PAY_WAY_CARD = "mcard";
		public static final String PAY_WAY_WAP = "wap";
		public static final String PAY_WAY_SMS = "sms";
		public static final String PAY_WAY_WEICHAT = "weichat";
	}
	
	/**
	 * 购买书
	 */
	public static GsonRequest<BuyBookBean> requestBuyBook(ReaderHttpHandler httpHandler,String bookid,String ChapterId) {
		// A null or empty ChapterId means a whole-book purchase: no "chapterids" key is sent and
		// the ident is BUY_BOOK; otherwise the ident is BUY_CHAPTER.
		boolean isAll = TextUtils.isEmpty(ChapterId);
		String urlHead = BASE_DOMAIN_URL + BUY_BOOK_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, BUY_BOOK_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, BUY_BOOK_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(BUY_BOOK_PARAMETERS.BOOK_ID_KEY, bookid);
		if(!isAll){
			// Expects each chapter id to begin with bookid and strips that prefix. For bookid "B1"
			// and ChapterId "B1c1,B1c2", substring gives "c1,B1c2" and the replace gives "c1,c2".
			// A ChapterId shorter than bookid throws StringIndexOutOfBoundsException.
			paramsMap.put(BUY_BOOK_PARAMETERS.CHAPTER_ID_KEY, ChapterId.substring(bookid.length()).replace("," + bookid, ","));
		}
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<BuyBookBean> readerRequest = new ReaderRequest<BuyBookBean>(Request.Method.GET,url, BuyBookBean.class, getHeaderMap(), isAll ? IReaderHttpRequestIdent.BUY_BOOK : IReaderHttpRequestIdent.BUY_CHAPTER, httpHandler);
		return readerRequest.getRequest();
	}
	
	/**
	 * 使用阅读币购买章节
	 */
	public static GsonRequest<BuyBookBean> requestBuyBookc(ReaderHttpHandler httpHandler,String bookid,String ChapterId,String coin) {
		// Unlike requestBuyBook, ChapterId is sent unchanged and coin is added. The ident is
		// always BUY_BOOK, even when chapter ids are given.
		String urlHead = BASE_DOMAIN_URL + BUY_BOOK_PARAMETERS.SUB_URL;
		Map<String, String> paramsMap = new HashMap<String, String>();
		formatParameters(paramsMap);
		paramsMap.put(PUBLIC_PARAMETERS.NAME_KEY, BUY_BOOK_PARAMETERS.NAME_VALUE);
		paramsMap.put(PUBLIC_PARAMETERS.CONTROLLER_KEY, BUY_BOOK_PARAMETERS.CONTROLLER_VALUE);
		paramsMap.put(BUY_BOOK_PARAMETERS.BOOK_ID_KEY, bookid);
		paramsMap.put(PUBLIC_PARAMETERS.COIN, coin);
		paramsMap.put(BUY_BOOK_PARAMETERS.CHAPTER_ID_KEY, ChapterId);
		String url = NetUtils.urlAppendParameters(urlHead, paramsMap);
		ReaderRequest<BuyBookBean> readerRequest = new ReaderRequest<BuyBookBean>(Request.Method.GET,url, BuyBookBean.class, getHeaderMap(),IReaderHttpRequestIdent.BUY_BOOK, httpHandler);
		return readerRequest.getRequest();
	}
	
	public interface BUY_BOOK_PARAMETERS{
		public static final String SUB_URL = "/apper?";
		public static final String NAME_VALUE = "buy";
		public static final String CONTROLLER_VALUE = "user";
		public static final String CHAPTER_ID_KEY = "chapterids";
		public static final String BOOK_ID_KEY = "bookid";
	}
	
	/**
	 * Every "/apper?" endpoint is chosen by the pair of values under "a" and "c"; the other keys
	 * are filled by formatParameters, except coin, which only requestBuyBookc uses.
	 */
	private interface PUBLIC_PARAMETERS{
		public static final String VERSION_KEY = "ver";
		public static final String VERSION_VALUE = "1.0";
		public static final String NAME_KEY = "a";
		public static final String CONTROLLER_KEY = "c";
		public static final String USERID_KEY = "userid";
		public static final String SESSION_ID_KEY = "sessionid";
		public static final String USERNEWNO_KEY="usernewno";
		public static final String USERNAME_KEY="username";
		public static final String NICKNAME_KEY="nickname";
		public static final String UA_KEY="ua";
		public static final String UUID_KEY="uuid";
		public static final String COIN = "coin";
	}
	
	/**
	 * Returns null rather than an empty map unless both the user id and session are non-empty. The
	 * values go in raw, while formatParameters encodes only the names in the query.
	 */
	private static HashMap<String, String> getHeaderMap() {
		HashMap<String, String> headerMap = null;
		if(!TextUtils.isEmpty(mHeaderUserId) && !TextUtils.isEmpty(mHeaderSession)) {
			headerMap =  new HashMap<String, String>();
			headerMap.put("userid", mHeaderUserId);
			headerMap.put("sessionid", mHeaderSession);
		}
		return headerMap;
	}
}
