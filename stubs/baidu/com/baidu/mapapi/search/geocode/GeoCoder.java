// Stand-in for the Baidu Map SDK's GeoCoder (Baidu's servers can't be had): answers reverse geocoding from the stand-in's place list (the nearest place's address) and delivers the result later on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The nearest place within Places.NEAR_METERS gives the address; none gives RESULT_NOT_FOUND. */
	public boolean reverseGeoCode(ReverseGeoCodeOption o) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		Places.Place p = Places.nearest(o.location);
		if (p == null) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			r.businessCircle = p.district;
			r.addressDetail.province = p.province;
			r.addressDetail.city = p.city;
			r.addressDetail.district = p.district;
			r.addressDetail.street = p.street;
			r.addressDetail.streetNumber = p.streetNumber;
		}
		Places.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(r);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
