/*
 * Database entry point for schema version 1 with two tables. Static helpers create or drop both
 * tables. DevOpenHelper builds the tables on first open and rebuilds them, losing their rows, when
 * the stored version differs. The constructor registers both DAOs, and each newSession builds a
 * DaoSession from those registrations.
 */
package cn.fenvaza.dudu.dbhelper.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fenvaza.dudu.dbhelper.dao.ModelAtcarTimeDao;
import cn.fenvaza.dudu.dbhelper.dao.ModelProgressDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库（schema 1）的入口：建表、登记 DAO、创建 DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing databases run onUpgrade and so lose
	 * their data.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** 建立所有表 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ModelProgressDao.createTable(db, ifNotExists);
		ModelAtcarTimeDao.createTable(db, ifNotExists);
	}

	/** 删除所有表 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ModelProgressDao.dropTable(db, ifExists);
		ModelAtcarTimeDao.dropTable(db, ifExists);
	}

	/** 升级时删除所有表后重建（数据丢失） */
	public static class DevOpenHelper extends SQLiteOpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only on an empty database, so the tables are created without IF NOT
			// EXISTS.
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS keeps the drop from failing when a table is missing, before both are
			// recreated.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Every DAO used by a session must be registered here; newSession builds its DAOs from
		// daoConfigMap.
		registerDaoClass(ModelProgressDao.class);
		registerDaoClass(ModelAtcarTimeDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The no-argument form uses a session identity scope, so within one session the same key
		// gives the same entity object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
