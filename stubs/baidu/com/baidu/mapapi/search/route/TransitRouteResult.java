// Stand-in for the Baidu Map SDK's TransitRouteResult: the answer to a transit search (the code never asks for one).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
