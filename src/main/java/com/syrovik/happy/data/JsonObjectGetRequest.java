/*
 * A GET request that decodes the response bytes as one JSON object. It works like the array POST
 * request, except that it sends no parameters and parses a JSONObject.
 */
package com.syrovik.happy.data;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回JSONObject的GET请求
 */
public class JsonObjectGetRequest extends Request<JSONObject> {
	/**
	 * Receives successful results only. Failures, including a ParseError from
	 * parseNetworkResponse, go to the errorListener passed to the superclass.
	 */
	private Response.Listener<JSONObject> mListener;

	public JsonObjectGetRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	// 将网络响应的byte数组按响应头的字符集解码，并组装成JSONObject类型的Response结果
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Cache headers are read from the same response and attached to the result, so Volley
			// can decide how long to keep the cache entry.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	// 将解析后的结果交给已注册的监听器
	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
