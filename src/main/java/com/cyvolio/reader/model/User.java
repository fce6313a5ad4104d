package com.cyvolio.reader.model;

public class User {

	public String viptype;// 用户VIP类型 为0则为普通用户

	public String coin;// 用户点点果币的金额

	public String xlvip;// 是否有迅雷会员 1表示会员 0表示非会员

	/**
	 * Ten digits means seconds, so multiply by 1000 for Java millisecond APIs.
	 */
	public String expire;// # 迅雷会员过期时间,10位的时间戳

	public String yueduvip;// # 阅读vip账号(0/1)

	public String buynum;// # 阅读vip买书数量

	public String freegetvip;// # 阅读vip每日赠送会员是否领取

	public String bookmark;// # 阅读vip会员是否有书签功能

	public String isexpired;// # 迅雷会员是否过期 1是过期，0是未过期
}
