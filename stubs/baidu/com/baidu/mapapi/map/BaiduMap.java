// Stand-in for the Baidu Map SDK's BaiduMap (renderer and Baidu's servers can't be had): keeps the overlays and map status it is given so they can be read back, stores the listeners and calls them as the real map would (status changes, load, taps from the MapView) on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** Before any change the map shows the centre of Beijing. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled, trafficEnabled, loaded;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;
	private OnMapClickListener mapClickListener;
	private OnMapDoubleClickListener mapDoubleClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMapStatusChangeListener mapStatusChangeListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public final Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.createOverlay();
		o.map = this;
		overlays.add(o);
		return o;
	}

	void removeOverlay(Overlay o) {
		overlays.remove(o);
	}

	public final void clear() {
		for (Overlay o : overlays)
			o.map = null;
		overlays.clear();
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public final MapStatus getMapStatus() {
		return status;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status, width(), height());
		notifyStatusChanged();
	}

	/** The stand-in does not animate: the change is applied at once, like setMapStatus. */
	public final void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public final Projection getProjection() {
		return new Projection(status, width(), height());
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public final int getMapType() {
		return mapType;
	}

	public final void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public final boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public final void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public final MyLocationData getLocationData() {
		return locationData;
	}

	public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public final MyLocationConfiguration getLocationConfigeration() {
		return locationConfiguration;
	}

	public final void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public final void setOnMapDoubleClickListener(OnMapDoubleClickListener l) {
		mapDoubleClickListener = l;
	}

	public final void setOnMapLoadedCallback(OnMapLoadedCallback l) {
		mapLoadedCallback = l;
	}

	public final void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		mapStatusChangeListener = l;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	/** Hands a bitmap of the map view to the callback, later on the main thread. */
	public final void snapshot(final SnapshotReadyCallback callback) {
		final Bitmap b = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		Places.post(new Runnable() {
			public void run() {
				callback.onSnapshotReady(b);
			}
		});
	}

	/** Called by the MapView once it is attached: the map has loaded. */
	void onLoaded() {
		if (loaded)
			return;
		loaded = true;
		Places.post(new Runnable() {
			public void run() {
				if (mapLoadedCallback != null)
					mapLoadedCallback.onMapLoaded();
			}
		});
	}

	void notifyStatusChanged() {
		final MapStatus s = status;
		Places.post(new Runnable() {
			public void run() {
				OnMapStatusChangeListener l = mapStatusChangeListener;
				if (l != null) {
					l.onMapStatusChangeStart(s);
					l.onMapStatusChange(s);
					l.onMapStatusChangeFinish(s);
				}
			}
		});
	}

	/** A tap on the view: the topmost marker within reach gets the marker listener, else the map click listener gets the point. */
	void onTap(float x, float y) {
		Projection p = getProjection();
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker))
				continue;
			Marker m = (Marker) overlays.get(i);
			Point pt = p.toScreenLocation(m.getPosition());
			if (Math.hypot(pt.x - x, pt.y - y) <= reach) {
				if (markerClickListener != null)
					markerClickListener.onMarkerClick(m);
				return;
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(p.fromScreenLocation(new Point((int) x, (int) y)));
	}

	void onDoubleTap(float x, float y) {
		if (mapDoubleClickListener != null)
			mapDoubleClickListener.onMapDoubleClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
	}

	/** A drag of the view by dx, dy pixels moves the centre the other way (when scroll gestures are on). */
	boolean onDrag(float dx, float dy) {
		if (!uiSettings.scrollGesturesEnabled)
			return false;
		LatLng c = getProjection().fromScreenLocation(new Point((int) (width() / 2f + dx), (int) (height() / 2f + dy)));
		status = new MapStatus(c, status.zoom);
		return true;
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}
}
