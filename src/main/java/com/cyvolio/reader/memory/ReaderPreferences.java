/*
 * Keeps the reader app's persisted settings and progress in Android SharedPreferences, with each
 * nested class owning one named preferences file and exposing static getters and setters for its
 * keys. Every accessor goes through getPreferences, so the only state shared between calls is what
 * sits in those files. Listening progress and reading progress are packed into short delimited
 * strings: ListenMark uses commas and ReadMark uses semicolons, and each has a matching parser.
 * Most setters write with commit, which saves to disk before returning; where its boolean result
 * is returned, callers can see whether the write succeeded. Some files mix fixed keys with
 * caller-supplied keys such as book ids or chapter ids, so those ids share one key space with the
 * fixed names.
 */
package com.cyvolio.reader.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.cyvolio.reader.model.User;
import com.cyvolio.reader.read.BookReadPanelManager.BaseParams;
import com.cyvolio.reader.read.BookReadPanelManager.BookRecord;
import com.cyvolio.reader.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReaderPreferences {

	/**
	 * Each nested class reads and writes its own named file through this method.
	 */
	private static SharedPreferences getPreferences(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app, and Android reuses one instance
		// per file name, so calling this on every access does not reopen the file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Holds the audio-listening data in three separate files: auto-buy flags, download ids and
	 * listen marks, each keyed by a caller-supplied id.
	 */
	public static class Tingshu {
		private static final String TINGSHU_SETTING = "setting_tingshu";

		/**
		 * Keyed directly by the cid value; a cid that was never set reads as false, meaning no
		 * auto-buy.
		 */
		public static boolean getAutoBuy(Context context, String cid) {
			return getPreferences(context, TINGSHU_SETTING).getBoolean(cid, false);
		}

		public static void setAutoBuy(Context context, String cid, boolean auto) {
			Editor editor = getPreferences(context, TINGSHU_SETTING).edit();
			editor.putBoolean(cid, auto);
			editor.commit();
		}
		
		/**
		 * Download ids are stored as longs keyed by chapter id, so each chapter holds at most one
		 * id, and a later addDownloadId overwrites the earlier one.
		 */
		private static final String Download_NAME = "td_tingshu";
		private static final String Download_Queue = "td_queue";
		
		public static void addDownloadId(Context context, String chapter_id, long id) {
			Editor editor = getPreferences(context, Download_NAME).edit();
			editor.putLong(chapter_id, id);
			editor.commit();
		}
		
		public static void removeDownloadId(Context context, String chapter_id) {
			Editor editor = getPreferences(context, Download_NAME).edit();
			editor.remove(chapter_id);
			editor.commit();
		}
		
		/**
		 * Returns -1 when no id is stored for the chapter, so callers can tell that no download
		 * was recorded.
		 */
		public static long getDownloadId(Context context, String chapter_id) {
			return getPreferences(context, Download_NAME).getLong(chapter_id, -1);
		}
		
		private static final String Listen_Mark_Name = "listen_mark";

		/**
		 * Stores the mark in its comma-joined toString form, one entry per book id, replacing any
		 * earlier mark for that book.
		 */
		public static void setListenMark(Context context, String book_id, ListenMark mark) {
			Editor editor = getPreferences(context, Listen_Mark_Name).edit();
			editor.putString(book_id, mark.toString());
			editor.commit();
		}

		/**
		 * An unsaved book reads as the empty string, which fromString turns into null, so callers
		 * must handle a null result.
		 */
		public static ListenMark getListenMark(Context context, String book_id) {
			String s = getPreferences(context, Listen_Mark_Name).getString(book_id, "");
			return ListenMark.fromString(s);
		}
		
	}
	
	/**
	 * Holds listening progress: the save time in epoch milliseconds, a zero-based chapter index
	 * and a playback position in milliseconds.
	 */
	public static class ListenMark{
		public static final ListenMark nullMark = null;
		public long time;
		public int current_chapter_index;
		public int current_listen_position;
		
		/**
		 * Produces "time,chapter,position", for example "5000,4,125000", which is the exact form
		 * fromString parses back.
		 */
		public String toString(){
			return String.format("%d,%d,%d", time, current_chapter_index, current_listen_position);
		}
		
		/**
		 * Builds a Chinese status line from the time elapsed since the mark was saved, checking
		 * thresholds from largest to smallest: over 48 hours shows the month and day, over 24
		 * hours shows 昨天, over one hour shows whole hours, over one minute shows whole minutes,
		 * and anything else shows seconds. The chapter is printed one-based, and the position is
		 * formatted as mm:ss, so 125000 ms prints as 02:05.
		 */
		public String getStatus(){
			long current_time = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
			if(current_time - time > 60*60*1000*48){
				return String.format("%s 听至 第%d集 %s",dateFormat.format(new Date(time)), current_chapter_index + 1, timeFormat.format(new Date(current_listen_position)));
			}else if(current_time - time > 60*60*1000*24){
				return String.format("昨天 听至 第%d集 %s",current_chapter_index + 1, timeFormat.format(new Date(current_listen_position)));
			}else if(current_time - time > 60*60*1000){
				// Integer division truncates. For example, 10,800,000 ms elapsed with chapter
				// index 4 gives "3小时前 听至 第5集 …".
				return String.format("%d小时前 听至 第%d集 %s",(current_time - time) / (60*60*1000), current_chapter_index + 1, timeFormat.format(new Date(current_listen_position)));
			}else if(current_time - time > 60*1000){
				return String.format("%d分钟前 听至 第%d集 %s",(current_time - time) / (60*1000), current_chapter_index + 1, timeFormat.format(new Date(current_listen_position)));
			}else{
				return String.format("%d秒前 听至 第%d集 %s",(current_time - time) / 1000, current_chapter_index + 1, timeFormat.format(new Date(current_listen_position)));
			}
		}
		
		/**
		 * Parses the three comma-separated fields in the order toString writes them; a string with
		 * fewer fields or non-numeric parts throws instead of returning a partial mark.
		 */
		public static ListenMark fromString(String s){
			ListenMark m;
			// The empty string is what getListenMark reads for a missing key, and it maps to
			// nullMark, which is null.
			if(s.equals("")){
				m = nullMark;
			}else{
				String[] ss = s.split(",");
				m = new ListenMark();
				m.time = Long.parseLong(ss[0]);
				m.current_chapter_index = Integer.parseInt(ss[1]);
				m.current_listen_position = Integer.parseInt(ss[2]);
			}
			return m;
		}
	}

	/**
	 * Stores per-book reading positions keyed by book id, together with the fixed display keys for
	 * text size, brightness, night mode and the selected chapter, all in the "read_mark" file.
	 */
	public static class ReadMark {
		private final static String NAME = "read_mark";
		private final static String TEXT_SIZE_KEY = "text_size";
		private final static String LIGHT_KEY = "light";
		private final static String NIGHT_KEY = "night";
		private final static String SELECT_CHAPTER = "select_chapter_id";
		private final static String SUB_FLAG = ";";
		/**
		 * 获取对应的书章节阅读进度
		 * 
		 * @param context
		 * @param book_id
		 * @return
		 */
		public static BookRecord getChapterMark(Context context, String book_id) {
			String mark = getPreferences(context, NAME).getString(book_id, "");
			// A fresh BookRecord is returned even when nothing is saved, so callers always get an
			// object carrying the record's default index and page.
			BookRecord book_mark = new BookRecord();
			if (!TextUtils.isEmpty(mark)) {
				setBookMarkValue(book_mark, mark);
			}
			return book_mark;
		}

		/**
		 * 保存阅读页面选择的章节
		 * @param context
		 * @param chapter
		 */
		public static void saveSelectChapter(Context context, String chapter) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(SELECT_CHAPTER, chapter);
			editor.commit();
		}

		/**
		 * 获取阅读页面选择的章节
		 * @param context
		 * @return
		 */
		public static String getSelectChapter(Context context) {
			return getPreferences(context, NAME).getString(SELECT_CHAPTER, "");
		}

		/**
		 * 保存书籍章节阅读进度
		 * 
		 * @param context
		 * @param book_mark
		 */
		public static void saveChapterMark(Context context, BookRecord book_mark, String book_id) {
			Editor editor = getPreferences(context, NAME).edit();
			StringBuilder mark = new StringBuilder();
			// Packs the record as "index;page", for example chapter 3 page 12 becomes "3;12",
			// which setBookMarkValue splits at the first semicolon.
			mark.append(book_mark.current_chapter_index).append(SUB_FLAG).append(book_mark.current_chapter_page);
			editor.putString(book_id, mark.toString());
			editor.commit();
		}

		/**
		 * 获取书籍设置亮度值
		 * 
		 * @param context
		 * @return 亮度值
		 */
		public static int getLight(Context context) {
			// A brightness that was never saved reads as 100.
			return getPreferences(context, NAME).getInt(LIGHT_KEY, 100);
		}

		/**
		 * 获取书籍阅读模式
		 * 
		 * @param context
		 * @return true 夜间模式；false 日间模式
		 */
		public static boolean getNight(Context context) {
			return getPreferences(context, NAME).getBoolean(NIGHT_KEY, false);
		}

		/**
		 * 获取文字大小
		 * 
		 * @param context
		 * @param default_value
		 * @return
		 */
		public static float getTextSize(Context context, float default_value) {
			return getPreferences(context, NAME).getFloat(TEXT_SIZE_KEY, default_value);
		}

		/**
		 * 保存阅读页面参数
		 * 
		 * @param context
		 * @param params
		 * @return
		 */
		public static boolean saveReadParams(Context context, BaseParams params) {
			// All three display values go into one editor and one commit, so they are saved
			// together; the return value reports whether the write succeeded.
			Editor editor = getPreferences(context, NAME).edit();
			editor.putInt(LIGHT_KEY, params.light);
			editor.putBoolean(NIGHT_KEY, params.night);
			editor.putFloat(TEXT_SIZE_KEY, params.text_size);
			return editor.commit();
		}

		/**
		 * 设置书签相应值
		 * 
		 * @param book_mark
		 * @param mark
		 */
		private static void setBookMarkValue(BookRecord book_mark, String mark) {
			// If the text has no semicolon, the record keeps its defaults; if either side is not
			// an integer, Integer.parseInt throws.
			int flag_index = mark.indexOf(SUB_FLAG);
			if (-1 != flag_index) {
				String index = mark.substring(0, flag_index);
				String page = mark.substring(flag_index + 1);
				book_mark.current_chapter_index = Integer.parseInt(index);
				book_mark.current_chapter_page = Integer.parseInt(page);
			}
		}
	}

	/**
	 * 用户操作记录个参数
	 */
	public static class OperationRecord {
		private final static String NAME = "operation";
		private final static String GET_BOOK_RECOMMEND_SUCCESS = "get_book_recommend_success";

		public static boolean isBookRecommend(Context context) {
			return getPreferences(context, NAME).getBoolean(GET_BOOK_RECOMMEND_SUCCESS, false);
		}

		/**
		 * Only ever sets the flag to true; nothing here resets it, so once set, isBookRecommend
		 * reads true from then on.
		 */
		public static void bookRecommendSuccess(Context context) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(GET_BOOK_RECOMMEND_SUCCESS, true);
			editor.commit();
		}
	}

	/**
	 * 用户信息
	 */
	public static class UserInfo {
		/**
		 * These keys are public so callers can read them through getUserMessageByKey; setUserInfo
		 * and clear write them.
		 */
		public final static String BOOK_MARK_KEY = "bookmark";
		public final static String EXPIRE_KEY = "expire";// 到期时间
		public final static String COIN_KEY = "coin";
		public final static String BUY_NUM_KEY = "buy_num";
		public final static String IS_VIP = "is_vip";
		public final static String IS_EXPIRE_KEY = "isexpired";
		
		/**
		 * The "user" file holds these fixed keys alongside caller-supplied keys: book ids from
		 * setProgress and the names passed to setRead.
		 */
		private final static String NAME = "user";
		private final static String FIRST_ENTER_KEY = "first_enter";
		private final static String NICK_NAME_KEY = "nick_name";
		private final static String SESSION_ID_KEY = "session_id";
		private static final String IS_LOGIN = "is_login";
		private static final String USER_ID_KEY = "user_id";
		private static final String NEW_NO_KEY = "new_no";
		private static final String USER_HEAD = "user_head";// 头像
		private static final String ENTER_CHOOSE_KEY = "enter_choose";// 从何处进入添加
		private static final String USER_NAME = "user_name";// 用户名
		private final static String WIFI_AUTO_SYNC = "wifi_auto_sync";//wifi自动同步
		private final static String FIRST_GUIDE = "first_guide";//第一次指导
		private final static String READ_PROGRESS = "read_progress";//阅读进度
		private final static String ORDER_SELECT = "order_select";//排序规则
		private final static String VERIFY_KEY = "verify_key";
		private final static String VERIFY_TYPE = "verify_type";
		private final static String FIRST_READ = "first_read";
		private static final String PRICE_INFO = "freegetvip";
		public static boolean getFirst(Context context){
			// Reads true until setFirst stores false.
			return getPreferences(context, NAME).getBoolean(FIRST_ENTER_KEY, true);
		}
		public static void setFreeVip(Context context, String priceInfo) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(PRICE_INFO, priceInfo);
			editor.commit();
		}
		public static String getFreeVip(Context context) {
			// Returns the string "0" when no value has been stored.
			return getPreferences(context, NAME).getString(PRICE_INFO, "0");
		}
		/**
		 * 判断第一次添加
		 * 
		 * @param context
		 */
		private static final String ISSTOPADD = "STOPADD";
		public static void setStop(Context context,boolean istop){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(ISSTOPADD, istop);
			editor.commit();			
		}
		public static boolean getStop(Context context){
			// Unlike most flags here, this one defaults to true when it was never set.
			return getPreferences(context, NAME).getBoolean(ISSTOPADD, true);
		}
		
		private static final String ISSUBMIT = "issubmit";
		public static void setSubmit(Context context,boolean issubmit){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(ISSUBMIT, issubmit);
			editor.commit();			
		}
		public static boolean getSubmit(Context context){
			return getPreferences(context, NAME).getBoolean(ISSUBMIT, false);
		}
		
		/**
		 * The caller's id is used directly as the key; it reads true until setRead has been called
		 * with the same string, which stores false.
		 */
		public static boolean getRead(Context context,String totalid){
			return getPreferences(context, NAME).getBoolean(totalid, true);
		}
		public static void setRead(Context context,String name){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(name, false);
			editor.commit();		
		}
		
		public static String getVerifyKey(Context context) {
			return getPreferences(context, NAME).getString(VERIFY_KEY, "");
		}
		public static String getVerifyType(Context context) {
			return getPreferences(context, NAME).getString(VERIFY_TYPE, "");
		}
		/**
		 * Key and type are written in one commit, so they are saved as a pair.
		 */
		public static void setVerify(Context context,String key, String type){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(VERIFY_KEY, key);
			editor.putString(VERIFY_TYPE, type);
			editor.commit();		
		}
		
		private static final String CHAPTERID = "CHAPTERID";
		public static void setChapterId(Context context,String chapterid){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(CHAPTERID, chapterid);
			editor.commit();		
		}
		public static String getChapterId(Context context) {
			return getPreferences(context, NAME).getString(CHAPTERID, "0");
		}
		
		private static final String NAMES = "NAMEs";
		private static final String SEX = "Sex";
		public static void setSex(Context context,String names,String sex){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(NAMES, names);
			editor.putString(SEX, sex);
			editor.commit();		
		}
		public static String getNames(Context context) {
			return getPreferences(context, NAME).getString(NAMES, "0");
		}
		public static String getSex(Context context) {
			return getPreferences(context, NAME).getString(SEX, "0");
		}
		
		/**
		 * Generic lookup for any string key in the "user" file, returning the caller's message
		 * when the key is absent; it only works for keys written as strings.
		 */
		public static String getUserMessageByKey(Context context, String key, String message) {
			return getPreferences(context, NAME).getString(key, message);
		}
		/**
		 * 保存阅读进度
		 */
		public static String getProgerss(Context context, String bookid) {
			// The progress is a string keyed by the raw book id, returning "0.00%" for a book with
			// no saved progress.
			return getPreferences(context, NAME).getString(bookid, "0.00%");
		}
		public static void setProgress(Context context, String pro, String bookid) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(bookid, pro);
			editor.commit();
		}
		
		/**
		 * 排序规则getOrder
		 */
		public static String getOrder(Context context) {
			// Without a saved choice, the order is "SELECTTIME DESC".
			return getPreferences(context, NAME).getString(ORDER_SELECT, "SELECTTIME DESC");
		}
		public static void setOrder(Context context, String order) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(ORDER_SELECT, order);
			editor.commit();
		}
		
		/**
		 * Copies the account fields from User in one commit and returns whether it succeeded.
		 */
		public static boolean setUserInfo(Context context, User user){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(BUY_NUM_KEY, user.buynum);
			editor.putString(COIN_KEY, user.coin);
			editor.putString(BOOK_MARK_KEY, user.bookmark);
			// Only the exact string "1" becomes true; null or any other value stores false.
			editor.putBoolean(IS_VIP, "1".equals(user.yueduvip));
			editor.putBoolean(IS_EXPIRE_KEY, "1".equals(user.isexpired));
			// Needs a non-null expire value; an empty one is stored as 无, the same text getExpire
			// returns when the key is missing.
			if(user.expire.equals("")){
				editor.putString(EXPIRE_KEY, "无");
			}else{
				editor.putString(EXPIRE_KEY, user.expire);
			}
			return editor.commit();
		}
		
		public static boolean setFirst(Context context){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(FIRST_ENTER_KEY, false);
			return editor.commit();
		}
		
		public static boolean isLogin(Context context){
			return getPreferences(context, NAME).getBoolean(IS_LOGIN, false);
		}
		
		public static boolean setLogin(Context context, boolean isLogin){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(IS_LOGIN, isLogin);
			return editor.commit();
		}
		
		public static int getUserId(Context context){
			// 0 means no user id has been stored, and clear writes 0 back.
			return getPreferences(context, NAME).getInt(USER_ID_KEY, 0);
		}
		
		public static boolean setUserId(Context context, int userid){
			// The cookie is set before the preference is saved, so it is updated even if the
			// commit then fails.
			Tools.setCookie(".reader.example", "userid=" + userid);
			Editor editor = getPreferences(context, NAME).edit();
			editor.putInt(USER_ID_KEY, userid);
			return editor.commit();
		}
		
		public static String getHeadImage(Context context){
			return getPreferences(context, NAME).getString(USER_HEAD, "");
		}
		
		public static boolean setHeadImage(Context context, String user_head){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(USER_HEAD, user_head);
			return editor.commit();
		}
		
		public static int getNewNo(Context context) {
			return getPreferences(context, NAME).getInt(NEW_NO_KEY, 0);
		}

		public static boolean setNewNo(Context context, int new_no) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putInt(NEW_NO_KEY, new_no);
			return editor.commit();
		}
		
		public static boolean isVip(Context context){
			return getPreferences(context, NAME).getBoolean(IS_VIP, false);
		}
		
		public static boolean setIsVip(Context context, boolean isVip){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(IS_VIP, isVip);
			return editor.commit();
		}
		
		public static boolean isExpired(Context context){
			return getPreferences(context, NAME).getBoolean(IS_EXPIRE_KEY, false);
		}
		
		public static boolean setIsExpired(Context context, boolean isExpired){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(IS_EXPIRE_KEY, isExpired);
			return editor.commit();
		}
		
		public static String getExpire(Context context){
			return getPreferences(context, NAME).getString(EXPIRE_KEY, "无");
		}
		
		public static String getSessionId(Context context) {
			return getPreferences(context, NAME).getString(SESSION_ID_KEY, "");
		}

		public static boolean setSessionId(Context context, String session_id) {
			// Sets the session cookie and saves the session id; clearSessionId and clear later
			// empty only the saved value, not the cookie.
			Tools.setCookie(".reader.example", "sessionid=" + session_id);
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(SESSION_ID_KEY, session_id);
			return editor.commit();
		}
		
		public static String getNickName(Context context){
			return getPreferences(context, NAME).getString(NICK_NAME_KEY, "");
		}
		
		public static boolean setNickName(Context context, String nickName){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(NICK_NAME_KEY, nickName);
			return editor.commit();
		}
		
		public static String getEnterChoose(Context context){
			return getPreferences(context, NAME).getString(ENTER_CHOOSE_KEY, "0");
		}
		
		public static boolean setEnterChoose(Context context, String enter_choose){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(ENTER_CHOOSE_KEY, enter_choose);
			return editor.commit();
		}
		
		public static String getUserName(Context context){
			return getPreferences(context, NAME).getString(USER_NAME, "0");
		}
		
		public static boolean setUserName(Context context, String userName){
			// Sets the user-name cookie the same way as the user id and session id, before saving
			// the preference.
			Tools.setCookie(".reader.example", "username=" + userName);
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(USER_NAME, userName);
			return editor.commit();
		}
		
		public static boolean getWifiAutoSync(Context context){
			return getPreferences(context, NAME).getBoolean(WIFI_AUTO_SYNC, true);
		}
		
		public static boolean setWifiAutoSync(Context context, boolean isSync){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(WIFI_AUTO_SYNC, isSync);
			return editor.commit();
		}
		
		public static boolean getFirstGuide(Context context){
			return getPreferences(context, NAME).getBoolean(FIRST_GUIDE, true);
		}
		
		public static boolean setFirstGuide(Context context, boolean isOver){
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(FIRST_GUIDE, isOver);
			return editor.commit();
		}

		/**
		 * Resets only the account fields listed here; the expire values, head image, verify pair,
		 * progress entries and first-run flags are left as they are.
		 */
		public static void clear(Context context) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(BUY_NUM_KEY, "0");
			editor.putString(COIN_KEY, "0");
			editor.putString(BOOK_MARK_KEY, "0");
			editor.putBoolean(IS_VIP, false);
			editor.putInt(USER_ID_KEY, 0);
			editor.putString(USER_NAME, "");
			editor.putString(NICK_NAME_KEY, "");
			editor.putString(SESSION_ID_KEY, "");
			editor.putBoolean(IS_LOGIN, false);
			editor.putString(NAMES, "");
			editor.putString(SEX, "");
			editor.commit();
		}

		/**
		 * Empties only the saved session id, leaving every other user key in place.
		 */
		public static void clearSessionId(Context context) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(SESSION_ID_KEY, "");
			editor.commit();
		}
	}

	/**
	 * 热门搜索关键字
	 */
	public static class SearchKey {
		private final static String NAME = "search_key";
		private static final String HOT_SEARCH_KEY_KEY = "hot_search_key";

		public static String getHotSearchKey(Context context) {
			return getPreferences(context, NAME).getString(HOT_SEARCH_KEY_KEY, "");
		}

		public static boolean setHotSearchKey(Context context, String hkJson) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putString(HOT_SEARCH_KEY_KEY, hkJson);
			return editor.commit();
		}
	}

	/**
	 * 阅读对应的section缓存信息
	 */
	public static class ReaderLoadInfo {
		/**
		 * The "Reader_load_info" file stores per-chapter sizes keyed by chapter id, next to fixed
		 * keys for size, position, the ok flag and first_load.
		 */
		private final static String NAME = "Reader_load_info";
		private final static String SIZE = "size";
		private final static String POSITION = "position";
		private final static String IS_OK = "isOk";
		private final static String FIRST_LOAD = "first_load";

		public static void InsertChapter(Context context, String chapterId, int size){
			Editor editor = getPreferences(context, NAME).edit();
			// Records an int size for the chapter id, overwriting any earlier value.
			editor.putInt(chapterId, size);
			editor.commit();
		}
		
		public static int whetherInsertChapter(Context context, String chapterId){
			// Returns 0 for a chapter never passed to InsertChapter, so callers can treat 0 as not
			// yet inserted.
			return getPreferences(context, NAME).getInt(chapterId, 0);
		}
		
		/**
		 * Saves the ok flag, size and position in one commit, so getIsOk, getSize and getPosition
		 * read values from the same call.
		 */
		public static void setReaderLoadInfo(Context context, int size, int position, boolean isOk) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putBoolean(IS_OK, isOk);
			editor.putInt(SIZE, size);
			editor.putInt(POSITION, position);
			editor.commit();
		}

		public static int getSize(Context context) {
			// Before setReaderLoadInfo has run, the size reads as 10 and the position as 0.
			return getPreferences(context, NAME).getInt(SIZE, 10);
		}

		public static int getPosition(Context context) {
			return getPreferences(context, NAME).getInt(POSITION, 0);
		}

		public static boolean getIsOk(Context context) {
			return getPreferences(context, NAME).getBoolean(IS_OK, false);
		}

		/**
		 * The id is stored under the first_load key, and getBookStoreid returns 0 until it has
		 * been saved.
		 */
		public static void saveBookStore(Context context, int totalId) {
			Editor editor = getPreferences(context, NAME).edit();
			editor.putInt(FIRST_LOAD, totalId);
			editor.commit();
		}

		public static int getBookStoreid(Context context) {
			return getPreferences(context, NAME).getInt(FIRST_LOAD, 0);
		}
	}

}
