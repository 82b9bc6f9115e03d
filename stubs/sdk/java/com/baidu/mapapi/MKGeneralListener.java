// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: hears
// BMapManager's network and licence states (300 = the key was refused).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
