/*
 * Holds the greenDAO session for the Db_user table. The constructor clones the Db_userDao config
 * from the given map, sets its identity scope to the requested type, builds the DAO and registers
 * it for Db_user.
 */
package video.papa.com.papa_video.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig db_userDaoConfig;
    private final Db_userDao db_userDao;
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // The clone gives this session its own identity scope instead of sharing the one held in
        // the map.
        db_userDaoConfig = daoConfigMap.get(Db_userDao.class).clone();
        db_userDaoConfig.initIdentityScope(type);
        db_userDao = new Db_userDao(db_userDaoConfig, this);
        registerDao(Db_user.class, db_userDao);

    }
    /**
     * Empties the cached entities of the identity scope; table rows are untouched.
     */
    public void clear() {
        db_userDaoConfig.getIdentityScope().clear();
    }

    public Db_userDao getDb_userDao() {
        return db_userDao;
    }

}
