/*
 * Pairs a failed request's action with its VolleyError, so a handler receiving ERROR still knows
 * which request failed.
 */
package com.cyvolio.reader.net.bean;

import com.android.volley.VolleyError;

/**
 * 用于请求出错的时候向对象传递信息
 */
public class RequestErrorBean
{
	public int action;
	public VolleyError error;

	public RequestErrorBean(int action, VolleyError error)
	{
		super();
		this.action = action;
		this.error = error;
	}

}
