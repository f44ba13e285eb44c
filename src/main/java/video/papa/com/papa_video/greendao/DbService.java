/*
 * Wraps the Db_user DAO in a lazily created singleton, so callers can load, query, save and delete
 * user rows without handling the session. The first getInstance call takes the DAO session from
 * VideoPaPaApplication and keeps its Db_userDao. Later calls return the same instance and ignore
 * their context. Saves use insertOrReplace, so a row whose key already exists is overwritten.
 */
package video.papa.com.papa_video.greendao;

import android.content.Context;

import java.util.List;

import video.papa.com.papa_video.app.VideoPaPaApplication;

public class DbService {
    private static final String TAG = DbService.class.getSimpleName();
    private static Context appContext;
    // 声明一个Service对象，便于单例的调用
    private static DbService instance;
    private DaoSession mDaoSession;
    private Db_userDao db_userDao;

    private DbService() {
    }

    /**
     * 根据上下文和instance判空来单例获取{@linkplain DbService}
     * @param context 上下文
     * @return DbService单例，每次return唯一的instance
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            // Obtain DAO sessions which provide you with high level DAO and entity methods
            instance.mDaoSession = VideoPaPaApplication.getDaoSession(context);
            instance.db_userDao = instance.mDaoSession.getDb_userDao();
        }
        return instance;
    }

    // 根据行id加载，失败时返回null
    public Db_user loadNote(long id) {
        Db_user db_user = null;
        try {
            // Any exception is swallowed, so null means either no such row or a failed load.
            db_user =  db_userDao.loadByRowId(id);
        }catch (Exception e){ }
        return  db_user;
    }

    public List<Db_user> loadAllNote() {
        return db_userDao.loadAll();
    }

    /**
     * where is raw SQL passed straight to queryRaw, and params fill its ? placeholders in order.
     */
    public List<Db_user> queryNote(String where, String... params) {
        return db_userDao.queryRaw(where, params);
    }

    /**
     * Returns the row id of the inserted or replaced row.
     */
    public long saveNote(Db_user note) {
        return db_userDao.insertOrReplace(note);
    }

    // 在一个事务中批量插入或替换list集合
    public void saveNoteLists(final List<Db_user> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx commits all rows together; if one insert throws, the transaction is rolled back
        // and the exception propagates.
        db_userDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Db_user note = list.get(i);
                    db_userDao.insertOrReplace(note);
                }
            }
        });
    }

    public void deleteAllNote() {
        db_userDao.deleteAll();
    }

    public void deleteOneNote( Long id){
        db_userDao.deleteByKey(id);
    }

    public void deleteNote(Db_user note) {
        db_userDao.delete(note);
    }

}
