/*
 * Response with its own ret code, a list of VipPrice offers and an int monthprice.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.VipPrice;

import java.util.ArrayList;

public class GetVipPriceBean extends BaseBean{
	
	public int ret;
	
	public ArrayList<VipPrice> price_list;
	
	public int monthprice;
}
