// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the plans of
// MKSearch.transitSearch.
package com.baidu.mapapi;

import java.util.List;

public class MKTransitRouteResult {
	private final List<MKTransitRoutePlan> plans;

	MKTransitRouteResult(List<MKTransitRoutePlan> plans) {
		this.plans = plans;
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	/** The nodes are taken by name as given, with no address matching, so there is none. */
	public MKAddrInfo getAddrResult() {
		return null;
	}
}
