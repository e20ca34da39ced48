package cn.fenvaza.dudu.common.activity.atcar.filemanage;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 获得文件扩展名，带点，例如 "a/b.MP3" 返回 ".MP3"；没有扩展名时返回 ""。
	 */
	public static String getExtension(String uri) {
		if (uri == null) {
			return "";
		}
		int dot = uri.lastIndexOf(".");
		// A dot before the last slash belongs to a folder name, not to the file.
		if (dot >= 0 && dot > uri.lastIndexOf("/")) {
			return uri.substring(dot);
		}
		return "";
	}
}
