/*
 * Adapts a list of SortModel rows, showing each row's name and a logo looked up by name among the
 * app's drawables. A row shows its letter header only if it is the earliest row with that first
 * letter, found by getPositionForSection.
 */
package cn.fenvaza.dudu.common.views.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import java.util.List;

/**
 * 按首字母分组的品牌列表. The first row of each letter shows the letter above the brand. The logo
 * is the drawable named like the logo file without its 4-character extension.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 数据变化时刷新列表 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sortlist, null);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// 该字母第一次出现时显示分组字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		String logo = model.getLogo();
		// Example: "audi.png" looks up drawable "audi"; a name of four chars or fewer, or an
		// unknown name (id 0), gets the default car icon.
		int resId = logo != null && logo.length() > 4 ? mContext.getResources().getIdentifier(
				logo.substring(0, logo.length() - 4), "drawable", mContext.getPackageName()) : 0;
		if (resId != 0) {
			holder.ivLogo.setImageResource(resId);
		} else {
			holder.ivLogo.setImageResource(R.drawable.ico_car_default);
		}
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView ivLogo;
	}

	/** 分组字母（首字母的 char 值） */
	public int getSectionForPosition(int position) {
		// Throws on a row whose sort letters are empty or null.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
