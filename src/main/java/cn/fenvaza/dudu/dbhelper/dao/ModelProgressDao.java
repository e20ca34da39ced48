/*
 * greenDAO mapping between Model_progress and the ten-column table MODEL_PROGRESS. bindValues
 * writes an entity's fields into statement slots 1–10 and readEntity reads cursor offsets 0–9 back
 * in the same order as Properties and the CREATE statement. Object fields may be NULL; the int,
 * long and boolean fields are declared NOT NULL and are always bound.
 */
package cn.fenvaza.dudu.dbhelper.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.tools.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 表 MODEL_PROGRESS（发送任务队列）的 DAO
 */
public class ModelProgressDao extends AbstractDao<Model_progress, Long> {

	public static final String TABLENAME = "MODEL_PROGRESS";

	public static class Properties {
		/**
		 * Ordinal, Java type, property name, key flag and column name; the ordinal is the cursor
		 * offset and, plus one, the bind slot.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property _Id = new Property(1, String.class, "_id", false, "_ID");
		public final static Property Filename = new Property(2, String.class, "filename", false, "FILENAME");
		public final static Property Url = new Property(3, String.class, "url", false, "URL");
		public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
		public final static Property Size = new Property(5, long.class, "size", false, "SIZE");
		public final static Property DownloadSize = new Property(6, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
		public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
		public final static Property IsFloder = new Property(8, int.class, "isFloder", false, "IS_FLODER");
		public final static Property Send = new Property(9, boolean.class, "send", false, "SEND");
	}

	public ModelProgressDao(DaoConfig config) {
		super(config);
	}

	public ModelProgressDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The primitive columns are NOT NULL, which matches binding them unconditionally below.
		db.execSQL("CREATE TABLE " + constraint + "'MODEL_PROGRESS' (" +
				"'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"'_ID' TEXT," +
				"'FILENAME' TEXT," +
				"'URL' TEXT," +
				"'TYPE' INTEGER NOT NULL ," +
				"'SIZE' INTEGER NOT NULL ," +
				"'DOWNLOAD_SIZE' INTEGER NOT NULL ," +
				"'STATUS' TEXT," +
				"'IS_FLODER' INTEGER NOT NULL ," +
				"'SEND' INTEGER NOT NULL );");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_PROGRESS'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Model_progress entity) {
		// Cleared so a null string field stays NULL instead of keeping the previous entity's
		// value.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves slot 1 unbound, so SQLite assigns the row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String _id = entity.get_id();
		if (_id != null) {
			stmt.bindString(2, _id);
		}
		String filename = entity.getFileName();
		if (filename != null) {
			stmt.bindString(3, filename);
		}
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(4, url);
		}
		stmt.bindLong(5, entity.getType());
		stmt.bindLong(6, entity.getSize());
		stmt.bindLong(7, entity.getDownloadSize());
		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(8, status);
		}
		stmt.bindLong(9, entity.getIsFloder());
		// SQLite has no boolean type; send is stored as 1 or 0.
		stmt.bindLong(10, entity.getSend() ? 1L : 0L);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected Model_progress readEntity(Cursor cursor, int offset) {
		Model_progress entity = new Model_progress();
		// Creates an empty entity and fills it through the three-argument readEntity, so both read
		// paths share one column mapping.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, Model_progress entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.set_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		// The NOT NULL columns are read without a null check.
		entity.setType(cursor.getInt(offset + 4));
		entity.setSize(cursor.getLong(offset + 5));
		entity.setDownloadSize(cursor.getLong(offset + 6));
		entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setIsFloder(cursor.getInt(offset + 8));
		// Any non-zero stored value reads as true.
		entity.setSend(cursor.getShort(offset + 9) != 0);
	}

	@Override
	protected Long updateKeyAfterInsert(Model_progress entity, long rowId) {
		// After an insert the generated row id is copied into the entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(Model_progress entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
