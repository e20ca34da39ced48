/*
 * Drives a single-line selection list that can show one of four kinds of data: plain strings, car
 * models, names or brands. Each setter stores its list and switches type to that kind, so the
 * setter called last decides what getCount, getItem and getView use. A tap on a row calls the
 * delegate method that matches the current kind with the tapped item. Rows are inflated fresh from
 * the Activity given to the constructor.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_brand;
import cn.fenvaza.dudu.common.model.Model_name;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Adapter_list extends BaseAdapter {
	/**
	 * Set by setPreString and starts as an empty string.
	 */
	String brand = "";
	ArrayList<String> array_string;
	ArrayList<ModelCarInfo> array_ModelCarInfo;
	ArrayList<Model_name> array_Model_name;
	ArrayList<Model_brand> array_brand;
	Adapter_listDelegate delegate;
	Activity activity;
	/**
	 * Kind of data in use: 1 strings, 2 ModelCarInfo, 3 Model_name, 4 Model_brand; it starts at 1.
	 */
	int type = 1;

	public Adapter_list(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each data setter stores its own list and switches the type, so lists set earlier stay held
	 * but are no longer shown.
	 */
	public void setStringData(ArrayList<String> array_string) {
		this.array_string = array_string;
		type = 1;
	}
	public void setCarModelData(ArrayList<ModelCarInfo> array_ModelCarInfo) {
		this.array_ModelCarInfo = array_ModelCarInfo;
		type = 2;
	}
	
	public void setModel_nameData(ArrayList<Model_name> array_Model_name) {
		this.array_Model_name = array_Model_name;
		type = 3;
	}
	public void setModel_brandData(ArrayList<Model_brand> array_brand) {
		this.array_brand = array_brand;
		type = 4;
	}
	
	public void setDelegate(Adapter_listDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setPreString(String brand) {
		this.brand = brand;
	}
	/**
	 * Counts only the list for the current type; a null list, or a type outside 1 to 4, gives
	 * zero.
	 */
	@Override
	public int getCount() {
		if (type == 1) {
			return array_string == null ? 0 : array_string.size();

		} else if (type == 2) {
			return array_ModelCarInfo == null ? 0: array_ModelCarInfo.size();

		} else if (type == 3) {
			return array_Model_name == null ? 0 : array_Model_name.size();

		} else if(type == 4){
			return array_brand == null ? 0 : array_brand.size();
			
		}
		return 0;
	}

	/**
	 * Returns the element of the list that matches the current type, and null for a type outside 1
	 * to 4.
	 */
	@Override
	public Object getItem(int position) {
		if (type == 1) {
			return array_string.get(position);

		} else if (type == 2) {
			return array_ModelCarInfo.get(position);
			
		} else if (type == 3) {
			return array_Model_name.get(position);
			
		} else if(type == 4){
			return array_brand.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated each time, and the text shown and the delegate method wired to the tap
	 * both depend on type, for example type 2 shows vel_type and calls onSelectModel.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = activity.getLayoutInflater().inflate(R.layout.item_list, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		if (type == 1) {
			tv_name.setText(array_string.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read again at click time with the captured position, so the item
					// passed is whatever sits at that index when the row is tapped.
					delegate.onSelect(array_string.get(position));
				}
			});
		} else if (type == 2) {
			tv_name.setText(array_ModelCarInfo.get(position).vel_type);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onSelectModel(array_ModelCarInfo.get(position));
				}
			});
		} else if (type == 3) {
			tv_name.setText(array_Model_name.get(position).name);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onSelectModel_name(array_Model_name.get(position));
				}
			});
		} else if (type == 4) {
			tv_name.setText(array_brand.get(position).brand);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onSelectModel_brand(array_brand.get(position));
				}
			});
		}
		return view;
	}

	/**
	 * One callback per data kind, so the host must set a delegate before any row is tapped.
	 */
	public interface Adapter_listDelegate {
		public void onSelect(String item);
		public void onSelectModel(ModelCarInfo item);
		public void onSelectModel_name(Model_name item);
		public void onSelectModel_brand(Model_brand item);
	}
}
