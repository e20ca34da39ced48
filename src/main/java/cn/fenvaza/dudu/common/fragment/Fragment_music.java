/*
 * Lists the device's audio files from the media store and lets the user queue one of them for
 * sending. Shortly after the view is created, init() loads the shared progress list from
 * ProgressFragment and queries external audio. It turns each row into a Model_music with a
 * formatted duration and size, held in the list the adapter displays. When the adapter calls
 * dialogueCar with a row index, an AsyncTask stores that track in the model field and adds a
 * waiting entry to the in-memory progress list and the progress database, then broadcasts an
 * intent and shows a toast. Transfer listeners forward progress to onProgress, which updates the
 * matching track and progress entry by id and saves the progress list.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.MusicAdapter;
import cn.fenvaza.dudu.common.model.Model_music;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.common.protocol.Protocol_hi_car;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.IApClientToneListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Fragment_music extends mYBaseFragment implements Protocol_hi_car.Protocol_hi_carDelegate, MusicAdapter.MusicAdapterDelegate
{
    static final int msg_hicarRec_success = 1;
    static final int msg_hicarRec_fail = 2;
    private View view;
    private Button button1;
    private boolean isConnect;
    MusicAdapter musicAdapter;
    /**
     * Rows shown by the list view; the adapter holds this same instance, so rows added here appear
     * after notifyDataSetChanged.
     */
    ArrayList<Model_music> array_music;
    /**
     * Tracks picked for sending, appended by the background task in pick order.
     */
    private ArrayList<Model_music> send_music;


    /**
     * Stores the list as a count under "Status_size" plus one string per index under "Status_0",
     * "Status_1" and so on, and returns the result of the synchronous commit. Keys left over from
     * an earlier, longer list stay in place, but loadArray reads only up to the stored count.
     */
    private boolean saveArray(List<String> sKey)
    {
        SharedPreferences sp = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();
        mEdit1.putInt("Status_size", sKey.size());

        for(int i=0;i<sKey.size();i++)
        {
            mEdit1.remove("Status_" + i);
            mEdit1.putString("Status_" + i, sKey.get(i));
        }
        return mEdit1.commit();
    }

    /**
     * Rebuilds the list written by saveArray using the stored count, which defaults to 0 and so
     * gives an empty list; any missing index reads back as an empty string. It uses getActivity(),
     * so the fragment must be attached.
     */
    private List<String> loadArray(Context mContext)
    {
        SharedPreferences sp = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
        List<String> sKey = new ArrayList<String>();
        int size = sp.getInt("Status_size", 0);

        for(int i=0;i<size;i++)
        {
            sKey.add(sp.getString("Status_" + i, ""));
        }
        return sKey;
    }

    /**
     * Shared progress entries, loaded in init(); they must be loaded before
     * sendItemAndSaveToProgress or onProgress iterate over them.
     */
    List<Model_progress> listProgress;

    /**
     * Works on the model field that the caller set beforehand. Any entry with the same id is
     * dropped and a fresh one is inserted at the front, so a repeated send restarts at download
     * size 0 and becomes the newest item. The database is written only when it has no row with
     * that id.
     */
    private void sendItemAndSaveToProgress()
    {
        Model_progress progress = null;

        for (Model_progress data : listProgress)
        {
            // The in-memory match ignores case, while the database check further down uses
            // case-sensitive equals.
            if(data.get_id().equalsIgnoreCase(model._id))
            {
                progress = data;
                break;
            }
        }

        if(progress!=null)
        {
            listProgress.remove(progress);
        }

        {
            // This block always runs: the new entry takes the place of any entry removed just
            // above.
            progress = new Model_progress();

            progress.setStatus("等待发送");
            progress.setFileName(model.title);
            progress.setUrl(model.url);
            progress.set_id(model._id);
            progress.setType(0);
            progress.setSize(model.size);
            progress.setDownloadSize(0);
            progress.setSend(false);
            progress.setIsFloder(0);

            listProgress.add(0, progress);

            try
            {
                // Any exception from the database work is swallowed, so the in-memory entry stays
                // added even if persisting fails.
                mProgressDBHelper = new ProgressDBHelper(getActivity());
                List<Model_progress> dblist = mProgressDBHelper.getAll();
                if(dblist.size()>0)
                {
                    Boolean isExist = false;
                    for (Model_progress db_progress : dblist)
                    {
                        if(db_progress.get_id().equals(progress.get_id()))
                        {
                            isExist = true;
                        }
                    }

                    if(!isExist) mProgressDBHelper.add(progress);
                }
                else
                {
                    mProgressDBHelper.add(progress);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                // Closing happens in finally, so the helper is released even when getAll or add
                // throws.
                mProgressDBHelper.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters from the XML are not applied
        // against a container.
        view = inflater.inflate(R.layout.fragment_music, null);

        ListView lv_music = (ListView) view.findViewById(R.id.lv_music);
        // Fresh lists are made on every view creation, so a recreated view starts empty until
        // init() refills it.
        array_music = new ArrayList<Model_music>();
        send_music = new ArrayList<Model_music>();

        musicAdapter = new MusicAdapter();
        musicAdapter.setParent(getActivity(), array_music);
        musicAdapter.setDelegate(this);
        lv_music.setAdapter(musicAdapter);


        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                init();
            }
        };

        // Posting with a 10 ms delay runs init() on the handler's thread only after onCreateView
        // has returned and the adapter is attached.
        handler.postDelayed(initRunnable, 10);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only progress is forwarded; the received and result callbacks do nothing.
     */
    private IShareReceiveListener mDownloadListener = new IShareReceiveListener() {

        @Override
        public void onReceived(Collection<ShareRecord> arg0) {

        }

        @Override
        public void onProgress(ShareRecord item, long total, long completed) {
            Fragment_music.this.onProgress(item, total, completed);

        }

        @Override
        public void onResult(ShareRecord item, boolean success, TransmitException exception, boolean isSend) {

        }
    };

    /**
     * Send progress goes to the same onProgress as receive progress, so both directions update the
     * same rows.
     */
    private IShareSendListener mSendCallback = new IShareSendListener() {

        @Override
        public void onStarted(ShareRecord item, long total) {
        }

        @Override
        public void onSent(Collection<ShareRecord> results) {

        }

        @Override
        public void onProgress(ShareRecord item, long total, long completed) {
            Fragment_music.this.onProgress(item, total, completed);
        }

        @Override
        public void onResult(ShareRecord item, boolean success, TransmitException exception) {

        }
    };

    /**
     * Finds the first track whose _id matches the record's item id, ignoring case. Its ratio is
     * downloadSize * 100 / size: for example, completed 2,621,440 of size 5,242,880 gives 50.
     * haveSend is true only when completed equals total. A size of 0 sets the ratio to 0 and skips
     * both the division and the track's own progress call.
     */
    private void onProgress(ShareRecord item, long total, long completed) {
        assert (item != null);
        for (Model_music music : array_music)
        {
            if((music!=null) && music._id.equalsIgnoreCase(item.getItem().getId()))
            {
                music.downloadSize = completed;

                if(music.size>0)
                {
                    music.downloadRatio = (int) (music.downloadSize * 100 / music.size);

                    if(total==completed)
                    {
                        music.haveSend = true;
                    }
                    else
                    {
                        music.haveSend = false;
                    }

                    music.onProgress(total, completed);
                }
                else
                {
                    music.downloadRatio = 0;
                }
                break;
            }
        }

        // The matching progress entry gets the same completed count, and the whole list is saved
        // after every callback, even when no id matched.
        for (Model_progress model : listProgress)
        {
            if(model.get_id().equalsIgnoreCase(item.getItem().getId()))
            {
                model.setDownloadSize(completed);

                if(model.getSize()>0)
                {
                    model.onProgress(total, completed);
                }

                break;
            }
        }

        ProgressFragment.saveArrayList(listProgress);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; what
     * 0 refreshes the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    musicAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    private ProgressDBHelper mProgressDBHelper;
    void init()
    {
        // Loaded before the attachment check, so listProgress is set even when the fragment is
        // detached and no audio is read.
        listProgress = ProgressFragment.readArrayList(null);
        if(getActivity() != null)
        {

            ContentResolver cr = getActivity().getContentResolver();
            if (cr != null) {
                MyLog.e("init", "init");
                // Queries all columns of external audio in default sort order; a null cursor ends
                // init() with no rows added.
                Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.DEFAULT_SORT_ORDER);
                if (null == cursor) {
                    return;
                }

                MyLog.e("cursor", cursor.getCount() + "---");
                // With no audio rows, the loop is skipped and only the close and refresh run.
                if (cursor.moveToFirst()) {
                    String title;
                    long size;
                    String sizeMB;
                    String music_duration;
                    long max;
                    long min;
                    long duration;
                    String url;
                    String album;
                    int id;
                    String name;
                    String artist;
                    do {
                        title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                        artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
                        album = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
                        size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                        duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                        url = cursor.getString(cursor.getColumnIndex(Media.DATA));
                        id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                        name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));

                        // minutes and remaining seconds
                        max = duration / 1000 / 60;
                        min = duration / 1000 % 60;
                        music_duration = String.format("%1$02d:%2$02d", max,
                                min);

                        // Bytes divided by 1024 twice: 5,242,880 bytes gives "5.00MB";
                        // String.format uses the default locale, so the decimal separator can
                        // differ.
                        sizeMB = String.format("%.2fMB", (float) size / 1024 / 1024);

                        MyLog.e("name", name);
                        Model_music model = new Model_music();
                        model.title = title;
                        model.name = name;
                        model.duration = duration;
                        model.music_duration = music_duration;
                        model.size = size;
                        model.sizeMB = sizeMB;
                        model.url = url;
                        model.downloadSize = 0;

                        // The media row id is stored as text so onProgress can match it against
                        // share record item ids.
                        model._id = String.valueOf(id);

                        model.haveSend = false;
                        if (model.haveSend)
                            model.downloadSize = model.size;
                        array_music.add(model);
                        MyLog.e("title", title);

                    } while (cursor.moveToNext());
                }

                cursor.close();

                // One refresh after every row is added rather than one per row.
                musicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends only when getConnectNetState() reports a connection, building a Protocol_hi_car that
     * reports back to this fragment; otherwise it shows the connection tip toast.
     */
    public void dialogueCarByNet(String url, String file_name)
    {
        if(getConnectNetState())
        {
            Protocol_hi_car _protocol = new Protocol_hi_car().setDelegate(this);
            _protocol.setData(getActivity(), url, file_name);

            new Network().send(_protocol, 1);
        }
        else
        {
            Toast.makeText(getActivity(), AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dialogueCarSuccess() {

    }

    @Override
    public void dialogueCarFailed(String errorMessage)
    {

    }

    /**
     * Returns null when category is null or contentId is empty, otherwise asks the share wrapper
     * for records of one MUSIC pair; any exception is swallowed, leaving null.
     */
    private static List<ShareRecord.ItemShareRecord> loadContent(Context context, String category, String contentId) {

        if (null == category || TextUtils.isEmpty(contentId)) {
            return null;
        }

        List<ShareRecord.ItemShareRecord> contentList = null;
        try {
            List<Pair<ContentType, String>> pairList = new ArrayList<Pair<ContentType, String>>();
            pairList.add(new Pair<ContentType, String>(ContentType.MUSIC, contentId));

            contentList = ShareWrapper.getInstance().createShareRecords(pairList);

        } catch (Exception e) {
        }

        return contentList;
    }

    /**
     * The track currently being queued; it is written in doInBackground and read by
     * sendItemAndSaveToProgress, which runs right after on the same thread.
     */
    private Model_music model;
    IApClientToneListener mToneListener = new IApClientToneListener() {

        @Override
        public void onConnecting(String arg0) {
        }
    };

    private IUserListener mUserListener = new IUserListener() {
        @Override
        public void onLocalUserChanged(UserEventType type, UserInfo info) {
        }

        @Override
        public void onRemoteUserChanged(UserEventType type, UserInfo info) {
            if (info.online && (type == UserEventType.ONLINE || type == UserEventType.CHANGED)) {
            }
        }
    };

    private static final int SELECT_RECEIVER = 34;

    private List<String> sendList;

    /**
     * onPreExecute runs on the main thread before the background step. doInBackground picks the
     * track by row index, records it and writes progress. onPostExecute runs back on the main
     * thread to close the dialog and announce the send.
     */
    private class saveAndSendProgressThread extends AsyncTask<Integer, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("建立发送连接");
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            final int send_index = arg0[0];

            showProgressDialog("建立连接中");
            // The index must be valid in array_music, or get throws.
            model = array_music.get(send_index);
            send_music.add(model);

            sendItemAndSaveToProgress();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dissmissProgressDialog();

            // The fragment may have been detached while the background work ran; then no broadcast
            // or toast is attempted.
            if(getActivity() == null)
            {
                return;
            }

            // A broadcast with a fixed action string and no extras.
            Intent intent = new Intent("com.lennvo.carsend.networkline");
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), "音乐已加入发送队列！", Toast.LENGTH_SHORT).show();
        }

    }

	/**
	 * Adapter delegate entry point; each call starts a new task with the row index as its only
	 * argument.
	 */
	@Override
	public void dialogueCar(int send_index)
	{
	    new saveAndSendProgressThread().execute(send_index);
	}

}
