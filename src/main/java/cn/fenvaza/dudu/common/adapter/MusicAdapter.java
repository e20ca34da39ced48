/*
 * Feeds a list of Model_music items to a list view, one RecordView row per item. setParent must
 * supply the activity and the list before rows are requested. setDelegate supplies the callback
 * that each row's button calls with its position. Each row is an Observer of the item it shows:
 * when a row is recycled, getView moves that registration from the old item to the new one.
 * Observer callbacks are forwarded as messages to the row's own Handler.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvaza.dudu.common.fragment.Fragment_music;
import cn.fenvaza.dudu.common.model.Model_music;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MusicAdapter extends BaseAdapter{
	Activity activity;
	Fragment_music parent;

	ArrayList<Model_music> array_music;
	private View inflate;


	/**
	 * Returns this so setup can be chained. The activity is used to build rows. The list is stored
	 * by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public MusicAdapter setParent(Activity activity, ArrayList<Model_music> array_music) {
		this.activity = activity;
		this.array_music=array_music;
		return this;
	}

	public void setDelegate(MusicAdapterDelegate delegate) {
		this.delegate=delegate ;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so no row is requested before setParent has supplied one.
		return array_music==null?0:array_music.size();
	}

	@Override
	public Object getItem(int post) {
		return array_music.get(post);
	}
	@Override
	public long getItemId(int post) {
		return post;
	}

	@Override
	public View getView(final int position,View view,final ViewGroup p) {
		final Model_music item = array_music.get(position);
		assert(item!=null);
		if (view == null) { // lazy load
			view = new RecordView(this.activity);
		} else {
			((RecordView) view).getShareItem().deleteObserver((Observer) view);
		}
		// The else branch above first detaches a recycled row from the item it showed before.
		// Without that, the old item's later notifications would still reach a row now showing
		// another position. Observable ignores a repeated registration of the same observer.
		item.addObserver((Observer) view);
		((RecordView) view).bindItem(item,position);

		return(view);
	}

	public  class RecordView extends LinearLayout implements Observer{
		private Context context;
		private View mRootView;
		private Model_music mItem;
		private TextView tv_name;
		private TextView tv_duration;
		private TextView tv_size;
		private Button btn_send;
		private ProgressBar progress;

		private static final int MSG_UPDATE_UI = 0x11;
		/**
		 * Created while the row is constructed in getView, so posted messages are handled on that
		 * thread's Looper, not on the thread that notified the observers.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					default:
						break;
				}
			}
		};
		private String str_size;
		private String str_duration;

		public RecordView(Context context) {
			super(context);
			this.context = context;
			inflateLayout(context);
		}

		public Model_music getShareItem() {
			return mItem;
		}

		/**
		 * Rewrites every widget for the given item. The click listener is replaced on each bind so
		 * that a recycled row reports its current position. When haveSend is set, the bar is
		 * filled to 100 whatever downloadRatio holds.
		 */
		public void bindItem(Model_music model, final int position) {
			this.mItem = model;

			tv_name.setText(model.title);

			progress.setMax(100);
			progress.setProgress(model.downloadRatio);
			if(model.haveSend){
				progress.setProgress(100);
				btn_send.setText("已发送");
			}
			else{

				btn_send.setText("添加");
			}
			tv_duration.setText(model.music_duration);
			tv_size.setText(model.sizeMB);
			progress.setVisibility(View.INVISIBLE);
			btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// setDelegate must have been called before the first click.
					delegate.dialogueCar(position);
				}
			});
		}

		private void inflateLayout(Context context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot set to true, the row layout becomes a child of this LinearLayout,
			// and the lookups below search it.
			mRootView = inflater.inflate(R.layout.item_music, this, true);
			tv_name = (TextView) mRootView.findViewById(R.id.tv_name);
			tv_duration = (TextView) mRootView.findViewById(R.id.tv_duration);
			tv_size = (TextView) mRootView.findViewById(R.id.tv_size);
			btn_send = (Button) mRootView.findViewById(R.id.btn_send);
			progress = (ProgressBar) mRootView.findViewById(R.id.progress);
		}

		@Override
		public void update(Observable observable, Object element) {
			// Wraps the notification argument in an MSG_UPDATE_UI message instead of touching
			// views here, because observers run on whichever thread calls notify.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_UI, element));
		}

		private void updateUI(Object element) {
			Model_music.EventElement eventElement = (Model_music.EventElement) element;
			Model_music item = mItem;

			switch (eventElement) {
				case PROGRESS:
					updateProgress(item);
					break;

				default:
					break;
			}

		}

		private void updateProgress(Model_music item) {
			if (item.size > 0)
			{
				// Percentage from bytes: 512 of 2048 gives 25. The size check above avoids
				// dividing by zero before any size is known.
				int process = (int) (((double) item.downloadSize / (double) item.size) * 100);
				showProgressBar(process);
			}
		}


		private void showProgressBar(int process) {
			progress.setProgress(process);
			progress.setVisibility(View.VISIBLE);
			// Only a full bar switches the button to the sent label; any lower value shows the
			// other label.
			if(process==100){
				btn_send.setText("已发送");
			}
			else{

				btn_send.setText("发送");
			}
		}
	}

	public interface MusicAdapterDelegate{
		void dialogueCar(int position);
	}
	MusicAdapterDelegate delegate;
}
