/*
 * Shows search results that have a phone number as rows of name, address and first phone number,
 * and offers to dial that number when a row is tapped. setAllPoiInfo fills three parallel lists in
 * step, so index i in each list belongs to the same point of interest. getCount and getView read
 * those lists by the same position. setParent must be called before any row is drawn, because
 * getView inflates rows through the stored activity.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.server.ActivityDrive;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class AadpterDrive extends AllAdapter {

	String phone = "";
	Activity activity;
	/**
	 * Kept in lockstep with drivePoiAddress and drivePoiName, and its size is the row count.
	 */
	ArrayList<String> drivePoiPhone = new ArrayList<String>();
	ArrayList<String> drivePoiAddress = new ArrayList<String>();
	ArrayList<String> drivePoiName = new ArrayList<String>();
	List<PoiInfo> drivePoi;

	@Override
	public int getCount() {
		return drivePoiPhone.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_list_drive, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The raw phone text may hold several numbers in parentheses, separated by commas, and
		// only the first is kept, e.g. "(111),(222)" becomes "111" after the brackets are stripped
		// and the text is split.
		String phoneSet[] = drivePoiPhone.get(position).replace("(", "").replace(")", "").split(",");
		phone = phoneSet[0];
		// number of this row, used when the row is clicked
		final String callNumber = phoneSet[0];
		
		vh.name.setText(drivePoiName.get(position));
		vh.address.setText(drivePoiAddress.get(position));
		vh.phone.setText(phoneSet[0]);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The negative button places the call. The positive one has no listener and only
				// closes the dialog, and setCancelable(false) means a back press does not dismiss
				// it.
				new AlertDialog.Builder(activity).setTitle("是否呼叫").setCancelable(false).setNegativeButton("拨打", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials straight away without showing the dialer,
								// which Android allows only when the app holds the CALL_PHONE
								// permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
								activity.startActivity(intent);
							}
						}).setPositiveButton("取消", null).create().show();
			}
		});
		return convertView;
	}

	public AadpterDrive setParent(ActivityDrive activityDrive) {
		activity = activityDrive;
		return this;
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView phone;
	}
	
	public void setAllPoiInfo(List<PoiInfo> allPoi){
		// All three lists are cleared together, so a new result set never mixes with old rows.
		drivePoiPhone.clear();
		drivePoiName.clear();
		drivePoiAddress.clear();
		drivePoi = allPoi;
		for (int i = 0; i < allPoi.size(); i++) {
			// Entries with an empty phone number are skipped, so the row count can be smaller than
			// allPoi.size(), while drivePoi still holds the full list.
			if (!allPoi.get(i).phoneNum.equals("")) {
				drivePoiPhone.add(allPoi.get(i).phoneNum);
				drivePoiName.add(allPoi.get(i).name);
				drivePoiAddress.add(allPoi.get(i).address);
			}
		}
	}
}
