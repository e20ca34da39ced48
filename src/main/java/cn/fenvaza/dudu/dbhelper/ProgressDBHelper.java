/*
 * Wraps one greenDAO session over the vegicle_manager.db database and exposes queue records
 * (Model_progress) and time records (Model_atcar_time) through their two DAOs. The constructor
 * opens the database through DBUtil and takes both DAOs from the same session, so every method
 * works on that one connection until close() releases it. Lookups by id, status, url or file name
 * run raw WHERE fragments with a bound parameter. The completion methods load the first matching
 * row, copy its size into its download size, set the status text and write the row back.
 */
package cn.fenvaza.dudu.dbhelper;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.dao.ModelAtcarTimeDao;
import cn.fenvaza.dudu.dbhelper.dao.ModelProgressDao;
import cn.fenvaza.dudu.dbhelper.tools.DBUtil;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.Closeable;
import java.util.List;

/**
 * 队列类
 */
public class ProgressDBHelper implements Closeable {
    /**
     * Opened in the constructor and released only by close(); the two DAO fields below come from
     * its session.
     */
    public DBUtil mDBUtil;
    public ModelProgressDao mModelProgressDao;
    public ModelAtcarTimeDao mModelAtcarTimeDao;

    public ProgressDBHelper(Context context) {
        // The third argument true makes DBUtil call openWritable(), which opens the database and
        // builds the session that the two getSession() calls read, so both DAOs share one session.
        mDBUtil = new DBUtil(context, "vegicle_manager.db", true);
        mModelProgressDao = mDBUtil.getSession().getModelProgressDao();
        mModelAtcarTimeDao = mDBUtil.getSession().getModelAtcarTimeDao();
    }

    /**
     * 获得数据库下所有的数据
     *
     * @return
     */
    public List<Model_progress> getAll() {
        return mModelProgressDao.loadAll();
    }

    /**
     * 获得数据库下所有的数据
     *
     * @return
     */
    public List<Model_progress> getAllByDesc() {
        // Same rows as getAll(), but sorted by the Id property with the largest Id first.
        return mModelProgressDao.queryBuilder().orderDesc(ModelProgressDao.Properties.Id).build().list();
    }

    /**
     * 添加
     * @param progress
     */
    public void add(Model_progress progress) {
        mModelProgressDao.insert(progress);
    }

    /**
     * 删除
     * @param progress
     */
    public void deleted(Model_progress progress) {
        mModelProgressDao.delete(progress);
    }

    /**
     * 根据主键获得数据
     *
     * @param _id
     * @return
     */
    public List<Model_progress> getByKey(String _id) {
        // queryRaw appends this fragment to the DAO's own SELECT and binds _id to the ?, so the
        // value is not pasted into the SQL text; a key that matches no row gives an empty list.
        String sql = "WHERE " + ModelProgressDao.Properties._Id.columnName + "=?";
        return mModelProgressDao.queryRaw(sql, _id);
    }

    /**
     * 根据状态来查找数据
     *
     * @param status
     * @return
     */
    public List<Model_progress> getByStatus(String status) {
        // Same bound-parameter pattern as getByKey, on the status column; any number of rows can
        // match.
        String sql = "WHERE " + ModelProgressDao.Properties.Status.columnName + "=?";
        return mModelProgressDao.queryRaw(sql, status);
    }

    /**
     * 根据url来获得数据
     *
     * @param url
     * @return
     */
    public List<Model_progress> getByUrl(String url) {
        // Matches the url column exactly; setFloderCompleted relies on this lookup.
        String sql = "WHERE " + ModelProgressDao.Properties.Url.columnName + "=?";
        return mModelProgressDao.queryRaw(sql, url);
    }

    /**
     * 根据名称来获取数据
     *
     * @param name
     * @return
     */
    public List<Model_progress> getByName(String name) {
        String sql = "WHERE " + ModelProgressDao.Properties.Filename.columnName + "=?";
        return mModelProgressDao.queryRaw(sql, name);
    }

    /**
     * 根据状态获得文件夹
     *
     * @return
     */
    public List<Model_progress> getFloderProgress(String status) {
        QueryBuilder<Model_progress> qb = mModelProgressDao.queryBuilder();
        // IsFloder equal to 1 picks folder rows, and the status must match as well;
        // getFileProgress runs the same query with IsFloder equal to 0.
        WhereCondition condition = qb.and(ModelProgressDao.Properties.IsFloder.eq(1), ModelProgressDao.Properties.Status.eq(status));
        return qb.where(condition).build().list();
    }

    /**
     * 根据状态获得文件
     *
     * @return
     */
    public List<Model_progress> getFileProgress(String status) {
        QueryBuilder<Model_progress> qb = mModelProgressDao.queryBuilder();
        WhereCondition condition = qb.and(ModelProgressDao.Properties.IsFloder.eq(0), ModelProgressDao.Properties.Status.eq(status));
        return qb.where(condition).build().list();
    }

    /**
     * 完成某一个任务的时候的时候
     *
     * @param str_id 任务id
     */
    public void setCompleted(String str_id) {
        // get(0) needs at least one row with this key; with none it throws
        // IndexOutOfBoundsException and nothing is updated. Setting the download size equal to the
        // size marks the transfer as complete, for example 0 of 2048 becomes 2048 of 2048.
        Model_progress select_progress = getByKey(str_id).get(0);//获得一个数据信息
        select_progress.setDownloadSize(select_progress.getSize());
        select_progress.setStatus("发送成功");
        mModelProgressDao.update(select_progress);
    }
    /**
     * 完成某一个任务的时候的时候
     *
     * @param str_id 任务url
     */
    public void setFloderCompleted(String str_id) {
        // Looks the row up by url instead of key; if several rows share the url, only the first
        // one returned is marked.
        Model_progress select_progress = getByUrl(str_id).get(0);//获得一个数据信息
        select_progress.setDownloadSize(select_progress.getSize());
        select_progress.setStatus("发送成功");
        mModelProgressDao.update(select_progress);
    }

    /**
     * apk某一个文件完成的时候
     *
     * @param str_id
     */
    public void setApkCompleted(String str_id) {
        // Same steps as setCompleted, keyed by _id and writing the same status text.
        Model_progress select_progress = getByKey(str_id).get(0);//获得一个数据信息
        select_progress.setDownloadSize(select_progress.getSize());
        select_progress.setStatus("发送成功");
        mModelProgressDao.update(select_progress);
    }

    /**
     * 获得所有时间队列的数据
     *
     * @return
     */
    public List<Model_atcar_time> getAllTime() {
        return mModelAtcarTimeDao.loadAll();
    }

    /**
     * 获得所有时间队列的数据
     *
     * @return
     */
    public List<Model_atcar_time> getAllTimeByDesc() {
        // Time records sorted by Id with the largest first, mirroring getAllByDesc.
        return mModelAtcarTimeDao.queryBuilder().orderDesc(ModelAtcarTimeDao.Properties.Id).build().list();
    }

    /**
     * 添加到数据库中
     *
     * @param atcar_time
     */
    public void addTime(Model_atcar_time atcar_time) {
        mModelAtcarTimeDao.insert(atcar_time);
    }

    /**
     * 从数据库中删除
     *
     * @param atcar_time
     */
    public void deletedTime(Model_atcar_time atcar_time) {
        mModelAtcarTimeDao.delete(atcar_time);
    }

    @Override
    public void close() {
        // After this, the DAOs taken in the constructor refer to a closed database.
        mDBUtil.close();
    }
}
