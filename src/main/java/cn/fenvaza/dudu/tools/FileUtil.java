/*
 * Holds the path of the dudu/tmp folder on external storage, built once when the class loads.
 */
package cn.fenvaza.dudu.tools;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	// 临时文件目录（发送队列、日志），以“/”结尾
	public static final String tmpFolderPath = Environment.getExternalStorageDirectory()
			+ File.separator + "dudu" + File.separator + "tmp" + File.separator;
}
