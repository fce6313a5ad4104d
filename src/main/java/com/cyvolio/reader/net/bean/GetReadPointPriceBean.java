/*
 * Price response with its own int ret beside the inherited result, an int array of amounts and a
 * float price.
 */
package com.cyvolio.reader.net.bean;

public class GetReadPointPriceBean extends BaseBean{

	public int ret;
	
	public int[] amount_list;
	
	public float price;
}
