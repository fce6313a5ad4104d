/*
 * Payment response with its own ret and msg beside the inherited result and message.
 */
package com.cyvolio.reader.net.bean;

public class PayBean  extends BaseBean{

	public int ret;
	
	public String msg;
	
	public String ext;
	
	public String orderid;
	
	public String userid;
}
