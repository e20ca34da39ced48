/*
 * Reads every video row from external media storage through the content resolver and copies each
 * row's id, title, album, artist, display name, MIME type, file path, duration and size into a
 * Video object. getList returns null when there is no context or the query yields no cursor, and
 * an empty list when the cursor has no rows.
 */
package cn.fenvaza.dudu.common.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.fenvaza.dudu.common.interfaces.AbstructProvider;
import cn.fenvaza.dudu.common.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider implements AbstructProvider {
	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<Video> getList() {

		List<Video> list = null;

		if (this.context != null) {
			ContentResolver mContentResolver = this.context.getContentResolver();
			// With projection, selection, arguments and sort order all null, the query returns
			// every column of all rows in the provider's default order.
			Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,// 大容量存储
					null, null, null, null);

			if (cursor != null) {
				list = new ArrayList<Video>();
				while (cursor.moveToNext()) {
					Video video = new Video();
					// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent,
					// which ends the whole scan.
					int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					video.setId(id);

					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					video.setTitle(title);

					String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
					video.setAlbum(album);

					String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
					video.setArtist(artist);

					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
					video.setDisplayName(displayName);

					String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
					video.setMimeType(mimeType);

					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					video.setPath(path);

					// Duration is read as an int and then widened to long, so the stored value
					// never exceeds the int range.
					long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					video.setDuration(duration);

					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					video.setSize(size);

					list.add(video);
				}
				// The cursor is closed only after the loop has read every row.
				cursor.close();
			}
		}

		return list;
	}

}
