package com.cyvolio.reader.net.web.api;

import android.net.Uri;

import com.cyvolio.reader.util.NetUtils;
import com.cyvolio.reader.util.Tools;

import java.util.HashMap;

public class ReaderWebApi {

	public static final String DOMAIN_URL = "http://app.reader.example";
	public static final String SMS_URL = "http://pay.reader.example/phonepay/yuedu/?";
	
	/**
	 * 推荐页Url
	 * @param gender
	 * @return
	 */
	public static String getRecommondUrl(String gender){
		
		// Only the ua part goes through Uri.encode, which turns the colon and commas into %3A and
		// %2C; gender and the IMEI are appended as they are. For gender 1 the result reads
		// DOMAIN_URL?gender=1&uuid=<IMEI>&ua=android%3A<device>%2C<system>%2C<version>.
		return DOMAIN_URL + RECOMMOND_PARAMS.SUB_URL + 
				gender + RECOMMOND_PARAMS.UUID + Tools.getIMEI() +
				RECOMMOND_PARAMS.UA + Uri.encode("android:" + Tools.getDeviceName() + "," + Tools.getSystemName() + "," + 
						Tools.getSystemVersion());
	}
	
	/**
	 * 听书页Url
	 * @return
	 */
	public static String getTingshuUrl(){
		
		return DOMAIN_URL +  Tingshu_PARAMS.SUB_URL ;
	}
	/**
	 * 激活码Url
	 * @return
	 */
	public static String getActivationCodeUrl(){
		
		return DOMAIN_URL +  ACTIVATION_CODE_PARAMS.SUB_URL ;
	}
	/**
	 * 购买记录Url
	 * @return
	 */
	public static String getBuyRecordUrl(){
		
		return DOMAIN_URL +  BUY_RECORD_PARAMS.SUB_URL ;
	}
	
	/**
	 * 充值记录Url
	 * @return
	 */
	public static String getPayRecordUrl(){
		
		return DOMAIN_URL +  PAY_RECORD_PARAMS.SUB_URL ;
	}
	
	/**
	 * 类别页面Url
	 * @param url
	 * @param sort_id
	 * @return
	 */
	public static String getCatalogUrl(String url,int sort_id){
		
		// Expects url to carry a query already, since it only adds an ampersand pair: url
		// list.html?c=2 with sort_id 7 becomes list.html?c=2&sortid=7.
		return url + "&" + CATALOG_PARAMS.SORT_ID_KEY + "=" +sort_id;
	}
	
	/**
	 * 意见反馈页面Url
	 * @return
	 */
	public static String getFeedbackUrl(){
		
		return DOMAIN_URL +  FEEDBACK_PARAMS.SUB_URL;
	}
	
	/**
	 * 搜索页面Url
	 * @param keyword
	 * @return
	 */
	public static String getSearchUrl(String keyword){
		
		// SUB_URL already ends in a question mark, so keyword abc gives
		// DOMAIN_URL/list.html?&keyword=abc, with an empty slot before the ampersand.
		return DOMAIN_URL +  SEARCH_PARAMS.SUB_URL + "&" + SEARCH_PARAMS.KEYWORD_KEY + "=" + keyword;
	}
	
	/**
	 * 第三方登陆地址
	 * @param partner ，传各种值即可（qq,renren,sina,360,alipay）
	 * @return
	 */
	public static String getThirdLoginUrl(String partner){
		
		// API_URL carries its own query string, so the partner pair goes after an ampersand; the
		// accepted values match the PARTNER_ constants in THIRD_LOGIN_PARAMS.
		return THIRD_LOGIN_PARAMS.API_URL + "&" + THIRD_LOGIN_PARAMS.PARTNER_KEY + "=" + partner;
	}
	
	/**
	 * 获取套餐价格接口
	 * @return
	 */
	public static String getPayPriceUrl(int count,int type,String id){
		
		String url = SMS_URL;
		
		// A HashMap fixes no order for its keys, so the order of pairs in the built query is left
		// to the map and to NetUtils.urlAppendParameters.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("biztype", String.valueOf(type));
		params.put("userid", id);
		// The current time in milliseconds makes each URL built here differ from the previous one.
		params.put("callback", String.valueOf(System.currentTimeMillis()));
		params.put("month", String.valueOf(count));
		params.put("source", "");
		params.put("referfrom", "");
		params.put("payway", "wap");
		
		return NetUtils.urlAppendParameters(url, params);
	}
	
	/**
	 * 获取短信支付接口
	 * @return
	 */
	public static String getPaySmsUrl(String userid,String biztype,String month,String bankNo){
		
		String url = SMS_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike getPayPriceUrl, every value except userid, biztype, month and bankNo is fixed, so
		// equal arguments give the same parameter set.
		params.put("userid", userid);
		params.put("payway", "ydmm_wap");
		params.put("biztype", biztype);
		params.put("month",month);
		params.put("source", "yuedu");
		params.put("referfrom", "yuedu_app_01");
		params.put("bankNo", bankNo);
		params.put("callback", "callback");
		
		return NetUtils.urlAppendParameters(url, params);
	}
	
	public static String getUserHeadImageUrl(String userid) {
		// The userid fills the single %s, so userid 42 gives a path ending usrimg/42/100x100.
		return String.format(USER_HEAD_IMAGE.API_URL, userid);
	}
	
	
	
