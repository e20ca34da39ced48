/*
 * Lists the images in the device's external media store in a grid, lets the user tick images, and
 * on the send button queues each ticked image as a pending transfer. ReadPicture fills
 * array_picture from a MediaStore cursor, and initUI then hands that same list to the grid
 * adapter; the send button and loadContent read each model's check flag. loadContent runs inside
 * an AsyncTask. It puts a Model_progress entry at the front of the shared listProgress and
 * replaces any stored row with the same id in the progress database. Progress events from the send
 * listener, registered in onCreateView and removed in onDestroyView, update the matching entry in
 * listProgress by id.
 */
package cn.fenvaza.dudu.common.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.PictureGridAdapter;
import cn.fenvaza.dudu.common.model.Model_image;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.ShareRecord.ItemShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Fragment_picture extends Fragment implements
		MultiChoiceModeListener, OnClickListener {

	private PictureGridAdapter adapter;
	private Button btn_send;
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<String> pathList = new ArrayList<String>();
	private ArrayList<String> mimeTypeList = new ArrayList<String>();
	private View layout;
	/**
	 * Filled by the multi-choice callback and keyed by grid position.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Rows from the media store, in cursor order. The adapter, the send button and loadContent all
	 * share this one list.
	 */
	ArrayList<Model_image> array_picture;
	/**
	 * Shared progress entries: loadContent adds new ones at the front, and onProgress updates them
	 * in place by id.
	 */
	private List<Model_progress> listProgress; // 进度集合
	/**
	 * Request code checked in onActivityResult. On that result the checked images go through
	 * loadContent again.
	 */
	private static final int SELECT_RECEIVER = 0x22;
	private Model_image model_image;// 图片模型类
	private ProgressDBHelper mProgressDBHelper;// 消息进度数据库
	private ProgressDialog progDialog = null;
	/**
	 * Reset in onPreExecute, set by loadContent when a database step throws, and read in
	 * onPostExecute to choose the toast text.
	 */
	private boolean saveFailed = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// loadContent runs here on the calling thread, not in the AsyncTask, so its database work
		// happens on the main thread for this path.
		if (requestCode == SELECT_RECEIVER) {
			loadContent(getActivity().getApplicationContext(), array_picture);
		}
	}

	private IShareReceiveListener mDownloadListener = new IShareReceiveListener() {
		public void onReceived(Collection<ShareRecord> records) {
		}

		public void onProgress(ShareRecord item, long total, long completed) {
			Fragment_picture.this.onProgress(item, total, completed);
		}

		@Override
		public void onResult(ShareRecord item, boolean isSuccess,
				TransmitException exc, boolean isThumbnail) {

		}
	};
	
	/**
	 * Only progress events are acted on, and they are forwarded to the fragment's onProgress. The
	 * other send callbacks are empty.
	 */
	private IShareSendListener mSendCallback = new IShareSendListener() {
		@Override
		public void onSent(Collection<ShareRecord> items) {
		}

		@Override
		public void onStarted(ShareRecord item, long sizeBytes) {
		}

		@Override
		public void onProgress(ShareRecord item, long total, long completed) {
			Fragment_picture.this.onProgress(item, total, completed);
		}

		@Override
		public void onResult(ShareRecord item, boolean success,
				TransmitException exc) {

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int i = msg.what;
			switch (i) {
			
			}
		};
	};


	private IUserListener mUserListener = new IUserListener() {

		@Override
		public void onLocalUserChanged(UserEventType eventType, UserInfo user) {
		}

		@Override
		public void onRemoteUserChanged(UserEventType eventType, UserInfo user) {
			if (user.online) {
				if (eventType == UserEventType.ONLINE
						|| eventType == UserEventType.CHANGED) {
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_picture, null);
		// The list must exist before ReadPicture fills it and before initUI passes it to the
		// adapter.
		array_picture = new ArrayList<Model_image>();
		ReadPicture();
		initUI();

		// Must be set before onProgress or loadContent runs, since both iterate this list without
		// a null check.
		listProgress = ProgressFragment.readArrayList(null);

		// Registration is skipped when no ShareWrapper instance exists; onDestroyView applies the
		// same check before removing the listener.
		if (ShareWrapper.getInstance() != null) {
			ShareWrapper.getInstance().addSendListener(mSendCallback);
		}

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (ShareWrapper.getInstance() != null) {
			ShareWrapper.getInstance().removeSendListener(mSendCallback);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Finds the first entry whose id matches the record's item id, ignoring case, and stores the
	 * completed byte count. The entry's own progress update runs only when its size is above zero.
	 * For example, with size 0, downloadSize is set but model.onProgress is skipped. Later entries
	 * with the same id are never touched.
	 */
	private void onProgress(ShareRecord item, long total, long completed) {
		for (Model_progress model : listProgress) {
			if (model.get_id().equalsIgnoreCase(item.getItem().getId())) {

				model.setDownloadSize(completed);
				if (model.getSize() > 0) {
					model.onProgress(total, completed);

				}
				break;
			}
		}

	}

	/**
	 * Queries the external image table with no projection, selection or sort order, so all columns
	 * of every row come back in provider order, and appends one Model_image per row.
	 * getColumnIndexOrThrow throws if a column is absent. For an empty result, moveToFirst returns
	 * false, the loop is skipped, and the cursor is still closed.
	 */
	private void ReadPicture() {

		ContentResolver cr = getActivity().getApplication()
				.getContentResolver();
		if (cr != null) {
			MyLog.e("init", "init");
			Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);
			if (cursor != null) {
				MyLog.e("cursor", cursor.getCount() + "---");
				if (cursor.moveToFirst()) {
					do {
						int id = cursor.getInt((cursor
								.getColumnIndexOrThrow(Media._ID)));
						String title = cursor.getString((cursor
								.getColumnIndexOrThrow(Media.TITLE)));
						String path = cursor.getString((cursor
								.getColumnIndexOrThrow(Media.DATA)));
						String displayName = cursor.getString((cursor
								.getColumnIndexOrThrow(Media.DISPLAY_NAME)));
						String mimeType = cursor.getString((cursor
								.getColumnIndexOrThrow(Media.MIME_TYPE)));
						long size = cursor.getLong((cursor
								.getColumnIndexOrThrow(Media.SIZE)));

						Model_image model = new Model_image();
						model.id = id;
						model.title = title;
						model.path = path;
						model.displayName = displayName;
						model.mimeType = mimeType;
						model.size = size;
						array_picture.add(model);
						MyLog.e("title", title);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	private void initUI() {

		GridView gv_picture = (GridView) layout
				.findViewById(R.id.gv_car_file_picture);
		adapter = new PictureGridAdapter(array_picture, getActivity());
		gv_picture.setAdapter(adapter);

		gv_picture.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.chiceState(position, view);
			}
		});

		btn_send = (Button) layout.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sending starts only when at least one image is checked. Otherwise a toast asks
				// the user to pick images first.
				boolean blnImage = false;
				for (Model_image imgModel : array_picture) {
					if (imgModel.check) {
						blnImage = true;
						break;
					}
				}

				if (blnImage) {
					new saveAndSendProgressThread().execute();
				} else {
					Toast.makeText(getActivity(), "请先选择发送的图片！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// Both true and false are stored, so an unchecked position stays in the map with false.
		mSelectMap.put(Integer.valueOf(position), checked);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			Toast.makeText(getActivity(), "Test", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Decodes the bounds first. It then takes the smaller of the width and height ratios as an
	 * integer sample size, raised to at least 1, decodes at that size, and center-crops to width
	 * by height while recycling the decoded input. For a 4000x3000 image at 200x200, the ratios
	 * are 20 and 15, so the sample size is 15. The decoder rounds that down to 8, giving about
	 * 500x375 before the crop. Width and height must be nonzero or the integer division throws.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 设置了此属性一定要记得将值设置为false
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 获取到这个图片的原始高度和宽度
		int picWidth = options.outWidth;
		int picHeight = options.outHeight;
		// 获取画布我们想要的宽度和高度
		int screenWidth = width;
		int screenHeight = height;
		int widthScale = picWidth / screenWidth;
		int heightScale = picHeight / screenHeight;

		// isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
		int scale = 1;
		if (widthScale < heightScale) {
			scale = widthScale;
		} else {
			scale = heightScale;
		}
		if (scale <= 0) {
			scale = 1;
		}
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Shows a non-cancelable spinner, runs loadContent on a background thread, then hides the
	 * dialog and reports through a toast whether any database save failed.
	 */
	private class saveAndSendProgressThread extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			saveFailed = false;
			showProgressDialog("建立发送连接");
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadContent(getActivity().getApplicationContext(), array_picture);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dissmissProgressDialog();

			// The fragment may have been detached while the task ran. The dialog is dismissed
			// first, but the toast needs an activity.
			if (getActivity() == null) {
				return;
			}

			Toast.makeText(getActivity(), saveFailed ? "图片保存失败！" : "图片已加入发送队列！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * For each checked image with a path and a nonzero id, adds a Model_progress at the front of
	 * listProgress with type 2, zero sent bytes and a waiting status. It then deletes stored rows
	 * with the same id and adds the new one. A database error sets saveFailed and moves on to the
	 * next image. The helper is closed after each image. Returns null on every path.
	 */
	private List<ItemShareRecord> loadContent(Context context,
			List<Model_image> datas) {
		if (datas == null) {
			return null;
		}
		List<ItemShareRecord> array = null;
		try {

			array = new ArrayList<ItemShareRecord>();
			for (int i = 0; i < datas.size(); i++) {
				Model_image imgModel = datas.get(i);
				if (!imgModel.check) {
					continue;
				}

				// The media id becomes the progress key, so rows without a path or with id 0 are
				// not queued.
				if (imgModel.path == null || imgModel.id == 0) {
					continue;
				}

				// scans the queue for this id; a new entry is queued either way
				for (Model_progress dbProgress : listProgress) {
					if (dbProgress.get_id().equalsIgnoreCase(
							String.valueOf(imgModel.id))) {
						break;
					}
				}

				Model_progress model = new Model_progress();
				model.setFileName(imgModel.title);
				model.setUrl(imgModel.path);
				model.set_id(String.valueOf(imgModel.id));
				model.setType(2);
				model.setSize(imgModel.size);
				model.setDownloadSize(0);
				model.setStatus("等待发送");
				model.setSend(false);
				model.setIsFloder(0);
				
				// Adding at index 0 keeps the newest entry first, and because onProgress stops at
				// the first id match, it updates this newest entry.
				listProgress.add(0, model);
				
				try {
					mProgressDBHelper = new ProgressDBHelper(getActivity());
					List<Model_progress> listData = mProgressDBHelper
							.getAll();

					if (listData.size() > 0) {
						for (Model_progress filter : listData) {
							if (filter.get_id().equals(model.get_id())) {
								mProgressDBHelper.deleted(filter);
							}
						}
					}
					mProgressDBHelper.add(model);
				} catch (Exception ex) {
					saveFailed = true;
					MyLog.e("loadContent", String.valueOf(ex));
				} finally {
					mProgressDBHelper.close();
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * One dialog is reused across sends. The message is replaced each time, and show is skipped if
	 * the dialog is already visible.
	 */
	protected void showProgressDialog(String content) {
		if (progDialog == null) {
			progDialog = new ProgressDialog(getActivity());
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage(content);
		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	/**
	 * dissmiss the progressDialog
	 */
	protected void dissmissProgressDialog() {
		if (progDialog != null)
			progDialog.dismiss();
	}

}
