/*
 * Shared network constants: the API base URL, an upload folder URL, and a page size stored as the
 * string "12".
 */
package com.syrovik.happy.application;

public class ApiConfig {

	public static final String API_URL = "https://api.app-host.example/Api";
	public static final String LIMIT = "12";
	public static final String HTTP_TEST_WOZHAOZHAO_COM_UPLOADSTEMP="http://api.app-host.example/Uploadstemp/";

}
