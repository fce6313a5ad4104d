/*
 * Integer codes naming each kind of request; ReaderRequest hands the code to handleHttpResult with
 * the parsed response, and failures arrive under ERROR.
 */
package com.cyvolio.reader.net.http.api;

public interface IReaderHttpRequestIdent {
	
	public static final int BOOK_CASE_RECOMMOND = 101; //书架好书推荐接口
	
	public static final int BOOK_CHAPTER_LIST =102; //章节列表
	
	public static final int BOOK_APP_RECOMMOND =103; //首页小精灵推荐接口
	
	public static final int HOT_SEARCH_KEY =104; //热门搜索关键字
	
	
	public static final int DOWNLOAD_BOOK_CONTENT =105; // 下载整本书
	
	public static final int DOWNLOAD_CHAPTER_CONTENT =106; //下载一章 
	
	/**
	 * 1066 sits outside the 101 to 127 run; any new code must differ from every other value, since
	 * a handler tells results apart by this number alone.
	 */
	public static final int DOWNLOAD_CHAPTER_ALL =1066; //下载所有目录
	
	public static final int APP_UPDATE = 107; //升级检查
	
	public static final int USER_INFO = 108; //获取用户信息
	
	public static final int REGIST_SEND_VERITY = 109; //注册 获取验证码
	
	public static final int REGIST = 110; //注册
	
	public static final int BOOK_DETAIL_INFORMATION = 111; //书籍的详细信息
	
	public static final int CHAPTER_DETAIL_INFORMATION = 112; //章节的详细信息
	
	public static final int GET_READER_VIP_PRICE =113; //获取vip价格
	
	public static final int GET_READER_POINT_PRICE =114; //向网站请求电子点乐豆的价格
	
	public static final int PAY_PRICE =116; //购买电子点乐豆
	
	public static final int ADD_BOOK =117; //上传添加书
	
	public static final int DEL_BOOK =118; //删除书籍
	
	public static final int BUY_CHAPTER = 119; //购买章节
	
	public static final int BUY_BOOK =120; //购买书籍
	
	public static final int SEARCH_KEY =121; //搜索
	
	public static final int EMAIL =122; //邮件
	
	public static final int EMAILIMAGE =123; //邮件内部图片
	
	/**
	 * Declared out of numeric order: 126 comes before 124 and 125, and no constant uses 115.
	 */
	public static final int BUY_BOOK_PAY =126;
	
	public static final int GET_FREE_VIP =124; //领取免费会员
	
	public static final int GET_BOOK_STORE =125; //书城
	
	/**
	 * A separate code from DOWNLOAD_BOOK_CONTENT (105) despite the matching comment.
	 */
	public static final int DOWN_BOOK_READABLE =127; //下载整本书
	
	/**
	 * ReaderRequest and ReaderErrorListener use this as the action for failed requests.
	 */
	public static final int ERROR =201; //错误
	


}
