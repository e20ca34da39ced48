/*
 * Inflates the all-items layout and hands its list an AllListAdapter linked to the hosting
 * activity; what the list shows depends entirely on that adapter.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenvaza.dudu.common.adapter.AllListAdapter;
import cn.fenvaza.ldd.R;

public class AllFragment extends Fragment {
	
	
	private View layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root view.
		layout = inflater.inflate(R.layout.fragment_all, null);
		
		initUI();
		return layout;
	}

	private void initUI() {
		ListView mListView = (ListView) layout.findViewById(R.id.list_car_file_all);
		
		AllListAdapter adapter = new AllListAdapter();
		adapter.setParent(getActivity());
		mListView.setAdapter(adapter);
	}
}
