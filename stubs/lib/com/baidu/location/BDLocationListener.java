/*
 * Stand-in for Baidu's location listener (the SDK is not served by the registries here).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
