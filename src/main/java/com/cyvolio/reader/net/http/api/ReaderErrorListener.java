/*
 * Routes a Volley error to a ReaderHttpHandler under the ERROR code.
 */
package com.cyvolio.reader.net.http.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReaderErrorListener implements Response.ErrorListener
{
	private ReaderHttpHandler mHandler;
	
	public ReaderErrorListener(ReaderHttpHandler mHandler)
	{
		super();
		this.mHandler = mHandler;
	}

	/**
	 * Passes the raw VolleyError rather than a RequestErrorBean, so no request action travels with
	 * it; mHandler is called without a null check, so it must be non-null.
	 */
	@Override
	public void onErrorResponse(VolleyError error)
	{
		mHandler.handleHttpResult(IReaderHttpRequestIdent.ERROR, error);

	}

}
