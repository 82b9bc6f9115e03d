// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: a bus line's
// details from MKSearch.busLineSearch: name, first and last bus, route and stops.
package com.baidu.mapapi;

import java.util.List;

public class MKBusLineResult {
	private final String busName;
	private final String startTime;
	private final String endTime;
	private final List<String> stations;
	private final MKRoute route;

	MKBusLineResult(String busName, String startTime, String endTime, int distance, List<String> stations) {
		this.busName = busName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.stations = stations;
		this.route = new MKRoute(distance, stations.size());
	}

	public String getBusName() {
		return busName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public MKRoute getBusRoute() {
		return route;
	}

	public MKStep getStation(int index) {
		return new MKStep(stations.get(index));
	}
}
