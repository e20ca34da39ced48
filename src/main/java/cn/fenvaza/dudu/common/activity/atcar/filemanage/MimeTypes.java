/*
 * Resolves a file name to a MIME type. It asks the platform MimeTypeMap first and falls back to a
 * local table filled through put.
 */
package cn.fenvaza.dudu.common.activity.atcar.filemanage;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String mimeType, String extension) {
		extension = extension.toLowerCase();
		mMimeTypes.put(mimeType, extension);
	}

	public String getMimeType(String fileName) {
		String extension = FileUtils.getExtension(fileName);

		String mimeType = null;

		// An empty extension skips the platform lookup and goes straight to the local table.
		if (extension.length() > 0) {
			mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension.substring(1));

			if (mimeType != null) {
				return mimeType;
			}
		}

		// The extension is lowercased only for the local-table lookup; the platform lookup above
		// used it as returned.
		extension = extension.toLowerCase();

		mimeType = mMimeTypes.get(extension);

		// The result is null when neither source has an entry for the extension.
		return mimeType;
	}
}
