/*
 * Shows designated-driver listings in a list by running one keyword search in a city and
 * displaying the results. init creates a POI search client and a suggestion search client and
 * registers this activity as the listener for both. It then starts the search right away. Results
 * come back later through onGetPoiResult, which builds an AadpterDrive from the returned points
 * and binds it to lv_main. setInject injects the views before calling init, so lv_main is bound
 * before the search is issued. onDestroy releases both clients.
 */
package cn.fenvaza.dudu.common.activity.server;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AadpterDrive;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 代驾预约界面
 * 
 */
public class ActivityDrive extends TitleBaseActivity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;

	/**
	 * Asks for the first result page (page 0) in the city held in AppConstants.city, using the
	 * fixed keyword. Nothing is returned here: the outcome arrives asynchronously in
	 * onGetPoiResult.
	 */
	private void searchResult() {
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city(AppConstants.city).keyword("代驾电话")
				.pageNum(0));
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// 不使用联想结果
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Any error code other than NO_ERROR gives the not-found toast. On success, the name,
		// address and phone are joined into one short toast, e.g. name: address//phone.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,
					result.getName() + ": " + result.getAddress() + "//"
							+ result.getTelephone(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND stops here with a long toast, and any adapter already
		// set on the list stays in place.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Each successful result replaces the list contents with a new adapter. The adapter
			// gets this activity as its parent and every POI on the returned page.
			AadpterDrive adapter = new AadpterDrive();
			adapter.setParent(this);
			adapter.setAllPoiInfo(result.getAllPoi());
			this.lv_main.setAdapter(adapter);
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";

			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
			return;
		}

	}

	@Override
	protected void onDestroy() {
		// Both clients are created in init, so this relies on setInject having run. They are
		// released before the superclass teardown.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_activity_drive;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		// init must come after injection, because the search it starts ends up writing to lv_main.
		init();

	}

	@Override
	public boolean initTitleBar() {
		setTitleText("车辆代驾");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back,
				leftButtonOnClick);
		return true;
	}

	void init() {

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);// 地点搜索
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		searchResult();

	}

}
