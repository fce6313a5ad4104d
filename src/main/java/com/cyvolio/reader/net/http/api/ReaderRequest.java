/*
 * Builds a GsonRequest whose callbacks forward to a ReaderHttpHandler: successes arrive under the
 * caller's action code, failures under ERROR wrapped in a RequestErrorBean that keeps that code.
 * The request is only built here; getRequest exposes it so it can be dispatched.
 */
package com.cyvolio.reader.net.http.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.cyvolio.reader.net.bean.BaseBean;
import com.cyvolio.reader.net.bean.RequestErrorBean;

import java.util.Map;

public class ReaderRequest<T extends BaseBean>
{
	private static final String TAG = "Requests";
	private GsonRequest<T> mRequest;

	/**
	 * Delegates to the wrapped request, which the constructor always creates first.
	 */
	public void setPostMap(Map<String, String> PostMap)
	{
		mRequest.setPostMap(PostMap);
	}

	public ReaderRequest(int method, String url, Class<T> clazz, Map<String, String> header,
			final int action, final ReaderHttpHandler handler)
	{
		Log.e(TAG, url);
		mRequest = new GsonRequest<T>(method, url, clazz, header,

		new Response.Listener<T>()
		{
			@Override
			public void onResponse(T object)
			{
				if (handler != null)
				{
					handler.handleHttpResult(action, object);
				}
				// Re-serializes each response with a new Gson only for the verbose log, after the
				// handler has run.
				Log.v(TAG, new Gson().toJson(object));
			}
		},

		new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// With a null handler the error is dropped without logging.
				if (handler != null)
				{
					handler.handleHttpResult(IReaderHttpRequestIdent.ERROR,
							new RequestErrorBean(action, error));
					Log.i("errorVolley", error + "");
				}

			}
		});
	}

	public GsonRequest<T> getRequest()
	{
		return mRequest;
	}

}
