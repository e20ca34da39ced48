/*
 * Shows a list of transfer records, with one row view per record that also observes that record.
 * getView binds a record to a row; when a row is recycled, its observer registration moves from
 * the old record to the new one. Record notifications reach the row through update, are posted to
 * the row's Handler, and updateUI then recomputes the percentage and rewrites the status text and
 * bar. setParent must run before any row is built, because it supplies the Activity and the three
 * type icons that bindItem uses. Tapping a row's button passes its position to the delegate.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.ldd.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ProgressAdapter extends BaseAdapter {

	/**
	 * Set only by setParent; used as the context for new rows and for colour lookups in bindItem.
	 */
	Activity activity;
	List<Model_progress> lists;

	/**
	 * Loaded once in setParent and shared by every row, each sized to its intrinsic width and
	 * height.
	 */
	Drawable musicDrawable;
	Drawable videoDrawable;
	Drawable pictureDrawable;

	public ProgressAdapter(List<Model_progress> lists) {
		super();
		this.lists = lists;
	}

	/**
	 * Called without a null check from the button listener, so it must be set before a button can
	 * be tapped.
	 */
	ProgressAdapterDelegate delegate;

	public void setDelegate(ProgressAdapterDelegate delegate) {
		this.delegate = delegate;
	}

	public ProgressAdapter setParent(Activity activity) {
		this.activity = activity;

		musicDrawable = activity.getResources().getDrawable(R.drawable.item_bg_music);
		musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());
		videoDrawable = activity.getResources().getDrawable(R.drawable.item_bg_video);
		videoDrawable.setBounds(0, 0, videoDrawable.getIntrinsicWidth(), videoDrawable.getIntrinsicHeight());
		pictureDrawable = activity.getResources().getDrawable(R.drawable.item_bg_photo);
		pictureDrawable.setBounds(0, 0, pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight());
		return this;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when records are inserted or removed.
		return position;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Model_progress item = lists.get(position);
		assert item != null;

		RecordView itemView = null;
		if (convertView == null) {
			itemView = new RecordView(activity);
			convertView = itemView;
		} else {
			// The cast holds because every view this adapter returns is a RecordView.
			itemView = (RecordView) convertView;

			// A recycled row has already been bound, so mItem is set; detaching it stops the old
			// record from pushing updates into a row that now shows another record.
			Model_progress oldItem = itemView.getShareItem();
			oldItem.deleteObserver(itemView);
		}
		item.addObserver(itemView);
		itemView.bindItem(item, position);

		return convertView;
	}

	/**
	 * Callback for the send button of a list item.
	 */
	public static interface ProgressAdapterDelegate {
		public void dialogueCar(int position);
	}

	public class RecordView extends LinearLayout implements Observer {

		private static final int MSG_UPDATE_UI = 0x11;

		private Context context;
		private View mRootView;

		private ImageView img_type;
		private ProgressBar progressBar;
		private TextView tv_name;
		private TextView tv_status;
		private Button btn_send;

		/**
		 * The record currently shown, read by getView on recycling and by updateUI on each
		 * notification.
		 */
		private Model_progress mItem;

		public RecordView(Context context) {
			super(context);
			this.context = context;

			inflateLayout(context);
		}

		private void inflateLayout(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRootView = inflater.inflate(R.layout.item_progress, this, true);

			img_type = (ImageView) mRootView.findViewById(R.id.img_type);
			img_type.setVisibility(VISIBLE);
			progressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
			progressBar.setVisibility(VISIBLE);
			tv_name = (TextView) mRootView.findViewById(R.id.tv_name);
			tv_status = (TextView) mRootView.findViewById(R.id.tv_status);
			btn_send = (Button) mRootView.findViewById(R.id.btn_send);
		}

		public Model_progress getShareItem() {
			return mItem;
		}

		public void bindItem(final Model_progress model, final int position) {
			mItem = model;

			// Type 0 gets the music icon, type 1 the video icon, and any other value the picture
			// icon.
			if (model.getType() == 0) {
				img_type.setImageDrawable(musicDrawable);
			} else if (model.getType() == 1) {
				img_type.setImageDrawable(videoDrawable);
			} else {
				img_type.setImageDrawable(pictureDrawable);
			}

			tv_name.setText(model.getFileName());
			tv_status.setText(model.getStatus());

			if (model.getStatus().equalsIgnoreCase("等待发送")) {
				tv_status.setTextColor(activity.getResources().getColor(R.color.home_circle_green));
			} else {
				tv_status.setTextColor(activity.getResources().getColor(R.color.black));
			}

			if (model.getStatus().equalsIgnoreCase("发送失败")) {
				btn_send.setText("重发");
				btn_send.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.GONE);
			}

			// The cast to double avoids integer division: 512 of 2048 bytes gives 0.25 × 100 = 25.
			int progress = (int) ((model.getDownloadSize() / (double) model.getSize()) * 100);

			progressBar.setProgress(progress);

			// A new listener on every bind, so the captured position always matches the record now
			// shown.
			btn_send.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delegate.dialogueCar(position);
				}
			});
		}

		/**
		 * Built with the no-argument Handler constructor on the thread that creates the row,
		 * normally the UI thread via getView, so messages posted from any thread are handled on
		 * that looper.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_UPDATE_UI:
					updateUI(msg.obj);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void update(Observable observable, Object element) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, element));
		}

		private void updateUI(Object element) {
			// The element must be an EventElement; only PROGRESS leads to a change.
			Model_progress.EventElement event = (Model_progress.EventElement) element;
			// Uses the bound record, not the observable argument; after detaching in getView the
			// two are the same.
			Model_progress item = mItem;
			switch (event) {
			case PROGRESS:
				updateProgress(item);
				break;
			default:
				break;
			}
		}

		private void updateProgress(Model_progress item) {
			// The size check skips the division when the total is zero or negative, so unknown
			// sizes leave the bar as it is.
			if (item.getSize() > 0) {
				int progress = (int) ((item.getDownloadSize() / (double) item.getSize()) * 100);
				showProgressBar(item, progress);
			}
		}

		private void showProgressBar(final Model_progress model, int progress) {
			// The value is truncated, so 2047 of 2048 bytes gives 99 and stays in the sending
			// branch; only a full transfer reaches 100. The status is written back to the model,
			// so rebinding after a scroll shows the same text.
			if (progress == 100) {
				btn_send.setVisibility(View.GONE);
				tv_status.setText("发送成功");
				model.setStatus("发送成功");
			} else {
				tv_status.setText("正在发送");
				model.setStatus("正在发送");
			}
			progressBar.setProgress(progress);

		}
	}
}
