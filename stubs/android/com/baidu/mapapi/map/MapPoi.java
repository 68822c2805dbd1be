// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (this stand-in map has no POIs).
package com.baidu.mapapi.map;

public class MapPoi {
}
