/*
 * Shows the violation details of one ModelViolationSearch result as rows of place, description,
 * fine, points and date. getCount, getItem and getView each call getDetails() again, so the
 * adapter follows whatever list the model returns at that moment. setModelViolationSearch must be
 * called before the list asks for a count, because getCount reads the model directly. setParent
 * must be called before rows are drawn.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelViolationSearch;
import cn.fenvaza.dudu.common.model.ModelViolationSearchDetail;
import cn.fenvaza.ldd.R;

public class AdaptViolationSearch extends BaseAdapter {

	private Activity mActivity;
	private ModelViolationSearch mArrays;

	public void setParent(Activity activity) {
		mActivity = activity;
	}

	public void setModelViolationSearch(ModelViolationSearch arrays) {
		mArrays = arrays;
	}

	@Override
	public int getCount() {
		// A null details list counts as zero rows.
		return mArrays.getDetails() == null ? 0 : mArrays.getDetails().size();
	}

	@Override
	public Object getItem(int position) {
		return mArrays.getDetails() == null ? null : mArrays.getDetails().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler _vhandler;
		if (convertView == null) {
			_vhandler = new ViewHandler();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_violationsearch_body, null);
			_vhandler.tv_occur_address = (TextView) convertView.findViewById(R.id.tv_occur_address);
			_vhandler.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			_vhandler.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			_vhandler.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
			_vhandler.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			// The image view is looked up and held, but nothing in this adapter changes it, so it
			// shows what the layout defines.
			_vhandler.img_left_l = (ImageView) convertView.findViewById(R.id.img_violationsearch_left_l);
			convertView.setTag(_vhandler);
		} else {
			_vhandler = (ViewHandler) convertView.getTag();
		}

		// Details are read from the model directly rather than through getItem, so position must
		// be below the count getCount reported.
		ModelViolationSearchDetail details = mArrays.getDetails().get(position);
		_vhandler.tv_occur_address.setText(details.getOccur_area());
		_vhandler.tv_info.setText(details.getInfo());
		// The fine and the deducted points are appended to their Chinese labels as plain text.
		_vhandler.tv_money.setText("罚款 " + details.getMoney());
		_vhandler.tv_score.setText("扣分 " + details.getFen());
		_vhandler.tv_update_time.setText(details.getOccur_date());
		notifyDataSetChanged();
		return convertView;
	}

	class ViewHandler {
		TextView tv_occur_address;
		TextView tv_context;
		ImageView img_left_l;
		TextView tv_info;
		TextView tv_update_time;
		TextView tv_money;
		TextView tv_score;
	}
}
