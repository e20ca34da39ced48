// Stand-in for the Baidu Map SDK's GeoCodeResult: the answer to an address lookup (the code never asks for one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
