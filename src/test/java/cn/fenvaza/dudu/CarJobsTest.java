/*
 * Drives the app's car screens under Robolectric against the server that ServerRule holds, then
 * checks both the server's stored car records and what UserInfo and the screens show. Most tests
 * make an account and log in through the login screen. They then walk the add-car wizard, the car
 * list, box binding or detail editing. Rule tests skip the UI: they send the app's protocol
 * objects through srv.send and compare the delegate callback name and argument that come back.
 * Helpers find list rows by the exact text of a TextView inside them. A finished child screen's
 * result reaches its parent only through result, so that call must come after the child finishes
 * and before the parent is checked.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvaza.dudu.common.activity.Activity_binding_car;
import cn.fenvaza.dudu.common.activity.Activity_imageview;
import cn.fenvaza.dudu.common.activity.Activity_list;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_modify_name;
import cn.fenvaza.dudu.common.activity.Activity_unbind_car;
import cn.fenvaza.dudu.common.activity.CaptureActivity;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car_displacement;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car_edit;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car_transmission;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car_year;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfo;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfoDetails;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_edit_carDetails;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_bindCar;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteMyCar;
import cn.fenvaza.dudu.common.protocol.Protocol_unbindCar;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.common.views.sortlistview.SortModel;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** Add a car, manage the car list, bind the OBD box, edit a car's details. */
@RunWith(AppTestRunner.class)
public class CarJobsTest {
	/**
	 * Gives each test its own server and store, reached through srv.server.store and used by
	 * srv.send, newAccount and delegate.
	 */
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * The Robolectric application context, used for shared preferences, strings, intents and the
	 * resource database.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void addCarWithTheWizard() throws Exception {
		srv.newAccount("13800000081", "pass81");
		// as the activation screen leaves it on a phone where the account was made (Activity_vertify)
		context.getSharedPreferences(Activity_add_car.ADD_CAR_SAVEXML, Context.MODE_PRIVATE).edit().putString("add_car_save_from", "vertify").commit();
		// The stored "vertify" origin is in place before login, so the wizard that is opened later
		// sees it.
		ActivityController<MainActivity> main = login("13800000081", "pass81");
		// rl_content_bind is expected to be visible because the new account has no car yet.
		App.waitFor(() -> main.get().findViewById(R.id.rl_content_bind).getVisibility() == View.VISIBLE);
		openMenu(main.get());
		App.tap(main.get(), R.id.layout_add_car);
		Activity_add_car brands = App.next(main.get(), Activity_add_car.class);
		pick(brands, R.id.add_car_list, "大众");
		// Picking a brand opens a popup window of series rather than a new activity, so the popup
		// is read from the shadow application.
		PopupWindow series = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> list = (AdapterView<?>) series.getContentView().findViewById(R.id.add_car_serises);
		// getView builds the series row with the list as its parent, and clicking it is expected
		// to start the year screen.
		list.getAdapter().getView(indexOf(list.getAdapter(), "朗逸"), null, list).performClick();
		Activity_add_car_year year = App.next(brands, Activity_add_car_year.class);
		pick(year, R.id.add_car_year_list, "2013款 1.6L 手动舒适版");
		Activity_add_car_displacement pl = App.next(year, Activity_add_car_displacement.class);
		pick(pl, R.id.add_car_year_list, "1.6L");
		Activity_add_car_transmission gear = App.next(pl, Activity_add_car_transmission.class);
		// The transmission row is matched by the resource text, so the test holds whatever that
		// string is.
		pick(gear, R.id.add_car_year_list, context.getString(R.string.car_detail_tip_202));
		Activity_add_car_edit edit = App.next(gear, Activity_add_car_edit.class);
		assertEquals("朗逸", App.text(edit.getWindow().getDecorView(), R.id.tv_model));
		App.tap(edit, R.id.bt_plate_provice);
		key("苏");
		App.tap(edit, R.id.bt_plate_city);
		key("B");
		App.type(edit, R.id.tv_plate_number, "12345");
		App.tap(edit, R.id.iv_VIN);
		Activity_imageview help = App.next(edit, Activity_imageview.class);
		App.tap(help, R.id.zoom_image);
		// Tapping the zoomed VIN help image is expected to finish that help screen.
		assertTrue(help.isFinishing());
		App.tap(edit, R.id.ll_VIN);
		modify(edit, "LSVAB41Z5D2123456");
		App.tap(edit, R.id.ll_initial_mileage);
		modify(edit, "1200");
		App.tap(edit, R.id.ll_fuel_type);
		Activity_list fuel = App.next(edit, Activity_list.class);
		pick(fuel, R.id.lv_main, context.getString(R.string.car_detail_tip_213));
		// Forwards the fuel choice to the edit screen; without it the edit screen never learns the
		// fuel type.
		result(edit, fuel);
		App.tap(edit, R.id.ll_purchase_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2014, 2, 8) is 8 March 2014 and is stored as
		// buy_date "2014-03-08".
		date.updateDate(2014, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.tap(edit, R.id.tv_add);
		App.waitFor(edit::isFinishing);
		// Saving ends the wizard by finishing the edit screen without starting another screen.
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
		JSONObject car = srv.server.store.find("cars", "vel_carno", "苏B12345");
		// discharge 1600 comes from the "1.6L" pick, and brand_logo is filled in for the chosen
		// brand although the test never sets it.
		assertEquals("大众|朗逸|2013款 1.6L 手动舒适版|1600|2|3|LSVAB41Z5D2123456|1200|2014-03-08|dazhong.png",
				String.join("|", car.optString("vel_brand"), car.optString("vel_model"), car.optString("vel_type"), car.optString("discharge"),
						car.optString("transmission"), car.optString("fuel_type"), car.optString("vin_code"), car.optString("first_mileage"),
						car.optString("buy_date"), car.optString("brand_logo")));
		// After the main screen is paused and resumed, it is expected to show brand and plate
		// separated by two spaces.
		main.pause().resume();
		App.waitFor(() -> App.text(main.get().getWindow().getDecorView(), R.id.tv_bind_car).equals("大众  苏B12345"));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.rl_content).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.layout_bind_car_info).getVisibility());
	}

	@Test
	public void manageMyCars() throws Exception {
		srv.newAccount("13800000091", "pass91");
		// Cars a and b get boxes and c gets none, so deleting a is refused while deleting c is
		// allowed.
		String a = car("大众", "苏A00001", "002010000091"), b = car("丰田", "苏A00002", "002010000092"), c = car("本田", "苏A00003", null);
		ActivityController<MainActivity> main = login("13800000091", "pass91");
		Activity_carInfo list = carList(main.get(), 3);
		row(list, "苏A00002").findViewById(R.id.ll_default).performClick();
		// Making b the default sets is_default "1" on the server, and the next checks expect the
		// main screen, UserInfo and car a ("0") to follow it, leaving one default.
		App.waitFor(() -> srv.server.store.car(b).optString("is_default").equals("1"));
		App.waitFor(() -> App.text(main.get().getWindow().getDecorView(), R.id.tv_plate).equals("苏A00002>>"));
		assertEquals(b, UserInfo.getInstance().active_car_id);
		assertEquals("0", srv.server.store.car(a).optString("is_default"));

		// A car with a bound box is refused with a toast and no confirmation dialog.
		row(list, "苏A00001").findViewById(R.id.bt_delete).performClick();
		assertEquals(context.getString(R.string.car_info_tip_4), ShadowToast.getTextOfLatestToast());
		// A car without a box asks for confirmation first; the row count drops only after the
		// positive button is clicked.
		row(list, "苏A00003").findViewById(R.id.bt_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> rows(list).getChildCount() == 2);
		assertEquals(null, srv.server.store.car(c));

		// The bind area of a car that already has a box opens the unbind screen, which shows that
		// box number.
		row(list, "苏A00001").findViewById(R.id.ll_Bind).performClick();
		Activity_unbind_car unbind = App.next(list, Activity_unbind_car.class);
		assertEquals("002010000091", App.text(unbind.getWindow().getDecorView(), R.id.tv_obd));
		App.tap(unbind, R.id.btn_unbinding);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(unbind::isFinishing);
		// The unbind result goes back to the list, which keeps both rows.
		result(list, unbind);
		App.waitFor(() -> rows(list).getChildCount() == 2);
		// After unbinding, dev_no is empty on the server and no car in UserInfo.array_cars has a's
		// id any more.
		assertEquals("", srv.server.store.car(a).optString("dev_no"));
		for (Model_car m : UserInfo.getInstance().array_cars) assertTrue(!m.id.equals(a));
	}

	@Test
	public void bindBoxToMyCar() throws Exception {
		srv.newAccount("13800000101", "pass101");
		String id = car("大众", "苏A00011", null);
		ActivityController<MainActivity> main = login("13800000101", "pass101");
		// layout_bind_car_info shows because the account already has a car.
		App.waitFor(() -> main.get().findViewById(R.id.layout_bind_car_info).getVisibility() == View.VISIBLE);
		openMenu(main.get());
		App.tap(main.get(), R.id.layout_bind_car_info);
		Activity_binding_car bind = App.next(main.get(), Activity_binding_car.class);
		App.tap(bind, R.id.layout_scan);
		CaptureActivity scan = App.next(bind, CaptureActivity.class);
		// Cancelling the scan must leave the box field empty.
		App.tap(scan, R.id.btn_cancel_scan);
		result(bind, scan);
		assertEquals("", App.text(bind.getWindow().getDecorView(), R.id.et_obd));
		// 11 digits are refused at once: the toast is asserted right after the tap, with no wait.
		App.type(bind, R.id.et_obd, "00201000011");
		App.tap(bind, R.id.btn_binding);
		assertEquals(context.getString(R.string.activity_binding_car_tip), ShadowToast.getTextOfLatestToast());
		// 12 characters with a letter get past that first check, and the expected error toast is
		// waited for.
		App.type(bind, R.id.et_obd, "00201000011X");
		App.tap(bind, R.id.btn_binding);
		App.waitFor(() -> "设备号错误，应为12位数字".equals(ShadowToast.getTextOfLatestToast()));
		App.type(bind, R.id.et_obd, "002010000111");
		App.tap(bind, R.id.btn_binding);
		// A valid 12-digit number binds the box and finishes the screen, and the car becomes the
		// active car in UserInfo.
		App.waitFor(bind::isFinishing);
		assertEquals("002010000111", srv.server.store.car(id).optString("dev_no"));
		assertEquals(id, UserInfo.getInstance().active_car_id);
		assertEquals("苏A00011", UserInfo.getInstance().active_car_card);
	}

	@Test
	public void bindBoxToANewCar() throws Exception {
		srv.newAccount("13800000102", "pass102");
		ActivityController<MainActivity> main = login("13800000102", "pass102");
		App.waitFor(() -> main.get().findViewById(R.id.rl_content_bind).getVisibility() == View.VISIBLE);
		openMenu(main.get());
		// With no car, the bind entry is layout_bind_car, and binding a box is expected to create
		// a car for it.
		App.tap(main.get(), R.id.layout_bind_car);
		Activity_binding_car bind = App.next(main.get(), Activity_binding_car.class);
		App.type(bind, R.id.et_obd, "002010000112");
		App.tap(bind, R.id.btn_binding);
		App.waitFor(bind::isFinishing);
		// The new car is found by its box number, because the test never chose a plate.
		String id = srv.server.store.carByDev("002010000112").optString("id");
		assertEquals(1, UserInfo.getInstance().array_cars.size());
		assertEquals(id, UserInfo.getInstance().array_cars.get(0).id);
		assertEquals(id, UserInfo.getInstance().active_car_id);
	}

	@Test
	public void editCarDetails() throws Exception {
		srv.newAccount("13800000111", "pass111");
		String id = car("大众", "苏A00021", "002010000121");
		ActivityController<MainActivity> main = login("13800000111", "pass111");
		Activity_carInfo list = carList(main.get(), 1);
		row(list, "苏A00021").findViewById(R.id.bt_edit).performClick();
		Activity_carInfoDetails details = App.next(list, Activity_carInfoDetails.class);
		App.tap(details, R.id.title_right_button_second);
		Activity_edit_carDetails edit = App.next(details, Activity_edit_carDetails.class);
		// Brand, model and style are each picked on Activity_list, and the style pick also sets
		// the engine size, gearbox and fuel fields that the test never types.
		choose(edit, R.id.ll_brand, "丰田");
		choose(edit, R.id.ll_model, "卡罗拉");
		choose(edit, R.id.ll_style, "2014款 1.6L CVT GL-i");
		App.tap(edit, R.id.ll_plate_number);
		input("苏B54321");
		App.tap(edit, R.id.ll_VIN);
		modify(edit, "LFMAP22C0E0123456");
		App.tap(edit, R.id.ll_initial_mileage);
		modify(edit, "3000");
		// The same title button that opened the editor on the details screen now saves the edits.
		App.tap(edit, R.id.title_right_button_second);
		App.waitFor(edit::isFinishing);
		result(details, edit);
		App.tap(details, R.id.title_left_button);
		result(list, details);
		JSONObject car = srv.server.store.car(id);
		// 1598, 4 and 3 come from the chosen style, and dev_no stays "002010000121", so editing
		// keeps the bound box.
		assertEquals("丰田|卡罗拉|2014款 1.6L CVT GL-i|1598|4|3|苏B54321|LFMAP22C0E0123456|3000|002010000121",
				String.join("|", car.optString("vel_brand"), car.optString("vel_model"), car.optString("vel_type"), car.optString("discharge"),
						car.optString("transmission"), car.optString("fuel_type"), car.optString("vel_carno"), car.optString("vin_code"),
						car.optString("first_mileage"), car.optString("dev_no")));
		// Reopens the list from the main screen to check what is read back after the save.
		Activity_carInfo again = carList(main.get(), 1);
		row(again, "苏B54321").findViewById(R.id.bt_edit).performClick();
		View shown = App.next(again, Activity_carInfoDetails.class).getWindow().getDecorView();
		// The details screen shows discharge 1598 as "1.6L" and shows the gearbox and fuel codes
		// as text.
		assertEquals("丰田 卡罗拉 2014款 1.6L CVT GL-i 1.6L 无极变速（CVT） 93#（京92#） LFMAP22C0E0123456",
				String.join(" ", App.text(shown, R.id.tv_vel_brand), App.text(shown, R.id.tv_vel_model), App.text(shown, R.id.tv_vel_type),
						App.text(shown, R.id.tv_emissions), App.text(shown, R.id.tv_transmission_type), App.text(shown, R.id.tv_fuel_type),
						App.text(shown, R.id.tv_vin)));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void plateIsProvinceLetterAndFiveCharacters() throws Exception {
		srv.newAccount("13800000121", "pass121");
		// Prefilling the wizard's saved choices lets the last wizard screen start on its own.
		context.getSharedPreferences(Activity_add_car.ADD_CAR_SAVEXML, Context.MODE_PRIVATE).edit().putString("add_car_save_brand", "大众")
				.putString("add_car_save_series", "朗逸").putString("add_car_save_year", "2013款 1.6L 手动舒适版")
				.putString("add_car_save_displacement", "1.6L").putString("add_car_save_transmission", "2").commit();
		Activity_add_car_edit add = App.start(Activity_add_car_edit.class);
		// Toasts are checked in order: an empty plate, 4 characters and 6 characters are refused.
		// "12345" passes the plate check, so the next toast asks for a fuel type and nothing is
		// saved.
		for (String[] c : new String[][] { { "", "请输入车牌号" }, { "1234", "请输入正确车牌号" }, { "123456", "请输入正确车牌号" }, { "12345", "请选择燃油型号" } }) {
			App.type(add, R.id.tv_plate_number, c[0]);
			App.tap(add, R.id.tv_add);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, srv.server.store.list("cars").length());

		ModelCarInfo m = new ModelCarInfo();
		m.plate_number = "苏A00051";
		// The "edit" origin and a ModelCarInfo extra start the editor without the list or details
		// screens.
		Activity_edit_carDetails edit = Robolectric.buildActivity(Activity_edit_carDetails.class,
				new Intent(context, Activity_edit_carDetails.class).putExtra("from", "edit").putExtra("ser_key_ModelCarInfo", m)).setup().get();
		// The three cases are a first character that is not a province, a digit where a letter
		// belongs, and a non-Chinese first character.
		for (String plate : new String[] { "AB12345", "苏123456", "가B54321" }) {
			// Resetting the toasts means each assertion can only see the toast from its own input.
			ShadowToast.reset();
			App.tap(edit, R.id.ll_plate_number);
			input(plate);
			assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		}
		// Refused plates leave the shown plate unchanged.
		assertEquals("苏A00051", App.text(edit.getWindow().getDecorView(), R.id.tv_plate_number));
		App.tap(edit, R.id.ll_plate_number);
		input("苏B54321");
		assertEquals("苏B54321", App.text(edit.getWindow().getDecorView(), R.id.tv_plate_number));
	}

	@Test
	public void deleteIsRefusedWhileABoxIsBound() throws Exception {
		srv.newAccount("13800000131", "pass131");
		String id = car("大众", "苏A00031", "002010000131");
		// Sent through the protocol directly, with no login screen, so the refusal comes from the
		// server with its message as the callback argument.
		assertEquals("deleteMyCarFailed 请先解绑设备", delete(id));
		assertTrue(srv.server.store.car(id) != null);
		Protocol_unbindCar unbind = new Protocol_unbindCar().setDelete(srv.delegate(Protocol_unbindCar.Protocol_unbindCarDelegate.class));
		unbind.setData(context, id, "002010000131");
		// srv.send returns the delegate callback's name first, then its arguments.
		assertEquals("unbindCarSuccess", srv.send(unbind)[0]);
		assertEquals("deleteMyCarSuccess " + id, delete(id));
		assertEquals(null, srv.server.store.car(id));
	}

	@Test
	public void aBoxIsBoundToOneCarOnly() throws Exception {
		srv.newAccount("13800000141", "pass141");
		// This car belongs to the first account, and the second newAccount switches the account
		// that car uses next.
		car("丰田", "苏A00041", "002010000141");
		srv.newAccount("13800000142", "pass142");
		String mine = car("大众", "苏A00042", "002010000142"), other = car("本田", "苏A00043", null);
		// A box on another account's car is refused.
		assertEquals("bindCarFailed 该设备已被其他车辆绑定", bind(other, "002010000141"));
		// A box already on another car of the same account is refused too.
		assertEquals("bindCarFailed 该设备已被其他车辆绑定", bind(other, "002010000142"));
		Protocol_bindcar_new byBox = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		byBox.setData(context, "002010000141");
		// Binding by box number alone also fails while that box is bound elsewhere.
		assertEquals("bindNewCarFailed", srv.send(byBox)[0]);
		assertEquals("", srv.server.store.car(other).optString("dev_no"));
		assertEquals("002010000142", srv.server.store.car(mine).optString("dev_no"));
		// The test expects the stored dev_no to differ in its first three digits from the number
		// sent.
		assertEquals("bindCarSuccess", bind(other, "303010000143"));
		assertEquals("002010000143", srv.server.store.car(other).optString("dev_no"));
	}

	@Test
	public void dictionaryGivesBrandsSeriesModelsAndDisplacements() throws Exception {
		Activity_add_car brands = App.start(Activity_add_car.class);
		AdapterView<?> list = (AdapterView<?>) brands.findViewById(R.id.add_car_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SortModel m = (SortModel) list.getAdapter().getItem(i);
			// Each entry is its sort letter then its name, so brands appear grouped by letter,
			// with 吉利 and Jeep both under J.
			b.append(m.getSortLetters()).append(m.getName()).append(' ');
		}
		assertEquals("A奥迪 B宝马 B本田 B别克 D大众 F丰田 J吉利 JJeep X现代 ", b.toString());
		pick(brands, R.id.add_car_list, "大众");
		AdapterView<?> series = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_car_serises);
		assertEquals("[朗逸, 速腾, 帕萨特]", String.valueOf(items(series)));
		// The year and engine-size screens read brand, series and year from these saved
		// preferences, so no intent is needed.
		context.getSharedPreferences(Activity_add_car.ADD_CAR_SAVEXML, Context.MODE_PRIVATE).edit().putString("add_car_save_brand", "大众")
				.putString("add_car_save_series", "速腾").putString("add_car_save_year", "2014款 1.4TSI 手动豪华型").commit();
		assertEquals("[2014款 1.6L 自动时尚型, 2014款 1.4TSI 手动豪华型]",
				String.valueOf(items((AdapterView<?>) App.start(Activity_add_car_year.class).findViewById(R.id.add_car_year_list))));
		assertEquals("[1.4L]", String.valueOf(items((AdapterView<?>) App.start(Activity_add_car_displacement.class).findViewById(R.id.add_car_year_list))));
		for (String[] c : new String[][] { { "大众", "朗逸", "2013款 1.4TSI DSG豪华版", "1390 3 5" }, { "宝马", "3系", "2014款 320Li 时尚型", "1997 4 3" },
				{ "现代", "伊兰特", "2011款 1.6L 手动真皮版", "1591 2 2" } }) {
			// from = 3 makes Activity_list list models of the given brand and series, and the pick
			// sets emissions and two indices in its result.
			Activity_list models = Robolectric.buildActivity(Activity_list.class, new Intent(context, Activity_list.class).putExtra("from", 3)
					.putExtra("brand", c[0]).putExtra("type", c[1])).setup().get();
			pick(models, R.id.lv_main, c[2]);
			Intent r = shadowOf(models).getResultIntent();
			// getIntExtra gives 0 for a missing extra, so an unset value shows as 0 here.
			assertEquals(c[3], r.getIntExtra("emissions", 0) + " " + r.getIntExtra("fuel_type_index", 0) + " " + r.getIntExtra("transmission_type_index", 0));
		}
		// The resource database is opened through DatabaseContext under the app's database name,
		// so the tables the app reads are the ones checked.
		SQLiteDatabase db = new DatabaseContext(context).openOrCreateDatabase(AppConstants.DB_RES_NAME, 0, null);
		Cursor f = db.rawQuery("SELECT ofd_name, ofd_definition_cn FROM obd_fault_dict WHERE ofd_name = ?", new String[] { "P0301" });
		// SELECT * is used, so the phone column is found by name with getColumnIndex.
		Cursor r = db.rawQuery("SELECT * FROM rescues_dict WHERE rd_unit_name LIKE ?", new String[] { "%大众%" });
		assertTrue(f.moveToFirst() && r.moveToFirst());
		assertEquals("检测到1缸失火 400-800-1005/400-800-1015", f.getString(1) + " " + r.getString(r.getColumnIndex("rd_unit_tel")));
		f.close();
		r.close();
		db.close();
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in on the login screen and starts the main screen it opens. */
	ActivityController<MainActivity> login(String phone, String password) throws Exception {
		// Starts a fresh login screen each time, so no earlier screen affects the login.
		Activity_login login = App.start(Activity_login.class);
		App.type(login, R.id.et_uesrname, phone);
		App.type(login, R.id.et_password, password);
		App.tap(login, R.id.btn_login);
		// A one-slot array lets the lambda store the intent that started the main screen, since
		// captured locals must be effectively final.
		Intent[] started = new Intent[1];
		App.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		// setup() runs the main screen through create, start and resume with the login's own
		// intent.
		return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
	}

	/** A car of the account now logged in, made through the app's protocols (and bound to box when given). */
	String car(String brand, String plate, String box) throws Exception {
		ModelCarInfo m = new ModelCarInfo();
		m.vehicle_brand = brand;
		// The model is fixed; only brand and plate vary, and the plate is how the new car's id is
		// found.
		m.vel_model = "朗逸";
		m.plate_number = plate;
		Protocol_addCarDetail add = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		add.setData(m);
		assertEquals("addCarDetailSuccess", srv.send(add)[0]);
		// The id is read from the store by plate, so plates must be unique within a test.
		String id = srv.server.store.find("cars", "vel_carno", plate).optString("id");
		if (box != null) {
			Protocol_bindCar bind = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
			bind.setData(context, id, box);
			assertEquals("bindCarSuccess", srv.send(bind)[0]);
		}
		return id;
	}

	/** The delegate's answer to deleteMyCar: callback name and its argument. */
	String delete(String carId) throws Exception {
		// Sends the delete for a car id and joins the callback name and argument, for example
		// "deleteMyCarFailed 请先解绑设备".
		Protocol_deleteMyCar p = new Protocol_deleteMyCar().setDelete(srv.delegate(Protocol_deleteMyCar.Protocol_deleteMyCarDelegate.class));
		p.setData(carId);
		Object[] a = srv.send(p);
		return a[0] + " " + a[1];
	}

	String bind(String carId, String box) throws Exception {
		Protocol_bindCar p = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
		p.setData(context, carId, box);
		Object[] a = srv.send(p);
		// A success callback has no argument, so the callback name alone is returned, as in
		// "bindCarSuccess".
		return a.length > 1 ? a[0] + " " + a[1] : (String) a[0];
	}

	/**
	 * Returns the adapter's items in order, so list contents can be compared as one string such as
	 * "[1.4L]".
	 */
	static List<Object> items(AdapterView<?> list) {
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(list.getAdapter().getItem(i));
		return r;
	}

	/** Opens the car list from the side menu and waits for its rows. */
	static Activity_carInfo carList(MainActivity main, int rows) throws Exception {
		// Both views must be visible, meaning the account's cars have loaded, before the menu
		// entry is tapped.
		App.waitFor(() -> main.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.layout_car_info).getVisibility() == View.VISIBLE);
		openMenu(main);
		App.tap(main, R.id.layout_car_info);
		Activity_carInfo list = App.next(main, Activity_carInfo.class);
		// Waits for exactly the expected number of rows.
		App.waitFor(() -> rows(list).getChildCount() == rows);
		return list;
	}

	static ViewGroup rows(Activity_carInfo list) {
		// Each child of layout_main is one car row.
		return (ViewGroup) list.findViewById(R.id.layout_main);
	}

	static View row(Activity_carInfo list, String plate) {
		ViewGroup l = rows(list);
		// Matches the whole tv_plate text and returns the first such row; the AssertionError fails
		// the test if no row matches.
		for (int i = 0; i < l.getChildCount(); i++) if (App.text(l.getChildAt(i), R.id.tv_plate).equals(plate)) return l.getChildAt(i);
		throw new AssertionError("no car " + plate);
	}

	/** Taps a field that opens the picker list, picks the row and hands the choice back. */
	static void choose(Activity parent, int field, String text) throws Exception {
		App.tap(parent, field);
		// The picker is the Activity_list that the tapped field started.
		Activity_list picker = App.next(parent, Activity_list.class);
		pick(picker, R.id.lv_main, text);
		result(parent, picker);
	}

	/** Types into the input dialog the screen shows and confirms. */
	static void input(String text) {
		// Uses the dialog shown most recently, so the tap that opens it must come right before
		// this call.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_input)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
	}

	static void openMenu(MainActivity main) {
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		// Toggles only when the menu is closed, because toggling an open menu would close it.
		if (!menu.getIsOpen()) menu.toggle();
	}

	/** Taps the row showing text in the list (rows are made by the list's adapter as Android would). */
	static void pick(Activity a, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		int i = indexOf(list.getAdapter(), text);
		// A fresh row is built with the list as its parent, as Android would build it.
		View row = list.getAdapter().getView(i, null, list);
		// performClick returns false when the row has no click listener; the list's item click is
		// then fired instead.
		if (!row.performClick()) list.performItemClick(row, i, i);
	}

	static int indexOf(Adapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null parent is enough here because the row is only read for its text.
			View row = adapter.getView(i, null, null);
			// Each TextView's text is wrapped in newlines, so only a whole text matches. With the
			// texts "D" and "大众" the string is "\nD\n\n大众\n": "大众" matches, but "大" does not.
			if (texts(row).contains("\n" + text + "\n")) return i;
		}
		throw new AssertionError("no row " + text);
	}

	static String texts(View v) {
		// Any TextView subclass, such as a Button, counts, and its children are not searched.
		if (v instanceof TextView) return "\n" + ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		// Views that are neither TextView nor ViewGroup add nothing, and children are searched
		// depth-first.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Taps a key of the plate keyboard popup. */
	static void key(String k) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> grid = (AdapterView<?>) pop.getContentView().findViewById(R.id.key_grid);
		int i = indexOf(grid.getAdapter(), k);
		// Key cells are clicked through the grid's item click, and the popup is then closed so the
		// next key opens a new one.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		pop.getContentView().findViewById(R.id.ll_dismiss).performClick();
	}

	/** Types into the text editor the screen opened, confirms, and hands its result back. */
	static void modify(Activity parent, String text) throws Exception {
		// The editor is the Activity_modify_name started by the tap just before this call.
		Activity_modify_name m = App.next(parent, Activity_modify_name.class);
		App.type(m, R.id.et_name, text);
		App.tap(m, R.id.tv_ok);
		result(parent, m);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void result(Activity parent, Activity child) {
		// Fails if the child has not finished, so a result is never forwarded early.
		assertTrue(child.isFinishing());
		// receiveResult delivers the child's result code and data to the parent's
		// onActivityResult, matching the request by the child's own intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
