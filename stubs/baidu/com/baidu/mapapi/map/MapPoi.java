// Stand-in for the Baidu Map SDK's MapPoi: a labelled place of the base map; the stand-in draws no base map, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
