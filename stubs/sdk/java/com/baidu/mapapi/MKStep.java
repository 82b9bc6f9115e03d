// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: one stop of
// a bus line, from MKBusLineResult.getStation.
package com.baidu.mapapi;

public class MKStep {
	private final String content;

	MKStep(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
