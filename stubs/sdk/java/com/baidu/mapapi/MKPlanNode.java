// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: one end of
// a transit search, given by name.
package com.baidu.mapapi;

public class MKPlanNode {
	public String name;
}
