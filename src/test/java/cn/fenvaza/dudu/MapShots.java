package cn.fenvaza.dudu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenvaza.dudu.common.activity.Activity_getMyTrip;
import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.electron.Activity_car_range_info;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_change_car;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail_new;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapShots extends MapJobsTest {
	static void shot(Activity a, String name) throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(10);
		}
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/shot_" + name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		MainActivity main = mainWithCar("13800000051", "002010000051", TRIPS);
		App.tap(main, R.id.ib_tab_4);
		shot(main, "location");
		App.tap(main, R.id.layout_record);
		Activity_track_playback play = App.next(main, Activity_track_playback.class);
		App.waitFor(() -> "1".equals(App.text(play.getWindow().getDecorView(), R.id.tv_down_count)));
		shot(play, "playback");
		App.tap(play, R.id.title_right_button_first);
		Activity_getMyTrip trips = App.next(play, Activity_getMyTrip.class);
		App.waitFor(() -> page(trips).getCount() == 1);
		page(trips).getChildAt(0).findViewById(R.id.ibtn_show).performClick();
		shot(trips, "trips");
		App.tap(main, R.id.bt_electron);
		Activity_electron_rail_new rail = App.next(main, Activity_electron_rail_new.class);
		App.tap(rail, R.id.iv_edit);
		shot(rail, "rail_menu");
		menu(R.id.ll_add_range);
		dragCircle(rail, 50);
		shot(rail, "rail_add");
		App.tap(rail, R.id.tv_save);
		Activity_car_range_info info = App.next(rail, Activity_car_range_info.class);
		shot(info, "range_info");
		App.tap(info, R.id.layout_car);
		Activity_electron_change_car cars = App.next(info, Activity_electron_change_car.class);
		shot(cars, "change_car");
		Activity_electron_rail old = App.start(Activity_electron_rail.class);
		shot(old, "old_rail");
	}
}
