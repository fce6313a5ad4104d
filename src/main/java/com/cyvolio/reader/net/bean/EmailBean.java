/*
 * Response adding need, uid, sessionid and usernewno to the inherited result and message; its last
 * three fields repeat RegistBean's.
 */
package com.cyvolio.reader.net.bean;

public class EmailBean  extends BaseBean{
	public int need;
	 public String uid;
	 public String sessionid;
	 public int usernewno;
}
