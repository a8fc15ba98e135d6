package com.syrovik.happy.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class JsonUtil {

	/**
	 * 按字段名把 JSON 对象的值填入新建实例的公有字段，数字等按文字存入 String 字段
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		try {
			return fill(new JSONObject(json), cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> ArrayList<T> toObjectList(String jsonArray, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); i++) {
				list.add(fill(array.getJSONObject(i), cls));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static <T> T fill(JSONObject object, Class<T> cls) throws Exception {
		T instance = cls.newInstance();
		for (Field field : cls.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())
					|| object.isNull(field.getName())) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(instance, object.get(field.getName()).toString());
			}
		}
		return instance;
	}
}
