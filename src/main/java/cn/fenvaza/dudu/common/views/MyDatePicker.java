package cn.fenvaza.dudu.common.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框. A DatePickerDialog whose title stays "请选择日期" instead of following the date
 * being turned.
 */
public class MyDatePicker extends DatePickerDialog {

	public MyDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle("请选择日期");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle("请选择日期");
	}
}
