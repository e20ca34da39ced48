// Stand-in for the Baidu Map SDK's MKOLUpdateElement: the download state of one offline city.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1, SUSPENDED = 3, FINISHED = 4;
	public int cityID;
	public String cityName;
	/** Downloaded percentage, 0 to 100. */
	public int ratio;
	public int status;
	/** The city's centre. */
	public LatLng geoPt;
	public int size;
	public int serversize;
	public int level;
	/** A newer package is on the server. */
	public boolean update;
}
