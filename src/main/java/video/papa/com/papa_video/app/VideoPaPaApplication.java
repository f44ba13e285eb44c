/*
 * Sets up the process: on create it stores the application context in a static field and starts
 * the xUtils and RongIM libraries. getDaoSession opens the greenDAO database on its first call and
 * returns that same session afterward.
 */
package video.papa.com.papa_video.app;

import android.app.Application;
import android.content.Context;

import video.papa.com.papa_video.greendao.Constants;
import video.papa.com.papa_video.greendao.DaoMaster;
import video.papa.com.papa_video.greendao.DaoSession;

/**
 * 应用入口：保存全局 Context，并提供唯一的 greenDAO DaoSession。
 */
public class VideoPaPaApplication extends Application {

    private static Context context;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Other code, such as AppShareData, reads this through getContext, so it is null until
        // this line has run.
        context = getApplicationContext();
        // 第三方 SDK 初始化
        org.xutils.x.Ext.init(this);
        io.rong.imkit.RongIM.init(this);
    }

    /**
     * 全局的 application context，onCreate 之后不为 null
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 第一次调用时打开数据库，之后返回同一个 DaoSession
     */
    public static DaoSession getDaoSession(Context ctx) {
        if (daoSession == null) {
            // DevOpenHelper drops and recreates all tables when the schema version rises; ctx is
            // used only on this first call.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(ctx, Constants.DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
