/*
 * Android screen for viewing and editing the signed-in user's profile, including avatar, gender,
 * birthday, city and contact fields, and also for logging out. onCreate binds the views and then
 * asks the server for the profile through Protocol_getUserInfo; the delegate callbacks store any
 * error text and post a message to the handler, which updates the views on the main thread. The
 * shared UserInfo singleton fills the form in refreshView, and updateUserInfo reads it back for
 * the save request. Avatar changes go from gallery or camera (with a crop step) into a Base64 JPEG
 * upload, and the avatar is downloaded again once the upload succeeds.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.protocol.Protocol_getUserInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_updateHeadImg;
import cn.fenvaza.dudu.common.protocol.Protocol_updateUserInfo;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.select_city.City_select_Activity;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.ImageDownLoadTask;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.base64.BASE64Encoder;
import cn.fenvaza.ldd.R;

import com.baidu.android.pushservice.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Activity_edit_account extends BaseActivity implements View.OnClickListener,
		Protocol_updateUserInfo.Protocol_updateUserInfoDelegate, Protocol_updateHeadImg.Protocol_updateHeadImgDelegate,
		Protocol_getUserInfo.Protocol_getUserInfoDelegate {
	ImageView iv_back, iv_photo;
	TextView tv_save;
	TextView et_nichname, tv_user_sex, tv_rest_city, tv_birthday;
	EditText et_self_sign, et_email, et_qq, et_twitter_no,
			et_user_mobile, et_conn_person, et_conn_tel;

	Dialog alertDialog, genderAlertDialog;
	Bitmap m_bitmap;

	/**
	 * Request codes for startActivityForResult. A camera shot gets cropped and comes back under
	 * PHOTO_PICKED_WITH_DATA, so one branch in onActivityResult handles both image sources.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	/**
	 * Folder on external storage where doTakePhoto asks the camera to write its full-size picture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Set by doTakePhoto before the camera starts and read when CAMERA_WITH_DATA returns, so it
	 * must survive until that result arrives.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Maximum length of the self-signature. The TextWatcher enforces it, and refreshView trims
	 * loaded text to the same 30.
	 */
	private int mNum = 30;

	/**
	 * Edge length in pixels, passed as outputX and outputY, for the square image requested from
	 * the picker and cropper.
	 */
	static int m_width = 150;

	private final static int msg_updateUserInfo_success = 1;
	private final static int msg_updateUserInfo_fail = 2;
	private final static int msg_updateHeadImg_success = 3;
	private final static int msg_updateHeadImg_fail = 4;
	private final static int msg_getUserInfo_success = 5;
	private final static int msg_getUserInfo_fail = 6;

	/**
	 * Error texts saved by the failure callbacks just before they post to the handler, so the
	 * handler can show them.
	 */
	String str_updateUserInfo = "", str_updateHeadImg = "",
			str_getUserInfo = "";

	View view_logout, layout_gender, layout_name, layout_birthday,
			layout_modify_password, layout_area;
	/**
	 * Created on the main thread, so callbacks that may come from network threads are moved here
	 * before they touch views. Update failures of either kind close the screen after the toast and
	 * the login-state check. A failed profile load only shows the error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_updateUserInfo_success:
				showToast(R.string.edit_account_tip_1);
				finish();
				break;
			case msg_updateUserInfo_fail:
				showToast(str_updateUserInfo);
				Network.IsLoginOut(str_updateUserInfo,
						Activity_edit_account.this);
				finish();
				break;
			case msg_updateHeadImg_success:
				showToast(R.string.edit_account_tip_2);

				// A successful upload re-fetches the avatar from UserInfo's avatar_url, the value
				// the handler reads at that point.
				ImageDownLoadTask imageDownLoadTask = new ImageDownLoadTask(
						UserInfo.getInstance().avatar_url,
						Activity_edit_account.this, true);
				imageDownLoadTask.execute(iv_photo);

				break;
			case msg_updateHeadImg_fail:
				showToast(str_updateHeadImg);
				Network.IsLoginOut(str_updateHeadImg,
						Activity_edit_account.this);
				finish();
				break;
			case msg_getUserInfo_success:
				refreshView();
				break;
			case msg_getUserInfo_fail:
				showToast(str_getUserInfo);
				Network.IsLoginOut(str_getUserInfo, Activity_edit_account.this);
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		findView();
		setListener();
		// The form stays empty until getUserInfoSuccess triggers refreshView. Without a network,
		// only a toast appears and the fields are never filled.
		getUserInfoByNet();

	}

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_nichname = (TextView) findViewById(R.id.et_nichname);
		et_self_sign = (EditText) findViewById(R.id.et_self_sign);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_twitter_no = (EditText) findViewById(R.id.et_twitter_no);
		et_user_mobile = (EditText) findViewById(R.id.et_user_mobile);
		et_conn_person = (EditText) findViewById(R.id.et_conn_person);
		et_conn_tel = (EditText) findViewById(R.id.et_conn_tel);

		tv_rest_city = (TextView) findViewById(R.id.tv_rest_city);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);

		view_logout = findViewById(R.id.view_logout);
		layout_gender = findViewById(R.id.layout_gender);
		layout_name = findViewById(R.id.layout_name);
		
		layout_birthday = findViewById(R.id.layout_birthday);
		layout_modify_password = findViewById(R.id.layout_modify_password);
		layout_area = findViewById(R.id.layout_area);
		
		et_self_sign.addTextChangedListener(new TextWatcher() {

			// mTemp holds the text after the latest change, so afterTextChanged can test its
			// length.
			private CharSequence mTemp;
			private int mSelectionStart, mSelectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mTemp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = mNum - s.length();
				mSelectionStart = et_self_sign.getSelectionStart();
				mSelectionEnd = et_self_sign.getSelectionEnd();

				// When the text is longer than mNum, the character just before the cursor is
				// removed. For example, typing a 31st character with the cursor at 31 deletes the
				// range 30..31. The text is then set again and the cursor is put back.
				if (mTemp.length() > mNum) {
					s.delete(mSelectionStart - 1, mSelectionEnd);
					int tempSelection = mSelectionEnd;
					et_self_sign.setText(s);
					et_self_sign.setSelection(tempSelection);
					et_self_sign.setSelection(tempSelection);
				}
			}

		});

	}

	void setListener() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		view_logout.setOnClickListener(this);
		layout_gender.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_birthday.setOnClickListener(this);
		layout_modify_password.setOnClickListener(this);
		layout_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			// Visitor accounts cannot save or change the avatar. They get a prompt to register,
			// and the switch returns early.
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(R.string.tip_visiter_register));
				return;
			}

			updateUserInfo();
			break;
		case R.id.iv_photo:
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(R.string.tip_visiter_register));
				return;
			}
			showAlertDialog();
			break;
		case R.id.layout_gender:
			showGenderAlertDialog();
			break;
		case R.id.layout_birthday:
			// Uses the managed-dialog API: onCreateDialog builds dialog 1 once, and
			// onPrepareDialog loads the current date into it each time it is shown.
			showDialog(1);
			break;
		case R.id.layout_name:
			et_nichname.requestFocus();
			break;
		case R.id.layout_area:
			Intent intent = new Intent(this, City_select_Activity.class);
			// Request code 11 is matched in onActivityResult, which reads the chosen "city_name"
			// into the city label.
			startActivityForResult(intent, 11);
			break;
		case R.id.layout_modify_password:
			// Visitors tap this row with no effect.
			if (UserInfo.getInstance().bVisiter) {
				return;
			}
			Intent intent1 = new Intent(this, Activity_reset_password.class);
			intent1.putExtra("from", "edit");
			intent1.putExtra("user_id", UserInfo.getInstance().user_id);
			startActivity(intent1);
			break;
		case R.id.view_logout:
			// Clears the stored user data and the in-memory singleton, then writes the cleared
			// singleton back so storage matches memory. Push delivery stops, and the login screen
			// opens with the task cleared. Result code 1 tells the caller a logout happened.
			AccessUserInfoKeeper.clearUserInfo(this);
			UserInfo.getInstance().clear();
			AccessUserInfoKeeper.writeUserInfo(this, UserInfo.getInstance());

			PushManager.stopWork(getApplicationContext());

			Intent intent2 = new Intent(this, Activity_login.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2);
			setResult(1);
			finish();
			break;
		default:
			break;
		}

	}

	void refreshView() {

		if (UserInfo.getInstance().nick_name.equals("")) {
			et_nichname.setText("");
		} else {
			et_nichname.setText(UserInfo.getInstance().nick_name);
		}

		String mind;
		// The text is cut to 30 characters so loaded text matches the input limit the TextWatcher
		// enforces.
		if (UserInfo.getInstance().self_sign.length() > 30)
			mind = UserInfo.getInstance().self_sign.substring(0, 30);
		else
			mind = UserInfo.getInstance().self_sign;
		et_self_sign.setText(mind);

		et_email.setText(UserInfo.getInstance().email);
		et_qq.setText(UserInfo.getInstance().qq_no);
		et_twitter_no.setText(UserInfo.getInstance().twitter_no);
		et_user_mobile.setText(UserInfo.getInstance().user_mobile);
		et_conn_person.setText(UserInfo.getInstance().conn_person);
		et_conn_tel.setText(UserInfo.getInstance().conn_tel);

		tv_birthday.setText(UserInfo.getInstance().birthday);
		tv_rest_city.setText(UserInfo.getInstance().rest_city);
		// Sex code 1 shows the first label and 0 shows the second. Any other code leaves the label
		// as it was, and updateUserInfo then sends an empty sex.
		if (UserInfo.getInstance().user_sex.equals("1")) {
			tv_user_sex.setText("男");
		} else if (UserInfo.getInstance().user_sex.equals("0")) {
			tv_user_sex.setText("女");
		}

		if (!UserInfo.getInstance().avatar_url.equals("")) {

			ImageDownLoadTask imageDownLoadTask = new ImageDownLoadTask(
					UserInfo.getInstance().avatar_url, this, true);
			imageDownLoadTask.execute(iv_photo);
		}

		// 日期选择器用
		if (UserInfo.getInstance().birthday.equals("")) {
			// With no birthday stored, the picker fields start from today's date and that date is
			// shown in the birthday label.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			updateDateDisplay(mYear, mMonth, mDay);
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Assumes a yyyy-MM-dd layout and reads characters 0-4, 5-7 and 8-10. For example,
				// "1990-05-17" gives Year 1990, Month 5 and Day 17. The Date(90, 4, 17) round trip
				// then gives mMonth 4 (zero-based) and mDay 17, which displays again as
				// 1990-05-17.
				int Year = Integer.parseInt(UserInfo.getInstance().birthday
						.substring(0, 4));
				int Month = Integer.parseInt(UserInfo.getInstance().birthday
						.substring(5, 7));
				int Day = Integer.parseInt(UserInfo.getInstance().birthday
						.substring(8, 10));

				Date util_date = new Date(Year - 1900, Month - 1, Day);
				Calendar cal = Calendar.getInstance();
				cal.setTime(util_date);
				mYear = Year;
				mMonth = cal.get(Calendar.MONTH);
				mDay = cal.get(Calendar.DAY_OF_MONTH);

			} catch (Exception e) {
				e.printStackTrace();
			}

			updateDateDisplay(mYear, mMonth, mDay);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK (-1) is acted on, so a cancelled picker, cropper or camera changes
		// nothing.
		if (resultCode == -1) {
			switch (requestCode) {
			case 11:
				String city_name = data.getStringExtra("city_name");
				tv_rest_city.setText(city_name);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// The gallery and crop intents ask for return-data, so the image arrives as a
				// Bitmap extra named "data". If it is null, no upload happens.
				m_bitmap = data.getParcelableExtra("data");
				if (m_bitmap != null)
					updateImg(m_bitmap);
				break;
			case CAMERA_WITH_DATA:
				// The camera has written to mCurrentPhotoFile, and that file is now sent to the
				// cropper.
				doCropPhoto(mCurrentPhotoFile);
				break;
			}
		}
	}

	private void updateImg(Bitmap bitmap) {
		// The bitmap becomes a JPEG at quality 100, and its bytes are then Base64 encoded into the
		// string that the upload protocol carries.
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] byteArray = os.toByteArray();
		BASE64Encoder encode = new BASE64Encoder();
		String strbit = encode.encode(byteArray);

		updateHeadImg(strbit);

	}

	private void updateHeadImg(String strbit) {
		if (getConnectNetState()) {
			showProgressDialog("正在上传个人头像");
			Protocol_updateHeadImg protocol_updateHeadImg = new Protocol_updateHeadImg()
					.setDelegate(this);

			// The current time in milliseconds makes each uploaded name different, for example
			// head1700000000000.jpg.
			String HeadImgname = "head" + System.currentTimeMillis() + ".jpg";
			protocol_updateHeadImg.setData(this, strbit, HeadImgname);

			Network network_updateHeadImg = new Network();
			network_updateHeadImg.send(protocol_updateHeadImg, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	private void updateUserInfo() {
		// The trimmed nickname is limited to 15 characters, but the untrimmed text is what gets
		// sent. After that, each field is checked in order, and only the first failing rule is
		// shown.
		if (getConnectNetState()) {

			// 长度限制
			if (et_nichname.getText().toString().trim().length() > 15) {
				Toast.makeText(this, "昵称长度不超过15位", Toast.LENGTH_SHORT).show();
			} else {

				// The password goes out empty, and the username comes from the singleton rather
				// than the form.
				String password = "";
				String nick_name = et_nichname.getText().toString();
				String self_sign = et_self_sign.getText().toString().trim();
				String user_sex = "";

				// The sex code comes from the label text, not the tag set in the gender dialog. A
				// label that matches neither choice gives an empty code.
				if ("男".equals(tv_user_sex.getText().toString())) {
					user_sex = "1";
				} else if ("女".equals(tv_user_sex.getText().toString())) {
					user_sex = "0";
				}

				String birthday = tv_birthday.getText().toString();
				String rest_city = tv_rest_city.getText().toString();

				String email = et_email.getText().toString();
				String conn_person = et_conn_person.getText().toString();
				String qq_no = et_qq.getText().toString();
				String twitter_no = et_twitter_no.getText().toString();
				String user_mobile = et_user_mobile.getText().toString();
				String conn_tel = et_conn_tel.getText().toString();

				/* 输入判定 */
				if (nick_name.equals(""))
					showToast("昵称不能为空");
				else if (email.length() > 50)
					showToast("邮箱长度不能超过50位");
				else if (conn_person.length() > 50)
					showToast("紧急联系人长度不超过50位");
				else if (qq_no.length() > 30)
					showToast("QQ号长度不超过30位");
				else if (twitter_no.length() > 50)
					showToast("微博号长度不超过50位");
				else if (conn_tel.length() > 50)
					showToast("紧急联系电话长度不超过50位");
				else {
					// Every field passed the length checks. The progress dialog stays up until a
					// delegate callback dismisses it.
					showProgressDialog("正在更改个人资料");
					Protocol_updateUserInfo protocol_updateUserInfo = new Protocol_updateUserInfo()
							.setDelegate(this);
					protocol_updateUserInfo.setData(UserInfo.getInstance().username,
							password, nick_name, birthday, user_sex, user_mobile, email,
							conn_person, conn_tel, rest_city, self_sign, qq_no, twitter_no);

					Network network_updateUserInfo = new Network();
					network_updateUserInfo.send(protocol_updateUserInfo, 1);
				}
			}
		} else {
			showToast(R.string.tip_1115);
		}
	}

	private void getUserInfoByNet() {
		if (getConnectNetState()) {
			showProgressDialog("正在获得个人资料");
			Protocol_getUserInfo protocol_getUserInfo = new Protocol_getUserInfo()
					.setDelegate(this);
			Network network = new Network();
			network.send(protocol_getUserInfo, 1);
		} else {
			showToast(R.string.tip_1115);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时关闭本页
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			{
				// The Back key closes the screen at once on key-down, and the event is consumed.
				// Other keys go to the default handling.
				finish();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showAlertDialog() {
		// A new bottom-sheet dialog is built on each avatar tap. Its three buttons choose gallery,
		// camera or cancel, and every choice dismisses it.
		alertDialog = new Dialog(Activity_edit_account.this, R.style.Theme_sheet_dialog);
		LinearLayout parentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_upload_photo, null);
		alertDialog.setContentView(parentView);

		Button btn_find_image = (Button) parentView.findViewById(R.id.btn_find_image);
		Button btn_camera = (Button) parentView.findViewById(R.id.btn_camera);
		Button btn_cancel = (Button) parentView.findViewById(R.id.btn_cancel);

		btn_find_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				alertDialog.dismiss();
			}
		});

		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is started only when external storage is mounted, since the photo is
				// written to PHOTO_DIR. Otherwise the problem is logged and the dialog just
				// closes.
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					doTakePhoto(); // 用户点击了从照相机获取
				} else {
					MyLog.e("doPickPhotoAction", "没有SD卡");
				}

				alertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	// 拍照
	protected void doTakePhoto() {
		// If no app can take the picture, ActivityNotFoundException is swallowed and nothing
		// happens.
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full image to the given file instead of
		// returning it in the result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 用当前时间给取得的图片命名
	 * 
	 */
	private String getPhotoFileName() {
		// The name comes from the local time, for example IMG_20240102_030405.jpg. Two shots in
		// the same second would get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 相册
	protected void doPickPhotoFromGallery() {
		// The gallery result comes back under PHOTO_PICKED_WITH_DATA. If no app handles the
		// intent, the exception is swallowed.
		try {
			// Launch picker to choose photo
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static Intent getPhotoPickIntent() {
		// Asks for any image, sized to a 1:1 square of m_width pixels and returned as a Bitmap,
		// which is what onActivityResult expects.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "false");

		intent.putExtra("noFaceDetection", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", m_width);
		intent.putExtra("outputY", m_width);

		intent.putExtra("return-data", true);
		return intent;
	}

	// 抠图
	protected void doCropPhoto(File f) {
		// The crop result is sent with PHOTO_PICKED_WITH_DATA so it reaches the same upload branch
		// as a gallery pick. Any exception is swallowed.
		try {
			// Launch gallery to crop the photo
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Uses the camera app's crop action with the same square size and return-data settings as
		// the gallery intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "false");// 注意有引号

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", m_width);
		intent.putExtra("outputY", m_width);

		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public void updateUserInfoSuccess() {
		// Each callback dismisses the progress dialog and stores any error text before posting, so
		// the handler reads a value that is already set.
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateUserInfo_success);
	}

	@Override
	public void updateUserInfoFailed(String string) {
		str_updateUserInfo = string;
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateUserInfo_fail);
	}

	@Override
	public void updateHeadImgSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateHeadImg_success);
	}

	@Override
	public void updateHeadImgFailed(String string) {
		str_updateHeadImg = string;
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateHeadImg_fail);
	}

	@Override
	public void getUserInfoSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_getUserInfo_success);
	}

	@Override
	public void getUserInfoFailed(String string) {
		str_getUserInfo = string;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getUserInfo_fail);
	}

	private void showGenderAlertDialog() {

		LinearLayout parentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_gender, null);
		// A large minimum width so the sheet stretches as wide as the dialog window allows.
		parentView.setMinimumWidth(10000);
		// The dialog object is reused across taps, but a new layout and new listeners are built
		// and set as its content each time.
		if (genderAlertDialog == null)
			genderAlertDialog = new Dialog(Activity_edit_account.this,
					R.style.Theme_sheet_dialog);

		Button btn_man = (Button) parentView.findViewById(R.id.btn_man);
		Button btn_female = (Button) parentView.findViewById(R.id.btn_female);
		Button btn_cancel = (Button) parentView.findViewById(R.id.btn_cancel);

		btn_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_user_sex.setText("男");
				tv_user_sex.setTag("1");
				genderAlertDialog.dismiss();
			}
		});

		btn_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_user_sex.setText("女");
				tv_user_sex.setTag("0");
				genderAlertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderAlertDialog.dismiss();
			}
		});

		// Places the window at the bottom edge with its height fitted to the content.
		WindowManager.LayoutParams wm = genderAlertDialog.getWindow().getAttributes();
		wm.x = 0;
		wm.y = -1000;
		wm.gravity = Gravity.BOTTOM;
		wm.height = WindowManager.LayoutParams.WRAP_CONTENT;
		genderAlertDialog.onWindowAttributesChanged(wm);

		// 设置点击外围解散
		genderAlertDialog.setCanceledOnTouchOutside(true);
		// Tapping outside cancels the sheet and leaves the label unchanged.
		genderAlertDialog.setContentView(parentView);
		genderAlertDialog.show();
	}

	// 日期选择器用
	int mYear;
	/**
	 * Picker state with a zero-based month, as Calendar and DatePicker use. refreshView, the date
	 * listener and onPrepareDialog all read and write it.
	 */
	int mMonth;
	int mDay;

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay(int Year, int Month, int Day) {
		
		// Adds 1 to the zero-based month, with the year padded to four digits and the rest to two.
		// For example, (2020, 0, 5) becomes "2020-01-05".
		String dateString = String.format("%1$04d-%2$02d-%3$02d", Year, Month + 1, Day);
		tv_birthday.setText(dateString);
	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Saves the chosen date into the shared fields so the next showing of the dialog starts
		// from it.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay(mYear, mMonth, mDay);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Built only on the first showDialog(1) call. Later showings reuse this instance
			// through onPrepareDialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}

		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Loads the current fields into the reused dialog on each showing, so a date from
		// refreshView or an earlier pick is shown.
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
}
