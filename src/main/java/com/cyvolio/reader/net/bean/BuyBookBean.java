/*
 * Purchase response; current_coin is package-private, so only this package can read it.
 */
package com.cyvolio.reader.net.bean;

/**
 * 购买一本书返回实体
 */
public class BuyBookBean extends BaseBean{

	int current_coin;//购买完成后金币的金额。单位:果币
}
