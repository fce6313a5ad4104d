/*
 * Response carrying one User in data.
 */
package com.cyvolio.reader.net.bean;

import com.cyvolio.reader.model.User;

public class UserInfoBean  extends BaseBean{

	public User data;
}
