// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: one way from
// the start to the end of a transit search, as a list of rides.
package com.baidu.mapapi;

import java.util.List;

public class MKTransitRoutePlan {
	private final List<MKLine> lines;

	MKTransitRoutePlan(List<MKLine> lines) {
		this.lines = lines;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}
