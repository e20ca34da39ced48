/*
 * Lists the device's videos and queues a chosen one for sending. onCreateView shows a spinner,
 * loads videos from VideoProvider into list and pathList, binds them to a VideoAdapter with this
 * fragment as delegate, then reads the saved progress list. When the adapter calls dialogueCar
 * with a row position, that video becomes the current one, and sendItemAndSaveToProgress prepends
 * a pending record to listProgress and stores it through ProgressDBHelper. The share listeners
 * forward transfer progress to onProgress, which updates the matching Video's counters.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.VideoAdapter;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.common.model.Video;
import cn.fenvaza.dudu.common.provider.VideoProvider;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.ldd.R;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VideoFragment extends Fragment implements VideoAdapter.VideoAdapterDelegate{

	private View layout;
    private VideoAdapter adapter;
    private List<Video> list;
    /**
     * The item last picked through dialogueCar; sendItemAndSaveToProgress reads it, so it must be
     * set before that method runs, including when reached through onActivityResult.
     */
    private Video video;
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Filled by add() with one path per video in list order, so index i here matches index i in
     * list.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    private ProgressDialog progDialog;

    /**
     * Request code that onActivityResult matches to queue the current video.
     */
    private static final int SELECT_RECEIVER = 34;

	private ProgressDBHelper mProgressDBHelper;
	/**
	 * In-memory transfer records read in onCreateView; it must be non-null before
	 * sendItemAndSaveToProgress runs, since new records are inserted at index 0.
	 */
	private List<Model_progress> listProgress;

    //将video保存到 sp里面
	private boolean saveArray(List<String> sKey) {
		SharedPreferences sp = getActivity().getSharedPreferences("SP", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor mEdit1 = sp.edit();
		mEdit1.putInt("Status_video_size", sKey.size());
		for(int i=0;i<sKey.size();i++)
		{
			mEdit1.remove("Status_video" + i);
			mEdit1.putString("Status_video" + i, sKey.get(i));
		}
		return mEdit1.commit();
		
	}
    //取出
	private List<String> loadArray(Context mContext) {
		SharedPreferences sp = getActivity().getSharedPreferences("SP", getActivity().MODE_PRIVATE);
		List<String> sKey = new ArrayList<String>();
		int size = sp.getInt("Status_video_size", 0);
		
		for(int i=0;i<size;i++)
		{
			sKey.add(sp.getString("Status_video" + i, ""));
		}
		return sKey;
		
	}

	private void sendItemAndSaveToProgress(){
	   /*==================保存传输记录==============*/
		for (Model_progress data : listProgress) {
			if (data.get_id().equalsIgnoreCase(video.getId()+"")) {
				break;
			}
		}
		// The new record is marked waiting to send, type 1 (video), zero bytes done and not yet
		// sent.
		Model_progress progress = new Model_progress();
		progress.setStatus("等待发送");
		progress.setFileName(video.getTitle());
		progress.setUrl(video.getPath());
		progress.set_id(video.getId() + "");
		//1代表视频
		progress.setType(1);
		progress.setSize(video.getSize());
		progress.setDownloadSize(0L);
		progress.setSend(false);
		progress.setIsFloder(0);
        // The record is always prepended to the in-memory list, even when the database already
        // holds the same id.
        listProgress.add(0,progress);
		try{
			// A new helper is opened on each call and closed in the finally block.
			mProgressDBHelper = new ProgressDBHelper(getActivity());

			List<Model_progress> dblist = mProgressDBHelper.getAll();
			// The record is stored only if no existing row has the same id string; an empty table
			// takes it directly.
			if(dblist.size()>0){

				Boolean isExist = false;

				for (Model_progress db_progress : dblist) {
					if(db_progress.get_id().equals(progress.get_id()))
					{
						isExist = true;					}
				}
				if(!isExist){
					mProgressDBHelper.add(progress);
				}
			}else{
				mProgressDBHelper.add(progress);
			}
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getActivity(), "视频加入发送队列失败！" , Toast.LENGTH_SHORT).show();
			return;
		}finally {
			// Runs even when getAll or add throws. On an exception a failure toast is shown
			// instead of the queued one.
			mProgressDBHelper.close();
		}

		Toast.makeText(getActivity(), "视频已加入发送队列！" , Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_RECEIVER:
				sendItemAndSaveToProgress();
				break;
			default:
				break;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null when id is null, transCode is empty, or createShareRecords throws; otherwise it
     * returns the records built from one VIDEO pair carrying transCode.
     */
    private static List<ShareRecord.ItemShareRecord> loadContent(Context context, String id, String transCode) {
		List<ShareRecord.ItemShareRecord> itemList = null;
		if (id != null && !TextUtils.isEmpty(transCode)) {
			try {
				List<Pair<ContentType, String>> contentList = new ArrayList<Pair<ContentType, String>>();
				Pair<ContentType, String> contentPair = new Pair<ContentType, String>(ContentType.VIDEO, transCode);
				contentList.add(contentPair);

				itemList = ShareWrapper.getInstance().createShareRecords(contentList);
			} catch (Exception e) {
			}
		}
		return itemList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout=inflater.inflate(R.layout.fragment_video, null);
		// The spinner is dismissed at the end of initUI, so it stays up only while add and initUI
		// run here.
		showProgressDialog("努力加载中");

		// add must run before initUI, which passes list and pathList to the adapter.
		add();
		initUI();
		listProgress=  ProgressFragment.readArrayList(null);
        return layout;
	}
    private void add() {
		VideoProvider mVideoProvider = new VideoProvider(getActivity()
				.getApplicationContext());
		list = mVideoProvider.getList();
		// When the provider returns null, list stays null and pathList stays empty, and initUI
		// still hands them to the adapter.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				pathList.add(list.get(i).getPath());
			}
		} else {
			return;
		}
    }
    private void initUI() {
        ListView mListView = (ListView) layout
                .findViewById(R.id.list_car_file_video);

        adapter = new VideoAdapter();
        adapter.setDelegate(this);
        adapter.setParent(getActivity());
        adapter.setList(list);
        adapter.setBitmapList(bitmapList);
        adapter.setPathList(pathList);
        mListView.setAdapter(adapter);
        dissmissProgressDialog();
    }
    
    //bitmap压缩方法
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    protected void showProgressDialog(String content) {
        // One dialog is reused across calls; this one can be cancelled by the user.
        if (progDialog == null)
            progDialog = new ProgressDialog(getActivity());

        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage(content);
        if (!progDialog.isShowing()) {
            progDialog.show();
        }
    }

    protected void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }


    /**
     * Updates the first Video whose id, as a string, matches the record's item id ignoring case.
     * The ratio is a whole percent computed in long before the cast, e.g. 250 of 1000 bytes gives
     * 25; a video whose own size is not positive gets 0.
     */
    private void onProgress(ShareRecord record, long totalSize, long sentSize) {
        for (Video ci : list) {
            if (String.valueOf(ci.getId()).equalsIgnoreCase(record.getItem().getId())) {
                ci.downloadSize = sentSize;

                if (ci.getSize() > 0) {
                    ci.downloadRatio = (int) (sentSize * 100 / totalSize);
                } else {
                    ci.downloadRatio = 0;
                }
                ci.onProgress(totalSize, sentSize);
                break;
            }
        }
    }

    /**
     * Reacts only to the remote-user callback's online check, and that branch has no body.
     */
    private IUserListener mUserListener = new IUserListener() {
        @Override
        public void onLocalUserChanged(UserEventType event, UserInfo user) {
        }

        @Override
        public void onRemoteUserChanged(UserEventType event, UserInfo user) {
            if (user.online && (event == UserEventType.ONLINE || event == UserEventType.CHANGED)) {
            }
        }
    };

    /**
     * Receive and send listeners both route their progress through the same onProgress, so either
     * direction updates the video rows.
     */
    private IShareReceiveListener mDownloadListener = new IShareReceiveListener() {
        @Override
        public void onReceived(Collection<ShareRecord> receivedRecords) {
        }

        @Override
        public void onProgress(ShareRecord record, long totalSize, long receivedSize) {
            VideoFragment.this.onProgress(record, totalSize, receivedSize);
        }

        @Override
        public void onResult(ShareRecord record, boolean success, TransmitException error, boolean allDone) {
        }
    };

    private IShareSendListener mSendCallback = new IShareSendListener() {
        @Override
        public void onSent(Collection<ShareRecord> sentRecords) {
        }

        @Override
        public void onStarted(ShareRecord record, long size) {

        }

        @Override
        public void onProgress(ShareRecord record, long totalSize, long sentSize) {
            VideoFragment.this.onProgress(record, totalSize, sentSize);
        }

        @Override
        public void onResult(ShareRecord record, boolean success, TransmitException error) {
        }
    };

    @Override
    public void dialogueCar(int pos) {
    	// pos indexes list, the same list given to the adapter.
    	video= list.get(pos);
    	sendItemAndSaveToProgress();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment; message 0
     * refreshes the list rows and other codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        };
    };
}