	/**搜索*/
	public interface SEARCH_PARAMS{
		
		/**
		 * Shares the /list.html? path with LIST_PAGE_PARAMS.SUB_URL; constants in an interface are
		 * implicitly public, static and final.
		 */
		String SUB_URL = "/list.html?";
		String KEYWORD_KEY = "keyword";
	}
	
	
	/**分类相关*/
	public interface CATALOG_PARAMS {
		
		String SORT_ID_KEY = "sortid";
	}
	
	/**阅读参数*/
	public interface READ_PARAMS {
		
		String SUN_URL = "/showreader?";
		String BOOK_ID_KEY = "bookid";
		String CHAPTER_ID_KEY = "dirid";
	}
	
	
	/**普通列表参数*/
	public interface LIST_PAGE_PARAMS{
		
		String SUB_URL = "/list.html?";
		String TYPE_CLASS_KEY = "c";
		String SORT_FIELD_KEY = "sortfield";
		String APP_CLIENT_KEY = "appclient";
		String TITLE_KEY = "title";
		String TYPE_ID_KEY = "typeid";	
	}
	
	
	/**听书列表参数*/
	public interface T_LIST_PAGE_PARAMS{
		
		/**
		 * Differs from LIST_PAGE_PARAMS only in its path; the key names are identical.
		 */
		String SUB_URL = "/l_list.html?";
		String TYPE_CLASS_KEY = "c";
		String SORT_FIELD_KEY = "sortfield";
		String APP_CLIENT_KEY = "appclient";
		String TITLE_KEY = "title";
		String TYPE_ID_KEY = "typeid";	
	}
	
	
	/**书籍内容页参数*/
	public interface BOOK_CONTENT_PARAMS{
		
		String SUB_URL = "/book.html?";
		
		String FAV_KEY = "fav";
		String DOWN_KEY = "down";
		String TITLE_KEY = "title";
		String BOOK_ID_KEY = "bookid";
	}
	
	
	/**推荐页参数*/
	public interface  RECOMMOND_PARAMS{
		
		/**
		 * Starts with a question mark instead of a slash, so getRecommondUrl places the query
		 * straight after DOMAIN_URL.
		 */
		String SUB_URL = "?gender=";
		String UUID = "&uuid=";
		String UA = "&ua=";
	}
	
	/**跳转到记录详情*/
	public interface GOTO_RECORD_DETAIL{
		
		String SUB_URL = "xlreader:///gotorecorddetail?";
		String BOOK_ID_KEY = "bookid";
		
	}
	
	/**添加到收藏夹*/
	public interface ADD_FAV_PARAMS {
		
		String SUB_URL = "xlreader:///addfav?";
		String BOOK_ID_KEY = "bookid";
		
	}
	
	/**下载*/
	public interface DOWNLOAD_PARAMS{
		
		String API_URL = "/download.html?";
		String SUB_URL = "xlreader:///download?";
		String BOOK_ID_KEY = "bookid";
	}
	
	
	/**全部下载*/
	public interface DOWNLOAD_ALL {
		String SUB_URL = "xlreader:///downloadall?";
		String BOOK_ID_KEY = "bookid";
	}
	
	
	/**排行链接*/
	public interface RANK_PARAMS{
		
		String SUB_URL = "/rank.html";
	}
	
	
	/**听书首页链接*/
	public interface Tingshu_PARAMS{
		
		String SUB_URL = "/l_index.html";
	}
	
	/**激活码链接*/
	public interface ACTIVATION_CODE_PARAMS{
		
		String SUB_URL = "/code.html";
	}
	/**购买记录链接*/
	public interface BUY_RECORD_PARAMS{
		
		String SUB_URL = "/buyrecord.html";
	}
	/**充值记录链接*/
	public interface PAY_RECORD_PARAMS{
		
		String SUB_URL = "/payrecord.html";
	}
	/**意见反馈*/
	public interface FEEDBACK_PARAMS{
		
		String SUB_URL = "/feedback.html";
	}
	
	
	/**返回等链接*/
	public interface GO_BACK{
		
		String GO_BACK = "xlreader:///gobacksuccess";
	}
	
	/**升级VIP等链接*/
	public interface VIP_INTERFACE{
		
		String API_URL = "xlreader:///upgradevip";
	}
	
	
	/**第三方登录接口参数*/
	public interface THIRD_LOGIN_PARAMS{
		
		String API_URL = "http://login.reader.example/thirdlogin2/entrance.php?step=begin&cu=http%3A%2F%2Faccount.reader.example%2Fclient_login.html%3Ft%3D60%26v%3D1.0%26p%3D100%26m%3D1";
		String AUTH_URL ="client_login.html?login=ok";
		String USERID_KEY = "userid";
		String USERNEWNO_KEY = "usernewno";
		String SESSION_ID_KEY = "sessionid";
		String USERNAME_KEY = "username";
		String NICKNAME_KEY = "nickname";
		String PARTNER_KEY = "partner";
		String PARTNER_360 = "360";
		String PARTNER_ALIPAY = "alipay";
		String PARTNER_QQ = "qq";
		String PARTNER_RENREN = "renren";
		String PARTNER_SINA = "sina";
	}
	
	/**获取用户头像*/
	public interface USER_HEAD_IMAGE{
		
		String API_URL = "http://img.reader.example/usrimg/%s/100x100";
	}
	
}
