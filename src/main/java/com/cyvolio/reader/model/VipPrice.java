/*
 * One VIP offer as two ints, a number of months and its price.
 */
package com.cyvolio.reader.model;

public class VipPrice {

	public int amount;// 会员月数

	public int price;// 会员月数价格
}
