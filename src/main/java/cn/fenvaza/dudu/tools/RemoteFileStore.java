/*
 * Implements the library's IRemoteFileStore by mapping each requested location to a path under
 * files/share. Directory getters create their directory through dir(). Item files, thumbnails and
 * temp names are returned only as paths, and their files are not created. Item directories nest as
 * type/category/id or type/id.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;

import com.lenovo.channel.IRemoteFileStore;
import com.lenovo.content.base.ContentType;

import java.io.File;

/**
 * 收发文件的存放位置：都在应用文件目录的 share/ 下
 * （share/&lt;类型&gt;/&lt;分类&gt;/&lt;id&gt;、share/&lt;类型&gt;/&lt;id&gt;、share/thumbnails、share/tmp）
 */
public class RemoteFileStore implements IRemoteFileStore {
	private final File root;

	public RemoteFileStore(Context context) {
		root = new File(context.getFilesDir(), "share");
	}

	// 目录不存在时创建
	private static File dir(File f) {
		// The mkdirs result is not checked, so the same File comes back whether the directory
		// existed, was made, or could not be made.
		f.mkdirs();
		return f;
	}

	@Override
	public File getExternalStorage() {
		return dir(root);
	}

	@Override
	public File getThumbnailDir() {
		return dir(new File(root, "thumbnails"));
	}

	@Override
	public File getExternalTempDir() {
		return dir(new File(root, "tmp"));
	}

	@Override
	public File getRemoteCollectionDir(ContentType type, String category) {
		// type.toString() names the folder, so stored items are found again only while that text
		// stays the same.
		return dir(new File(new File(root, type.toString()), category));
	}

	@Override
	public File getRemoteItemDir(ContentType type, String category, String id) {
		return dir(new File(getRemoteCollectionDir(type, category), id));
	}

	@Override
	public File getRemoteItemDir(ContentType type, String id) {
		return dir(new File(new File(root, type.toString()), id));
	}

	@Override
	public File getRemoteItemFile(ContentType type, String id) {
		// The item file sits in a directory named by its own id, giving type/id/id.
		return new File(getRemoteItemDir(type, id), id);
	}

	@Override
	public File getRemoteItemThumbnail(String category, ContentType type, String id) {
		// Thumbnails of every type share one flat folder. Example: type T, category C and id 7
		// give the file T_C_7.
		return new File(getThumbnailDir(), type + "_" + category + "_" + id);
	}

	@Override
	public File createTempFileName(String id) {
		return new File(getExternalTempDir(), id);
	}
}
