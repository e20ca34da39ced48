/*
 * Adapter that lists the device's audio, image and video files from the media store. setParent
 * runs the query at once and fills three parallel lists, with one entry per file at the same
 * index, so calling it again reloads everything. getView then picks an icon from the stored type
 * and formats the size.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 全部文件: the phone's music, pictures and videos in one list, read from the media store when the
 * parent is set. Each row shows a type icon, the file name and its size.
 */
public class AllListAdapter extends AllAdapter {
	private Activity activity;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Long> sizes = new ArrayList<Long>();
	private ArrayList<Integer> types = new ArrayList<Integer>();

	public AllListAdapter setParent(Activity activity) {
		this.activity = activity;
		names.clear();
		sizes.clear();
		types.clear();
		String[] columns = { MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.MEDIA_TYPE };
		// The three placeholders take the audio, image and video type codes, and results are
		// sorted by display name.
		Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
				MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?,?)",
				new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
						String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) },
				MediaStore.Files.FileColumns.DISPLAY_NAME);
		// A null cursor leaves the lists empty; otherwise column indexes 0, 1 and 2 follow the
		// order of columns.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
				sizes.add(cursor.getLong(1));
				types.add(cursor.getInt(2));
			}
			cursor.close();
		}
		// Tells any attached list view that the data was replaced.
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_atcar_file, null);
		}
		// Any type other than audio or image gets the video icon; the query only returns these
		// three kinds.
		int type = types.get(position);
		((ImageView) convertView.findViewById(R.id.item_atcar_file_icon)).setImageResource(
				type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? R.drawable.atcar_icon_music
						: type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? R.drawable.atcar_icon_picture
								: R.drawable.atcar_icon_video);
		((TextView) convertView.findViewById(R.id.item_atcar_file_text)).setText(names.get(position));
		((TextView) convertView.findViewById(R.id.item_atcar_file_info)).setText(
				Formatter.formatFileSize(activity, sizes.get(position)));
		return convertView;
	}
}
