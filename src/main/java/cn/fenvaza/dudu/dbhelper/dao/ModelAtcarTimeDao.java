/*
 * greenDAO mapping between Model_atcar_time and the three-column table MODEL_ATCAR_TIME: schema
 * statements, binding an entity to an insert or update statement, and reading rows back from a
 * cursor. Column order ID, ATCAR_TIME, FILE_ID is shared by Properties, the CREATE statement, the
 * bind slots 1–3 and cursor offsets 0–2, so all of them must change together.
 */
package cn.fenvaza.dudu.dbhelper.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.dbhelper.tools.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 表 MODEL_ATCAR_TIME（车机拍摄图片明细）的 DAO
 */
public class ModelAtcarTimeDao extends AbstractDao<Model_atcar_time, Long> {

	public static final String TABLENAME = "MODEL_ATCAR_TIME";

	public static class Properties {
		/**
		 * The first argument is the column's ordinal, which matches its cursor offset and, plus
		 * one, its bind slot.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property Atcar_time = new Property(1, String.class, "atcar_time", false, "ATCAR_TIME");
		public final static Property File_id = new Property(2, String.class, "file_id", false, "FILE_ID");
	}

	public ModelAtcarTimeDao(DaoConfig config) {
		super(config);
	}

	public ModelAtcarTimeDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT makes SQLite assign the ID when none is bound.
		db.execSQL("CREATE TABLE " + constraint + "'MODEL_ATCAR_TIME' (" +
				"'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"'ATCAR_TIME' TEXT," +
				"'FILE_ID' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_ATCAR_TIME'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Model_atcar_time entity) {
		// Cleared first so a null field is left as NULL, not as the value bound for the previous
		// entity.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// An entity without an id leaves slot 1 unbound, so an insert gets a new row id.
			stmt.bindLong(1, id);
		}
		String atcar_time = entity.getAtcarTime();
		if (atcar_time != null) {
			stmt.bindString(2, atcar_time);
		}
		String file_id = entity.getFileIds();
		if (file_id != null) {
			stmt.bindString(3, file_id);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected Model_atcar_time readEntity(Cursor cursor, int offset) {
		return new Model_atcar_time(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected void readEntity(Cursor cursor, Model_atcar_time entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAtcarTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFileIds(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(Model_atcar_time entity, long rowId) {
		// After an insert the new row id is written back into the entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(Model_atcar_time entity) {
		// A null entity gives a null key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
