/*
 * Base for adapters that supply only getCount and getView; getItem returns null and getItemId
 * returns zero.
 */
package cn.fenvaza.dudu.common.adapter;

import android.widget.BaseAdapter;

public abstract class AllAdapter extends BaseAdapter {

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
}
