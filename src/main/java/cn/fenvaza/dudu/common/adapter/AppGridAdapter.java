/*
 * Shows the icon and label of each ApplicationInfo in a grid. setData has to be called before rows
 * render: getCount returns 0 while array_app is null. Icons and labels are loaded through
 * activityParent's PackageManager, while the constructor's context is only used to inflate rows.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Map;

public class AppGridAdapter extends BaseAdapter {
	ArrayList<ApplicationInfo> array_app;
	Activity activityParent;
	Map<Integer, Boolean> mSelectMap;

	public AppGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<ApplicationInfo> array_app,
			Activity activityParent, Map<Integer, Boolean> mSelectMap) {
		this.array_app = array_app;
		this.activityParent = activityParent;
		this.mSelectMap = mSelectMap;
	}

	@Override
	public int getCount() {
		return array_app == null ? 0 : array_app.size();
	}

	@Override
	public Drawable getItem(int position) {
		Drawable draw = array_app.get(position).loadIcon(
				activityParent.getPackageManager());
		return draw;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Context context;

	/**
	 * View holder stored as the row's tag so that recycled rows skip the findViewById lookups.
	 */
	static class GetView {
		TextView tv_name;
		ImageView imageView;
		ImageView iv_check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GetView getView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_picture, null);
			getView = new GetView();
			getView.imageView = (ImageView) convertView.findViewById(R.id.iv_item);
			getView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			
			getView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			
			convertView.setTag(getView);
		} else {
			getView = (GetView) convertView.getTag();
		}
		// The icon and label are loaded again on every bind, including for recycled rows.
		getView.imageView.setImageDrawable(array_app.get(position).loadIcon(
				activityParent.getPackageManager()));
		
		String label = array_app.get(position)
				.loadLabel(activityParent.getPackageManager()).toString();
		getView.tv_name.setText(label);
		MyLog.e("array_app.get(position).name", array_app.get(position).name);
		return convertView;
	}

}
