/*
 * Opens a SQLite database through greenDAO's DaoMaster.DevOpenHelper and builds a DaoSession on
 * it, from which callers fetch their DAOs. Every open call first runs close(), so one DBUtil holds
 * at most one helper and database at a time. getSession() returns null until an open method has
 * run.
 */
package cn.fenvaza.dudu.dbhelper.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

public class DBUtil implements Closeable {

    private Context mContext;
    private String dbName;
    private SQLiteDatabase mDb;
    private DaoMaster.DevOpenHelper mHelper;
    private DaoSession mSession;

    public DBUtil(Context context, String dbName) {
        mContext = context;
        this.dbName = dbName;
    }

    /**
     * Opens at once, so getSession() is ready when the constructor returns.
     */
    public DBUtil(Context context, String dbName, boolean openWritable) {
        this(context, dbName);
        if (openWritable) {
            openWritable();
        } else {
            openReadable();
        }


    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    /**
     * Takes effect only on the next openReadable() or openWritable() call.
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void openReadable() {
        close();

        mHelper = new DaoMaster.DevOpenHelper(mContext, dbName, null);
        mDb = mHelper.getReadableDatabase();


        initSession();
    }

    public void openWritable() {
        close();
        mHelper = new DaoMaster.DevOpenHelper(mContext, dbName, null);
        if (mHelper != null) {
            mDb = mHelper.getReadableDatabase();
            initSession();
        }

    }

    private void initSession() {
        DaoMaster daoMaster = new DaoMaster(mDb);
        mSession = daoMaster.newSession();

    }

    /**
     * The helper is closed before the database. Each field is set to null, so a second close()
     * does nothing and isOpen() turns false.
     */
    @Override
    public void close() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }

        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }


    public DaoSession getSession() {

        return mSession;
    }
}
