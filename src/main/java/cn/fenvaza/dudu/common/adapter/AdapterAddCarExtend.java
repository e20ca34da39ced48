/*
 * Shows a list of strings, one per row, each with an image whose visibility depends on the
 * showNext flag given to the constructor. getCount, getItem and getView all read the list passed
 * to the constructor.
 */
package cn.fenvaza.dudu.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import java.util.List;

public class AdapterAddCarExtend extends BaseAdapter {

	List<String> mData;
	Context mContext;
	Boolean isShowNext;
	
	public AdapterAddCarExtend(List<String> data , Context context,Boolean showNext) {
		mData = data;
		mContext = context;
		isShowNext = showNext;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int Id) {
		return Id;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroupe) {
		// A new row is inflated on every call and the recycled view is not reused.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_add_car_extend, null);  //用来导入布局
		TextView tv_ext = (TextView) view1.findViewById(R.id.tv_extend);
		ImageView iv_ext = (ImageView) view1.findViewById(R.id.iv_extend);
		tv_ext.setText(mData.get(position));
		
		// The image is only ever made visible here and never hidden, so when showNext is false its
		// state comes from the layout. showNext must not be null, since it is unboxed here.
		if (isShowNext) {
			iv_ext.setVisibility(View.VISIBLE);
		}
		return view1;
	}

}
