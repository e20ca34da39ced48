// Stand-in for the Baidu Map SDK's MKOLSearchRecord: a city (or a province with its cities) offered for offline download.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Package size in bytes. */
	public int size;
	/** The cities of a province; null for a city. */
	public ArrayList<MKOLSearchRecord> childCities;
}
