/*
 * Its three string fields start empty rather than null on construction.
 */
package com.syrovik.happy.model;

/**
 * 保存到SharedPreferences的数据对象
 *
 */
public class User {
	public String userId = "";
	public String type = "";
	public String token = "";

	public User() {
	}

}
