/*
 * Shows a user's trips as expandable cards with start and end times and addresses, fuel use, cost,
 * distance, driving events, idle and run durations, scores and the state of three systems. It
 * extends AllAdapter, so only getCount and getView are supplied here. Each card is inflated fresh
 * from the Activity passed to setParent and filled from the model at that position. The expand
 * state is kept in the model's bShow field, and tapping the map area opens track playback for that
 * trip's time span.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.model.Model_my_trip;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Adapter_trip extends AllAdapter {
	
	ArrayList<Model_my_trip> array_data;
	private Activity activity;

	/**
	 * Keeps the given list by reference; a null list makes getCount return zero.
	 */
	public void setData(ArrayList<Model_my_trip> array_data) {
		this.array_data = array_data;
	}

	public Adapter_trip setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public int getCount() {
		return array_data == null ? 0 : array_data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new card, so all its state is rebuilt from the model, which is why
		// the expand state has to live in the model.
		View view = activity.getLayoutInflater().inflate(R.layout.item_mytrip, null);

		final TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		final TextView tv_end_address = (TextView) view.findViewById(R.id.tv_end_address);
		final TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
		final TextView tv_start_address = (TextView) view.findViewById(R.id.tv_start_address);
		final TextView tv_per_oil = (TextView) view.findViewById(R.id.tv_per_oil);
		final TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		final TextView tv_trip = (TextView) view.findViewById(R.id.tv_trip);
		final TextView tv_total_hour = (TextView) view.findViewById(R.id.tv_total_hour);
		final TextView tv_total_hour_unit = (TextView) view.findViewById(R.id.tv_total_hour_unit);
		final TextView tv_total_minute = (TextView) view.findViewById(R.id.tv_total_minute);
		final TextView tv_drive_score = (TextView) view.findViewById(R.id.tv_drive_score);
		final TextView tv_up = (TextView) view.findViewById(R.id.tv_up);
		final TextView tv_down = (TextView) view.findViewById(R.id.tv_down);
		final TextView tv_turn = (TextView) view.findViewById(R.id.tv_turn);
		final TextView tv_speeding = (TextView) view.findViewById(R.id.tv_speeding);
		final TextView tv_is_traffic = (TextView) view.findViewById(R.id.tv_is_traffic);
		final TextView tv_per_speed = (TextView) view.findViewById(R.id.tv_per_speed);
		final TextView tv_idel_duration = (TextView) view.findViewById(R.id.tv_idel_duration);
		final TextView tv_stop = (TextView) view.findViewById(R.id.tv_stop);
		final TextView tv_vel_condi_score = (TextView) view.findViewById(R.id.tv_vel_condi_score);
		final TextView tv_synthetical_analyse = (TextView) view.findViewById(R.id.tv_synthetical_analyse);
		
		final View layout_bottom = view.findViewById(R.id.layout_bottom);
		final ImageButton ibtn_show = (ImageButton) view.findViewById(R.id.ibtn_show);
		final View layout_map = view.findViewById(R.id.layout_map);
		
		TextView tv_gold_count = (TextView) view.findViewById(R.id.tv_gold_count);
		ImageView iv_brake = (ImageView) view.findViewById(R.id.iv_brake); // 制动系统
		ImageView iv_gearbox = (ImageView) view.findViewById(R.id.iv_gearbox); // 变速箱系统
		ImageView iv_engine = (ImageView) view.findViewById(R.id.iv_engine); // 发动机系统
		
		final Model_my_trip model = array_data.get(position);
		tv_gold_count.setText("+"+model.gold_amount);	// 领取的金币数
		tv_is_traffic.setText(model.road_condition);
		// For each of the engine, gearbox and brake systems, "0" selects one icon and any other
		// value selects ico_engine.
		if (model.engine_system.equals("0")) {
			iv_engine.setImageResource(R.drawable.img_cals_insurance_row);
		}else {
			iv_engine.setImageResource(R.drawable.ico_engine);
		}
		if (model.gear_system.equals("0")) {
			iv_gearbox.setImageResource(R.drawable.img_cals_insurance_row);
		}else {
			iv_gearbox.setImageResource(R.drawable.ico_engine);
		}
		if (model.brake_system.equals("0")) {
			iv_brake.setImageResource(R.drawable.img_cals_insurance_row);
		}else {
			iv_brake.setImageResource(R.drawable.ico_engine);
		}
		
		// Restores the card's expanded or collapsed look from bShow so it survives rows being
		// rebuilt.
		if (model.bShow) {
			layout_bottom.setVisibility(View.VISIBLE);
			ibtn_show.setImageResource(R.drawable.btn_arrows_bg);
		} else {
			layout_bottom.setVisibility(View.GONE);
			ibtn_show.setImageResource(R.drawable.img_item_down);
		}
		
		// Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss timestamp are the HH:mm part; a shorter
		// string leaves the time at the layout's default text.
		if (model.flameout_time.length()>=16) {
			tv_end_time.setText(model.flameout_time.substring(11,16));
		}
		tv_end_address.setText(model.end_position);// 目的地址
		if (model.ignition_time.length()>=16) {
			tv_start_time.setText(model.ignition_time.substring(11,16));
		}
		tv_start_address.setText(model.begin_position);
		tv_per_oil.setText(model.per_oil_consume);	// 百公里油耗
		tv_money.setText(model.per_cost);			// 油费
		tv_trip.setText(model.run_mileage);			// 行驶里程
		tv_drive_score.setText(model.drive_score);
		tv_up.setText(model.speed_up_count);		// 急加速次数
		tv_down.setText(model.speed_down_count);	// 急减速次数
		tv_turn.setText(model.turn_count);			// 急转弯次数
		tv_speeding.setText(model.over_speed_count);// 超速次数
		tv_per_speed.setText(model.avg_speed);		// 平均时速
		tv_stop.setText(model.over_idle_count);		// 超怠速次数
		tv_vel_condi_score.setText(model.vel_condi_grade);
		tv_synthetical_analyse.setText(model.synthetical_analyse);
		
		// over_idle_duration is in seconds and is shown as whole minutes, for example 150 becomes
		// 2; an empty value shows 0.
		if (model.over_idle_duration.equals("")) {
			tv_idel_duration.setText("0");
		} else {
			int m = Integer.valueOf(model.over_idle_duration)/60;
			tv_idel_duration.setText(m+"");		// 怠速时间 以分钟做单位
		}
		// An empty run_duration hides the hour number and its unit and shows 0 minutes.
		if (model.run_duration.equals("")) {
			tv_total_hour.setVisibility(View.GONE);
			tv_total_hour_unit.setVisibility(View.GONE);
			tv_total_minute.setText("0");
		} else {
			// run_duration is in seconds and is split into hours and leftover minutes, for example
			// 3725 gives 1 hour and 62 % 60 = 2 minutes.
			int duration = Integer.valueOf(model.run_duration);
			int h = duration/60/60;
			int m = (duration/60)%60;
			
			tv_total_hour.setVisibility(View.VISIBLE);
			tv_total_hour_unit.setVisibility(View.VISIBLE);
			tv_total_hour.setText(h+"");	// 行驶时间小时
			tv_total_minute.setText(m+"");	// 分钟
		}
		
		// Flips bShow on the model and updates this card at once, then notifyDataSetChanged
		// redraws the list so every card is rebuilt from the models.
		ibtn_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (model.bShow) {
					model.bShow = false;
					layout_bottom.setVisibility(View.GONE);
					ibtn_show.setImageResource(R.drawable.img_item_down);
				} else {
					model.bShow = true;
					layout_bottom.setVisibility(View.VISIBLE);
					ibtn_show.setImageResource(R.drawable.btn_arrows_bg);
				}
				notifyDataSetChanged();
			}
		});
		
		layout_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the first 19 characters of the ignition and flameout timestamps, the
				// yyyy-MM-dd HH:mm:ss part, as the start_time and end_time extras; end_time is
				// stored as a CharSequence because subSequence returns one.
				Intent intent = new Intent(activity, Activity_track_playback.class);
				intent.putExtra("start_time", model.ignition_time.substring(0, 19));
				intent.putExtra("end_time", model.flameout_time.subSequence(0,19));
				activity.startActivity(intent);
			}
		});
		
		return view;
	}
}
