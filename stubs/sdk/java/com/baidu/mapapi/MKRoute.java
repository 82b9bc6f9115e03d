// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the route of
// a bus line: one step per stop.
package com.baidu.mapapi;

public class MKRoute {
	public static final int ROUTE_TYPE_BUS_LINE = 1;

	private final int distance;
	private final int numSteps;

	MKRoute(int distance, int numSteps) {
		this.distance = distance;
		this.numSteps = numSteps;
	}

	/** Length in metres. */
	public int getDistance() {
		return distance;
	}

	/** A bus line has one route, so its index is 0. */
	public int getIndex() {
		return 0;
	}

	public int getRouteType() {
		return ROUTE_TYPE_BUS_LINE;
	}

	public int getNumSteps() {
		return numSteps;
	}
}
