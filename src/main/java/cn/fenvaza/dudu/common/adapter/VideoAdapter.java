/*
 * Shows a list of Video entries, one recycled row per entry, with title, size in megabytes and a
 * video icon. Tapping the icon opens the file with an ACTION_VIEW intent of type video/mp4, and
 * tapping the button passes the row position to the delegate. Rows observe their entry, and
 * recycling moves that registration to the new entry. The activity comes from setParent and the
 * entries from setList; both must be set before rows are drawn.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Video;
import cn.fenvaza.ldd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoAdapter extends AllAdapter {
	Activity activity;

	ArrayList<Bitmap> bitmapList;
	ArrayList<String> pathList;
	List<Video> list;

	VideoAdapterDelegate delegate;

	public void setDelegate(VideoAdapterDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setList is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Video item = list.get(position);
		assert item != null;

		RecordView itemView = null;
		if (convertView == null) {
			itemView = new RecordView(activity);
			convertView = itemView;
		} else {
			// Recycled views are always RecordViews built here, and they were bound earlier, so
			// getShareItem is not null.
			itemView = (RecordView) convertView;
			Video oldItem = itemView.getShareItem();
			oldItem.deleteObserver(itemView);
		}
		item.addObserver(itemView);
		itemView.bindItem(item, position);

		return convertView;
	}

	/**
	 * Stored as a plain Activity; used to build rows and to start the viewer.
	 */
	public VideoAdapter setParent(FragmentActivity activity) {
		this.activity = activity;
		return this;
	}

	public void setList(List<Video> list) {
		this.list = list;
	}

	public void setBitmapList(ArrayList<Bitmap> bitmapList) {
		this.bitmapList = bitmapList;
	}

	public void setPathList(ArrayList<String> pathList) {
		this.pathList = pathList;
	}

	/**
	 * Callback for the send button of a list item.
	 */
	public static interface VideoAdapterDelegate {
		public void dialogueCar(int position);
	}

	public class RecordView extends LinearLayout implements Observer {

		private static final int MSG_UPDATE_UI = 0x11;

		private View layout;
		private Context context;

		private ImageView img_item_show;
		private TextView tv_item_title;
		private TextView tv_item_sontitle;
		private Button btn_item_send;
		private ProgressBar progress;

		private Video mItem;

		public RecordView(Context context) {
			super(context);
			this.context = context;

			inflateLayout(context);
		}

		public Video getShareItem() {
			return mItem;
		}

		public void bindItem(final Video model, final int position) {
			mItem = model;
			// Bytes are divided by 1024 twice: 5242880 bytes gives 5.00MB.
			String str_size = String.format("%.2fMB", mItem.getSize() / 1024f / 1024f);

			// Read from the list at the same position, which is the same entry as model when
			// called from getView.
			tv_item_title.setText(list.get(position).getTitle());
			tv_item_sontitle.setText(str_size);
			img_item_show.setImageResource(R.drawable.item_bg_video);
			img_item_show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty("video/mp4")) {
						if (!TextUtils.equals("video/mp4", "*/*")) {
							Intent intent = new Intent();
							// Allows the viewer to start even if the context is not an activity
							// stack.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							// Builds a file URI from the entry's path at click time.
							Uri uri = Uri.fromFile(new File(list.get(position).getPath()));
							intent.setDataAndType(uri, "video/mp4");
							activity.startActivity(intent);
						}
					}
				}

			});

			// Equal transferred and total sizes pick the first label; any other value picks the
			// second.
			if (model.downloadSize == model.getSize()) {
				btn_item_send.setText("已发送");
			} else {
				btn_item_send.setText("添加");
			}

			btn_item_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.dialogueCar(position);
				}
			});
			// Hidden on every bind; only showProgressBar makes it visible again.
			progress.setVisibility(View.INVISIBLE);
		}

		private void inflateLayout(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.item_car_file_all_listview, this, true);

			img_item_show = (ImageView) layout.findViewById(R.id.img_item_show);
			tv_item_title = (TextView) layout.findViewById(R.id.tv_item_title);
			tv_item_sontitle = (TextView) layout.findViewById(R.id.tv_item_sontitle);
			btn_item_send = (Button) layout.findViewById(R.id.btn_item_send);
			progress = (ProgressBar) layout.findViewById(R.id.progress);
		}

		// Posted updates are currently ignored.
		private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		};

		@Override
		public void update(Observable observable, Object element) {
			// Only posts the element to the row's handler, whatever thread the notification came
			// from.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, element));
		}

		private void updateUI(Object element) {
			Video.EventElement event = (Video.EventElement) element;
			Video item = mItem;
			switch (event) {
			case PROGRESS:
				updateProgress(item);
				break;
			default:
				break;
			}
		}

		private void updateProgress(Video item) {
			// The size check avoids dividing by a zero total.
			if (item.getSize() > 0) {
				int progress = (int) ((item.downloadSize / (double) item.getSize()) * 100);
				showProgressBar(progress);
			}
		}

		private void showProgressBar(int progress) {
			// Example: 300 of 1200 bytes gives 25, which sets the bar to 25 and uses the second
			// label.
			this.progress.setProgress(progress);
			this.progress.setVisibility(View.VISIBLE);

			if (progress == 100) {
				btn_item_send.setText("已发送");
			} else {
				btn_item_send.setText("添加");
			}
		}

	}
}
