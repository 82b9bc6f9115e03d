// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: a result
// type of MKSearchListener that the stand-in never produces (no driving, walking, address or
// suggestion search is made by the app).
package com.baidu.mapapi;

public class MKAddrInfo {
}
