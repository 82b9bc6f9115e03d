// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: what the
// map screens hand to MKLocationManager to hear of the device's position.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
