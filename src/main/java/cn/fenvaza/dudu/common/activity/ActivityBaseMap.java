/*
 * Shows a map centred on a point given by the starting intent, with one marker on that point and
 * the intent's name, if any, as the title. setInject builds the whole map once, after view
 * injection. The activity's resume, pause and destroy steps are passed on to the map view.
 */
package cn.fenvaza.dudu.common.activity;

import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 查看地图：以传入的经纬度（"x" 经度, "y" 纬度）为中心显示地图并标记该点；"name" 有值时作为标题。
 * 离线地图列表用它查看已下载的城市，常用地点用它查看地点。
 */
public class ActivityBaseMap extends TitleBaseActivity {
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	public int setContentContainer() {
		return R.layout.activity_base_map;
	}

	@Override
	public boolean initTitleBar() {
		String name = getIntent().getStringExtra("name");
		setTitleText(name != null ? name : "离线地图");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		mBaiduMap = mMapView.getMap();
		// LatLng takes latitude first, so "y" goes first and "x" second; a missing extra falls
		// back to 0.
		LatLng center = new LatLng(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(12.0f));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
		mBaiduMap.addOverlay(new MarkerOptions().position(center)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
	}

	@Override
	protected void onResume() {
		// The map view has its own lifecycle and is told of each activity state change before the
		// activity handles it.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
