/*
 * Three plain String fields; isupdate is text, so checks compare strings rather than booleans.
 */
package com.cyvolio.reader.model;

public class UpdateInfo
{
	public String isupdate;// 是否升级

	public String downurl;// 下载地址

	public String commurl;
}
