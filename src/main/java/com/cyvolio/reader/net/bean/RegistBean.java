/*
 * Registration response with uid, sessionid and usernewno; EmailBean repeats these fields.
 */
package com.cyvolio.reader.net.bean;

public class RegistBean extends BaseBean
{
	
	public String uid;
	
	public String sessionid;
	
	public int usernewno;
}
