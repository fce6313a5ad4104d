package com.cyvolio.reader.net.web.api;

/**
 * Classes implementing this interface can use these type codes without qualifying them.
 */
public interface IWebCallBackUrlIdent {

	int UNKNOW = 0;	//未知的类型
	int LOCAL_PAGE = 1;	//web端跳转的本地页面
	int NEW_PAGE = 2;		//web端单纯跳转页面
	int NATIVE = 3;			//其它本地端用的类型
}
