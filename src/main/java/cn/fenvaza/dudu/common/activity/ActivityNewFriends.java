/*
 * Lists new-friend suggestions in a ListView, each row with an avatar, a name and an add button,
 * plus a back image that closes the screen. findView fills the newFriends list with two built-in
 * entries, then sets an inner BaseAdapter that reads that list for its count, items and rows.
 * Tapping a row's add button only shows a short toast.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_new_friends;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 新添加好友页面
 */
public class ActivityNewFriends extends Activity {

	
	private ListView mListView;
	private AdapterNewFriend mAdapter;
	
	/**
	 * Backing data for the adapter; getCount and getView read it directly, so the list only
	 * reflects later changes after notifyDataSetChanged.
	 */
	private ArrayList<Model_new_friends> newFriends = new ArrayList<Model_new_friends>();
	private ImageView ivBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		findView();
	}
	void findView()
	{
		mListView = (ListView) findViewById(R.id.lv_new_friends);
		// Filled before the adapter is set, so the first layout pass already sees two rows.
		initialData();
		mAdapter = new AdapterNewFriend();
		mListView.setAdapter(mAdapter);
		ivBack = (ImageView) findViewById(R.id.iv_new_friends_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initialData()
	{
		Model_new_friends model = new Model_new_friends(R.drawable.avatar_bg,"小苹果");
		Model_new_friends model2 = new Model_new_friends(R.drawable.img_avatar_1,"大苹果");
		newFriends.add(model);
		newFriends.add(model2);
	}
	private class AdapterNewFriend extends BaseAdapter
	{

		@Override
		public int getCount() {
			return newFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return newFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because the entries have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			// A null convertView means no recycled row is available, so one is inflated and its
			// child views are cached in a ViewHolder tag; otherwise the cached holder is reused
			// and findViewById is skipped.
			if (view==null) {
				view = getLayoutInflater().inflate(R.layout.item_activity_new_friends, null);
				vh = new ViewHolder();
				vh.imgAvatar = (ImageView) view.findViewById(R.id.iv_new_fridend_head);
				vh.tvName = (TextView) view.findViewById(R.id.tv_new_friend_name);
				vh.btnAdd = (Button) view.findViewById(R.id.btn_add_new_friend);
				view.setTag(vh);
			}else {
				vh = (ViewHolder) view.getTag();
				
			}
			Model_new_friends model = newFriends.get(position);
			vh.imgAvatar.setImageResource(model.imgHead);
			vh.tvName.setText(model.name);
			// Set on every bind because a recycled row carries the button from an earlier
			// position.
			vh.btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(ActivityNewFriends.this, "点击了加好友", Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}
		class ViewHolder
		{
			ImageView imgAvatar;
			TextView tvName;
			Button btnAdd;
		}
	}
	
}
