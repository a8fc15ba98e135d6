/*
 * Helpers that turn parts of an org.json tree into typed lists or objects. They serialize the
 * selected JSON back to a string and pass it to JsonUtil. A missing key throws JSONException from
 * getJSONArray or getJSONObject.
 */
package com.syrovik.happy.data;

import com.syrovik.happy.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

	// 从JSONObject中按jsonArrayKey取出JSON数组，转换成entify列表；数组为空时返回null
	public static <T> ArrayList<T> getObjectList(JSONObject jsonObject,Class<T> cls,String jsonArrayKey) throws JSONException {
		ArrayList<T> listEntify = null;
		JSONArray jsonArray = jsonObject.getJSONArray(jsonArrayKey);
		// Each pass converts the whole array rather than element i, and the list from the last
		// pass is the one returned.
		for (int i = 0; i < jsonArray.length(); i++) {
			listEntify = JsonUtil.toObjectList(jsonArray.toString(), cls);
		}
		return listEntify;
	}

	// 将JSON数组转换成entify列表；数组为空时返回null
	public static <T> ArrayList<T> getObjectListFromJsonArray(JSONArray jsonArray,Class<T> cls) throws JSONException {
		ArrayList<T> listEntify = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			listEntify = JsonUtil.toObjectList(jsonArray.toString(), cls);
		}
		return listEntify;
	}

	// 从JSONObject中按jsonObjectKey取出对象，转换成想要的entify
	public static <T> T getObject(JSONObject jsonObject,Class<T> cls,String jsonObjectKey) throws JSONException {
		JSONObject object = jsonObject.getJSONObject(jsonObjectKey);
		return JsonUtil.toObject(object.toString(), cls);
	}
}
