/*
 * Lists rescue service units from a local dictionary database and dials a unit's number when it is
 * tapped. Units whose name matches the active car's brand come first. init finds the brand of the
 * car whose id equals the user's active car id, and initDB fills the shared arrays list using two
 * queries. The list adapter shows that same list, so a list position in itemOnClick is an index
 * into arrays. A phone field holding several numbers separated by "/" opens a popup list instead,
 * built by ListAdapter, where each number can be dialed.
 */
package cn.fenvaza.dudu.common.activity.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvaza.dudu.common.adapter.AdaptForServerRescue;
import cn.fenvaza.dudu.common.model.ModelRescue;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

/**
 * 一键救援
 * 
 */
public class ActivityFroServerRescue extends TitleBaseActivity {

	/**
	 * Filled once by initDB and handed to the list adapter. Its order is the display order that
	 * itemOnClick indexes into.
	 */
	ArrayList<ModelRescue> arrays = new ArrayList<ModelRescue>();

	@ViewInject(R.id.lv_main)
	private ListView lv_main;

	private PopupWindow pop;
	private ListView pop_list;

	@Override
	public int setContentContainer() {
		return R.layout.activity_fro_server_rescue;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);

		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("一键救援");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}

	/**
	 * Runs two LIKE queries with the same %str% pattern: first the units whose name contains str,
	 * then all the others. Matching units are therefore appended ahead of the rest, and each row
	 * lands in at most one of the two passes.
	 */
	private void initDB(String str) {
		DatabaseContext d = new DatabaseContext(this);
		SQLiteDatabase db = d.openOrCreateDatabase("vehicle_dict.db",
				Context.MODE_PRIVATE, null);
		String sql = "SELECT * FROM rescues_dict where rd_unit_name like ?";
		MyLog.e("str", "str" + sql);
		Cursor c = db.rawQuery(sql, new String[] { "%" + str + "%" });
		// b records whether the cursor is on a row. moveToNext runs before add, but the row's
		// columns have already been read, so each row is added exactly once.
		for (boolean b = c.moveToFirst(); b;) {
			ModelRescue model = new ModelRescue();
			model.setName(c.getString(c.getColumnIndex("rd_unit_name")));
			model.setTel(c.getString(c.getColumnIndex("rd_unit_tel")));
			b = c.moveToNext();
			arrays.add(model);
		}
		c.close();
		String sql2 = "SELECT * FROM rescues_dict where rd_unit_name not like ?";
		c = db.rawQuery(sql2, new String[] { "%" + str + "%" });
		for (boolean b = c.moveToFirst(); b;) {
			ModelRescue model = new ModelRescue();
			model.setName(c.getString(c.getColumnIndex("rd_unit_name")));
			model.setTel(c.getString(c.getColumnIndex("rd_unit_tel")));
			b = c.moveToNext();
			arrays.add(model);
		}
		c.close();
		db.close();

	}

	@OnItemClick(R.id.lv_main)
	public void itemOnClick(AdapterView<?> parent, View view, int position, long id) {
		ModelRescue modelRescue = arrays.get(position);
		// A phone field without "/" is dialed directly with ACTION_CALL, which needs the
		// call-phone permission. Otherwise it is split on "/", so 12345/67890 gives two popup
		// entries.
		if (!modelRescue.getTel().contains("/")) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ modelRescue.getTel()));
			startActivity(intent);
		} else {
			String[] data = modelRescue.getTel().split("/");
			showPop(data);
		}

	}

	void init() {
		// brand stays empty when no car's id matches the active car id.
		String brand = "";
		for (Model_car c : UserInfo.getInstance().array_cars) {
			// Calls equals on c.id, so every car checked before a match must have a non-null id.
			if (c.id.equals(UserInfo.getInstance().active_car_id)) {
				brand = c.vel_brand;
				break;
			}
		}
		initDB(brand);
		AdaptForServerRescue mAdapt = new AdaptForServerRescue();
		mAdapt.setParent(this);
		mAdapt.setArrayParks(arrays);
		lv_main.setAdapter(mAdapt);
		mAdapt.notifyDataSetChanged();

	}

	/**
	 * Each call builds a new popup and overwrites pop and pop_list. The popup is centered over the
	 * view with id activity_forrescue.
	 */
	private void showPop(String[] data) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_forrescue, null);

		// 寻找到PopupWindow对应的父布局activity_forrescue
		View parent = findViewById(R.id.activity_forrescue);

		// 构建adapter适配器并绑定数据
		ListAdapter adapter = new ListAdapter(this, data);
		// 寻找ListView的资源id
		pop_list = (ListView) contentView.findViewById(R.id.listview);
		// 为ListView绑定适配器
		pop_list.setAdapter(adapter);

		pop = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sets a background drawable; together with setOutsideTouchable and setFocusable, this
		// lets outside touches and the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);

		pop.update();
		pop.setTouchable(true);
		pop.setFocusable(true);// 得到焦点
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Adapter over the numbers split from one phone field. Each row is inflated fresh without
	 * reusing convertView, and tapping its text dials that row's number.
	 */
	private class ListAdapter extends BaseAdapter {
		String[] data;
		Context context;

		public ListAdapter(Context context, String[] data) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View layout = LayoutInflater.from(context).inflate(
					R.layout.item_forrescue, null);
			// 找到文本框
			TextView txt = (TextView) layout.findViewById(R.id.item_rescue);
			txt.setText(data[position]);
			// position is final so that each click listener captures its own row's number.
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + data[position]));
					startActivity(intent);
				}
			});
			return layout;
		}

	}
}
