// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: one ride of
// a transit plan: a bus line from the stop where one gets on to the stop where one gets off.
package com.baidu.mapapi;

public class MKLine {
	private final String title;
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;
	private final int numViaStops;

	MKLine(String title, MKPoiInfo getOnStop, MKPoiInfo getOffStop, int numViaStops) {
		this.title = title;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
		this.numViaStops = numViaStops;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}

	/** Stops travelled, counting the one where one gets off. */
	public int getNumViaStops() {
		return numViaStops;
	}
}
