/*
 * Binds a list of phone-card data plans to list rows, reusing each row's views through a
 * ViewHolder kept in the row's tag. setArrayParks supplies the list and setParent supplies the
 * Activity whose inflater and resources getView uses, so both must be called before the list is
 * drawn. Each row shows the plan name, data amount, validity, struck-through original price,
 * current price and a check box taken from the model.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterFlowSetMeal extends BaseAdapter{
	private ArrayList<Model_phonecard> mPhoneCard;
	Activity activity;
	List<Boolean> status;
	/**
	 * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag when the row is first inflated.
	 */
	class ViewHolder {
		TextView tvSetMealName;
		TextView tvFlowNUm;
		TextView tvValidity;
		TextView tvOriginalPrice;
		TextView tvPreferentialPrice;
		CheckBox cBox;
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, and a null list makes getCount
	 * report zero rows.
	 */
	public void setArrayParks(ArrayList<Model_phonecard> mPhoneCard) {
		this.mPhoneCard = mPhoneCard;
	}
	public AdapterFlowSetMeal setParent(Activity activity) {
		this.activity = activity;
		return this;
	}
	
	@Override
	public int getCount() {
		return mPhoneCard == null ? 0 : mPhoneCard.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhoneCard.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is built once; otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_activity_flow_set_meal, null);
			holder.tvSetMealName = (TextView) convertView.findViewById(R.id.tv_set_meal_name);
			holder.tvFlowNUm = (TextView) convertView.findViewById(R.id.tv_set_meal_flow);
			holder.tvValidity = (TextView) convertView.findViewById(R.id.tv_validity);
			holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
			holder.tvPreferentialPrice = (TextView) convertView.findViewById(R.id.tv_preferential_price);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Model_phonecard _phonecard = mPhoneCard.get(position);
		holder.tvSetMealName.setText("套餐(" + _phonecard.title + ")");
		// Amounts of 1024 or more are shown in GB, for example 2048 becomes 2GB, and smaller
		// amounts stay in MB, for example 512MB.
		if (_phonecard.traffic >= 1024) {
			holder.tvFlowNUm.setText("流量：" + _phonecard.traffic / 1024 + "GB");
		} else {
			holder.tvFlowNUm.setText("流量：" + _phonecard.traffic + "MB");
		}
		holder.tvValidity.setText("有效期：" + _phonecard.valid_duration + "天" );
		holder.tvOriginalPrice.setText("原价：" + _phonecard.original_price + "元");
		holder.tvPreferentialPrice.setText("价格：" +  _phonecard.price + "元");
		// setFlags replaces the paint's flags with strike-through plus anti-aliasing, and this is
		// done on every bind.
		holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.cBox.setChecked(_phonecard.isCheck);
		// A valid_flag of "0" greys the name and any other value makes it black; both branches set
		// a colour because a recycled row keeps the colour of its last item.
		if (_phonecard.valid_flag.equals("0")) {
			holder.tvSetMealName.setTextColor(activity.getResources().getColor(R.color.gray));
		} else {
			holder.tvSetMealName.setTextColor(activity.getResources().getColor(R.color.black));
		}
		return convertView;
	}
}
