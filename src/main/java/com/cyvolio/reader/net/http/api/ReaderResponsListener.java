/*
 * Success listener that forwards any BaseBean response to a handler under the action fixed at
 * construction; with a null handler it does nothing.
 */
package com.cyvolio.reader.net.http.api;

import com.android.volley.Response;
import com.cyvolio.reader.net.bean.BaseBean;

public class ReaderResponsListener implements Response.Listener<BaseBean>
{
	private ReaderHttpHandler mHandler;
	private int mAction;

	public ReaderResponsListener(int action, ReaderHttpHandler mHandler)
	{
		super();
		this.mHandler = mHandler;
		this.mAction = action;
	}

	@Override
	public void onResponse(BaseBean response)
	{
		if (mHandler != null)
		{
			mHandler.handleHttpResult(mAction, response);
		}
	}

}
