/*
 * Wraps a Context so that database paths resolve under AppConstants.DB_RES_DIR.
 * openOrCreateDatabase goes through getDatabasePath. That call builds the dictionary database from
 * the vehicle_dict.sql asset the first time its file is missing, then returns the path.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * 在 AppConstants.DB_RES_DIR 下打开数据库（字典库 vehicle_dict.db）的 Context。
 * 字典库不存在时，先用 assets 里的 vehicle_dict.sql 建立它。
 */
public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(AppConstants.DB_RES_DIR);
		dir.mkdirs();
		File file = new File(dir, name);
		if (name.equals(AppConstants.DB_RES_NAME) && !file.exists()) {
			install(file);
		}
		return file;
	}

	/** 逐条执行 vehicle_dict.sql（每条以行尾的 ";" 结束），建好后再改名，别处不会打开建了一半的库 */
	private void install(File file) {
		try {
			// The temporary file sits in the same directory as the target, so renameTo moves it
			// within one directory.
			File tmp = File.createTempFile(file.getName(), null, file.getParentFile());
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
			// A statement ends only at a ';' followed by optional whitespace and a newline, so a
			// ';' inside a line does not split it.
			Scanner sql = new Scanner(getAssets().open("vehicle_dict.sql"), "UTF-8").useDelimiter(";\\s*\n");
			while (sql.hasNext()) {
				String statement = sql.next().trim();
				if (statement.length() > 0) {
					db.execSQL(statement);
				}
			}
			sql.close();
			db.close();
			tmp.renameTo(file);
		} catch (IOException e) {
			// Asset or file I/O errors surface as an unchecked exception from getDatabasePath.
			throw new RuntimeException(e);
		}
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}
}
