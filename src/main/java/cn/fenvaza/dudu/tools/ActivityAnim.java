/*
 * Sets paired enter and exit animations for the next activity transition, so call these right
 * after startActivity or finish.
 */
package cn.fenvaza.dudu.tools;

import android.app.Activity;

import cn.fenvaza.ldd.R;

public class ActivityAnim {

	// 后者Activity进
	public static <T extends Activity> void animTO(T content) {
		content.overridePendingTransition(R.anim.other_move_in_left,
				R.anim.self_move_out_left);
	}

	// 创建从右进入的动画
	public static <T extends Activity> void animOUT(T content) {
		content.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

}
