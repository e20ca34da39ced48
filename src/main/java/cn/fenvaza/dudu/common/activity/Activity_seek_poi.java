/*
 * Searches places by keyword within one city and returns the chosen place to the caller. Each text
 * change with non-empty input starts a Baidu city search on cur_city for page 0, and
 * onGetPoiResult drops entries with no location before it feeds the rest to the adapter. When the
 * adapter reports a choice, onSelect writes name, address, latitude and longitude into the
 * launching intent and finishes with result -1. The back button finishes with result 0.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.fenvaza.dudu.common.adapter.Adapter_search_poi;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.Iterator;
import java.util.List;

/**
 * 搜索POI页面
 */
public class Activity_seek_poi extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener,
		Adapter_search_poi.Adapter_search_poiDelegate {

	ImageView iv_back;
	AutoCompleteTextView et_search_context;
	ListView lv_main;
	Button btn_search;
	RelativeLayout delete;

	/**
	 * init replaces this with the "cur_city" extra, which becomes the city of every search.
	 */
	String cur_city = "";

	private PoiSearch mPoiSearch = null;

	private PoiResult mResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_poi);
		findView();
		setListener();
		init();
	}

	@Override
	protected void onDestroy() {
		// Releases the search object that findView creates, which onCreate always does before this
		// can run.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search_context = (AutoCompleteTextView) findViewById(R.id.et_search_context);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_main = (ListView) findViewById(R.id.lv_main);
		delete = (RelativeLayout) findViewById(R.id.layout_delete);
		// The adapter and the search object are set up before the text watcher because its
		// callback relies on both.
		adapter = new Adapter_search_poi(this);
		lv_main.setAdapter(adapter);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		et_search_context.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// A search is started on every change; clearing the field starts none and leaves
				// the last results on screen.
				if (cs.length() > 0) {

					boolean b = mPoiSearch
							.searchInCity(new PoiCitySearchOption().city(cur_city).keyword(
									et_search_context.getText().toString()).pageNum(0));
					MyLog.e("onTextChanged", "b: " + b);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	void init() {
		cur_city = getIntent().getStringExtra("cur_city");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 0 is RESULT_CANCELED, so the caller gets no place data.
			setResult(0, getIntent());
			finish();
			break;
		case R.id.layout_delete:
			et_search_context.setText("");
			break;
		case R.id.btn_search:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The search button only hides the keyboard, because the text watcher has already
			// started the search.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		MyLog.e("onGetPoiDetailResult", "onGetPoiDetailResult");
	}

	Adapter_search_poi adapter;

	@Override
	public void onGetPoiResult(PoiResult result) {
		MyLog.e("onGetPoiResult", "onGetPoiResult");
		// A null result or not-found shows the tip and keeps the old list; any other error code
		// falls through and changes nothing.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			showToast(R.string.tip_301);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mResult = result;
			List<PoiInfo> list_data = result.getAllPoi();
			for (Iterator<PoiInfo> it = list_data.iterator(); it.hasNext();) { // foreach要移除不符合条件的元素只有这种方法
				PoiInfo poi = it.next();
				// Dropping places without a location here is what lets onSelect read
				// model.location without a null check.
				if (poi.location == null) {
					it.remove();
				}
			}
			MyLog.e("list_data", "list_data size" + list_data.size());
			adapter.setData(list_data);
			adapter.notifyDataSetChanged();
			return;
		}
	}

	@Override
	public void onSelect(PoiInfo model) {
		// The launching intent is reused as the result data; -1 is RESULT_OK, so the caller can
		// read the four extras.
		getIntent().putExtra("name", model.name);
		getIntent().putExtra("address", model.address);
		getIntent().putExtra("lat", model.location.latitude);
		getIntent().putExtra("lon", model.location.longitude);
		setResult(-1, getIntent());
		finish();
	}

}
