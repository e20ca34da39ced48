/*
 * Keeps one file per key under cache/ACache. Each file holds a deadline line and then one value
 * line. The put methods write both lines. getAsString reads them, deletes the file once the
 * deadline has passed, and returns null, which the JSON getters pass on as null.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 应用缓存目录下的小文件缓存：每个 key 一个文件，第一行为到期时间（毫秒，-1 为不过期），第二行为内容
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, JSONArray value) {
		// Arrays are stored with deadline -1, so they never expire.
		put(key, value.toString(), -1);
	}

	// saveTime：保存的秒数
	public void put(String key, JSONObject value, int saveTime) {
		// Seconds become an absolute deadline in milliseconds; saveTime 60 at time 1000 gives
		// 61000. The 1000L keeps the product in long.
		put(key, value.toString(), System.currentTimeMillis() + saveTime * 1000L);
	}

	public JSONArray getAsJSONArray(String key) {
		String value = getAsString(key);
		try {
			return value == null ? null : new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject getAsJSONObject(String key) {
		String value = getAsString(key);
		try {
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode. Two keys with the same hash share one file, and the
		// later put replaces the earlier one.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private void put(String key, String value, long deadline) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8");
			// The reader takes the value with a single readLine, so only the first line of the
			// value comes back. The JSON toString output used here is one line.
			out.write(deadline + "\n" + value);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 没有或已过期（过期的同时删除）时为 null
	private String getAsString(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			long deadline = Long.parseLong(in.readLine());
			String value = in.readLine();
			in.close();
			// -1 means no expiry. Any other deadline that has passed deletes the file and counts
			// as a miss.
			if (deadline != -1 && System.currentTimeMillis() > deadline) {
				f.delete();
				return null;
			}
			return value;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			// An empty file gives a null first line, and a garbled one gives bad digits. parseLong
			// throws in both cases, and the key reads as missing.
			e.printStackTrace();
			return null;
		}
	}
}
