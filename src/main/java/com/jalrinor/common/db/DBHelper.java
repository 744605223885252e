/*
 * Opens the SQLite file node.db at schema version 1 through ORMLite, builds the Node and Favorite
 * DAOs once in the constructor, and creates both tables when the database is first made. Callers
 * reach the tables only through the two DAO getters, which throw if the lookup in the constructor
 * failed. A version change drops the node table alone and reruns table creation, so favorite rows
 * are kept.
 */
package com.jalrinor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public final class DBHelper extends OrmLiteSqliteOpenHelper {
    public static final Companion Companion = new Companion();
    public static final String NODE = "node.db";
    public static final String TAG = "DBHelper";
    /**
     * Passed to the Android open helper; raising it makes the framework call onUpgrade with the
     * stored and new numbers.
     */
    public static final int VERSION = 1;
    public Dao<Favorite, Integer> favoriteDao;
    public Dao<Node, Integer> nodeDao;

    public DBHelper(Context context) {
        super(context, NODE, (SQLiteDatabase.CursorFactory) null, VERSION);
        // A failed getDao is only logged, leaving that field null, so the failure shows up later
        // when a getter is called.
        try {
            this.nodeDao = getDao(Node.class);
            this.favoriteDao = getDao(Favorite.class);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }

    public final Dao<Node, Integer> getNodeDao() {
        Dao<Node, Integer> dao = this.nodeDao;
        if (dao != null) {
            return dao;
        }
        // Throwing null raises a NullPointerException, so a DAO that was never built fails at the
        // first use rather than returning null.
        throw null;
    }

    public final void setNodeDao(Dao<Node, Integer> dao) {
        this.nodeDao = dao;
    }

    public final Dao<Favorite, Integer> getFavoriteDao() {
        Dao<Favorite, Integer> dao = this.favoriteDao;
        if (dao != null) {
            return dao;
        }
        throw null;
    }

    public final void setFavoriteDao(Dao<Favorite, Integer> dao) {
        this.favoriteDao = dao;
    }

    /**
     * Both createTable calls share one try, so if the node table cannot be created the favorite
     * table is not attempted either.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Node.class);
            TableUtils.createTable(connectionSource, Favorite.class);
        } catch (SQLException e) {
            Logger.INSTANCE.error(TAG, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Equal versions do nothing; any difference, up or down in number, takes the
        // drop-and-recreate path.
        if (oldVersion != newVersion) {
            Dao<Node, Integer> dao = this.nodeDao;
            if (dao == null) {
                throw null;
            }
            try {
                try {
                    dao.executeRaw("DROP TABLE IF EXISTS 'node';");
                } catch (SQLException e) {
                    Logger.INSTANCE.error(TAG, e);
                }
                // onCreate catches its own SQLException, so the outer catch here sees only other
                // exception types thrown during creation.
                onCreate(database, connectionSource);
            } catch (Exception e) {
                Logger.INSTANCE.error(TAG, e);
                // After an unexpected failure, drop and recreate once more
                try {
                    dao.executeRaw("DROP TABLE IF EXISTS 'node';");
                } catch (SQLException e2) {
                    Logger.INSTANCE.error(TAG, e2);
                }
                onCreate(database, connectionSource);
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
