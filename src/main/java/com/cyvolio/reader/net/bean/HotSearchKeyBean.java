/*
 * Response whose data is a plain list of Strings.
 */
package com.cyvolio.reader.net.bean;

import java.util.ArrayList;

public class HotSearchKeyBean  extends BaseBean{

	public ArrayList<String> data;
}
