/*
 * Builds the greenDAO session that holds one DAO for Model_progress and one for Model_atcar_time.
 * For each DAO, the constructor clones the shared DaoConfig from the map, gives the clone an
 * identity scope of the requested type and creates the DAO on it. It then registers both DAOs with
 * the base session under their entity classes.
 */
package cn.fenvaza.dudu.dbhelper.tools;

import android.database.sqlite.SQLiteDatabase;

import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.dao.ModelAtcarTimeDao;
import cn.fenvaza.dudu.dbhelper.dao.ModelProgressDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final ModelProgressDao vModelProgressDao;
    private final DaoConfig vModelProgressDaoConfig;

    private final ModelAtcarTimeDao vModelAtcarTimeDao;
    private final DaoConfig vModelAtcarTimeDaoConfig;


    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of changing the config held in
        // the shared map. A map without an entry for this DAO class throws NullPointerException
        // here.
        vModelProgressDaoConfig = daoConfigMap.get(ModelProgressDao.class).clone();
        vModelProgressDaoConfig.initIdentityScope(type);
        vModelProgressDao = new ModelProgressDao(vModelProgressDaoConfig, this);

        vModelAtcarTimeDaoConfig = daoConfigMap.get(ModelAtcarTimeDao.class).clone();
        vModelAtcarTimeDaoConfig.initIdentityScope(type);
        vModelAtcarTimeDao = new ModelAtcarTimeDao(vModelAtcarTimeDaoConfig, this);

        registerDao(Model_progress.class, vModelProgressDao);
        registerDao(Model_atcar_time.class, vModelAtcarTimeDao);
    }


    /**
     * Empties the entity cache of both DAOs, so later loads read rows from the database instead of
     * returning instances already held.
     */
    public void clear() {
        vModelProgressDaoConfig.getIdentityScope().clear();
        vModelAtcarTimeDaoConfig.getIdentityScope().clear();
    }

    public ModelProgressDao getModelProgressDao() {
        return vModelProgressDao;
    }

    public ModelAtcarTimeDao getModelAtcarTimeDao() {
        return vModelAtcarTimeDao;
    }



}
