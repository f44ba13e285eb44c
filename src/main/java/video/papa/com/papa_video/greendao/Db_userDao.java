/*
 * Maps Db_user entities to the DB_USER table, which has a long primary key and three text columns.
 * Properties gives each column an ordinal. The CREATE TABLE column order, the 1-based bind indexes
 * in bindValues and the cursor offsets in readEntity all follow those ordinals, so they must
 * change together. On insert, a null id leaves the key unbound and the database assigns the row
 * id, which updateKeyAfterInsert copies back into the entity.
 */
package video.papa.com.papa_video.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DB_USER" (greenDAO 1.3.x layout), one row per {@link Db_user}.
 */
public class Db_userDao extends AbstractDao<Db_user, Long> {

    public static final String TABLENAME = "DB_USER";

    /**
     * Properties of entity Db_user.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, stored in the "_id" column and marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_info = new Property(1, String.class, "user_info", false, "USER_INFO");
        public final static Property Spare = new Property(2, String.class, "Spare", false, "SPARE");
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
    }

    public Db_userDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns appear in ordinal order; "_id" as INTEGER PRIMARY KEY is the table's rowid.
        db.execSQL("CREATE TABLE " + constraint + "'DB_USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_INFO' TEXT," + // 1: user_info
                "'SPARE' TEXT," + // 2: Spare
                "'VERSION' TEXT);"); // 3: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DB_USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Db_user entity) {
        // Clears the values from the statement's previous use, so a null field is not filled with
        // the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are the ordinal plus one: ordinal 0 binds at 1, ordinal 3 at 4.
            stmt.bindLong(1, id);
        }

        String user_info = entity.getUser_info();
        if (user_info != null) {
            stmt.bindString(2, user_info);
        }

        String Spare = entity.getSpare();
        if (Spare != null) {
            stmt.bindString(3, Spare);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a query that selects other
        // columns first still reads the right ones.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Db_user readEntity(Cursor cursor, int offset) {
        // Each SQL NULL becomes a Java null rather than 0 or an empty string.
        Db_user entity = new Db_user( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_info
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Spare
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Db_user entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_info(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSpare(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Db_user entity, long rowId) {
        // Writes the database-assigned row id into the entity, so the caller's object has its key
        // after insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Db_user entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets the DAO update existing rows by key.
        return true;
    }

}
