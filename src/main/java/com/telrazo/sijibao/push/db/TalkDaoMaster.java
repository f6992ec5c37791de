/*
 * Holds the schema version for the TALK table and creates, drops and upgrades it through TalkDao's
 * static methods. OpenHelper passes SCHEMA_VERSION to SQLiteOpenHelper. SQLiteOpenHelper calls
 * onCreate for a database with no version yet and onUpgrade when the stored version is older. The
 * constructor registers TalkDao so that sessions built by newSession get its configuration.
 */
package com.telrazo.sijibao.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class TalkDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this triggers DevOpenHelper.onUpgrade on existing databases. Its ALTER branches only
     * handle a target version of 5.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TalkDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TalkDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SCHEMA_VERSION is the version SQLiteOpenHelper compares with the one stored in the
            // database file.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public synchronized void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // With ifNotExists false, creation throws if TALK is already present. The
            // drop-and-recreate path in onUpgrade removes it first.
            createAllTables(db, false);
        }
    }
    
    /** Migrates from version 2 or 3 to 5 by adding columns; any other upgrade drops and recreates all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            //增加五个字段
            if (oldVersion == 2 && newVersion == 5){
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'TYPE' INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'TARGET_USER_TYPE' INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'TARGET_CMP_CODE' TEXT ;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'ISSOUND' INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'ISRECIVED' INTEGER DEFAULT 1;");

            }
            //增加四个字段
            else if (oldVersion == 3 && newVersion == 5){
                // Version 3 already has TYPE, so only the four later columns are added.
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'TARGET_USER_TYPE' INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'TARGET_CMP_CODE' TEXT ;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'ISSOUND' INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE TALK ADD COLUMN 'ISRECIVED' INTEGER DEFAULT 1;");
            }else {
                // Any other pair, including 1 or 4 to 5, drops TALK and recreates it empty, losing
                // every stored conversation.
                dropAllTables(db, true);
                onCreate(db);
            }

        }
    }

    public TalkDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig that sessions use to create TalkDao.
        registerDaoClass(TalkDao.class);
    }
    
    @Override
    public TalkDaoSession newSession() {
        // Default sessions use a session-scoped identity cache, so one row loaded twice within a
        // session yields the same Talk object.
        return new TalkDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public TalkDaoSession newSession(IdentityScopeType type) {
        return new TalkDaoSession(db, type, daoConfigMap);
    }
    
}
