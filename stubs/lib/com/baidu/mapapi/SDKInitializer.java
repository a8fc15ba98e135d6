/*
 * Stand-in for Baidu's map SDK initializer (the SDK is not served by the registries here).
 * Nothing to set up: the location stand-in beside it needs no native library or key.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
