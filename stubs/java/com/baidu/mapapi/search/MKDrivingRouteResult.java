// Stand-in for the Baidu map SDK's MKDrivingRouteResult. The stand-in search never sends one; the class only lets
// MKSearchListener compile.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
