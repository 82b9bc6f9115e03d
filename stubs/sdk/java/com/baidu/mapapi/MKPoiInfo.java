// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: one place
// found by MKSearch.poiSearchInCity.
package com.baidu.mapapi;

public class MKPoiInfo {
	/** ePoiType of a place from the data file. */
	public static final int POI_PLACE = 0;
	/** ePoiType of a bus stop named by a line. */
	public static final int POI_BUS_STOP = 1;
	/** ePoiType of a bus line. */
	public static final int POI_BUS_LINE = 2;

	public String name;
	public String city;
	public String uid;
	public int ePoiType;
}
