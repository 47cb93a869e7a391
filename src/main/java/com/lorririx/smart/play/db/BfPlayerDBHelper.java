/*
 * Stores one segment duration for each album, site and sequence number in a single SQLite table,
 * and drops rows older than seven days. Callers get the shared helper from getInstance, which
 * clears expired rows once, when it first builds the helper. Each public method checks its input,
 * locks on that shared instance and calls a private worker. This lets the delete and the insert in
 * addP2PSegDuration run as one step with respect to the other public calls. Each worker opens the
 * database, runs one statement, logs and swallows any exception, and closes the database in its
 * finally block.
 */
package com.lorririx.smart.play.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.domain.WebItem;

public class BfPlayerDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "BfPlayerDBHelper";

    /**
     * p2p分段时长记录的保留天数
     */
    private static final int P2P_SEG_EXPIRE_DAYS = 7;
    /**
     * Process-wide instance set only by getInstance; the public methods also lock on it, so they
     * depend on getInstance having run first.
     */
    private static BfPlayerDBHelper bfPlayerDBHelper = null;

    // 数据库版本
    private static final int BFPLAYER_DB_VERSION = 1;

    /**
     * Opens or creates the file named by BfPlayerDBConst.DB_NAME at version 1; calling this
     * constructor directly does not set the shared instance.
     */
    public BfPlayerDBHelper(Context context) {
        super(context, BfPlayerDBConst.DB_NAME, null, BFPLAYER_DB_VERSION);
    }

    /**
     * Builds the helper once under the class lock from the application context, so it keeps no
     * shorter-lived context; the expiry sweep runs only on that first creation.
     */
    public static synchronized BfPlayerDBHelper getInstance(Context context) {
        if(null == bfPlayerDBHelper) {
            bfPlayerDBHelper = new BfPlayerDBHelper(context.getApplicationContext());

            if (bfPlayerDBHelper != null) {
                // 清除过期的数据
                bfPlayerDBHelper.deleteExpiredRecords();
            }
        }
        return bfPlayerDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }
    
    private void createAllTables(SQLiteDatabase db) {
        createP2PSegTable(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        // Removes the segment table; only onDowngrade calls it, right before the table is rebuilt.
        db.execSQL("DROP TABLE " + BfPlayerDBConst.TABLE);
    }

    /**
     * id is an autoincrement key, aid and seq are integers and site is text; createtime holds the
     * insert time in epoch milliseconds, which the expiry sweep compares against.
     */
    private void createP2PSegTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(BfPlayerDBConst.TABLE).append("(");
        sql.append(BfPlayerDBConst.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(BfPlayerDBConst.AID).append(" INTEGER, ");
        sql.append(BfPlayerDBConst.SITE).append(" VARCHAR, ");
        sql.append(BfPlayerDBConst.SEQ).append(" INTEGER, ");
        sql.append(BfPlayerDBConst.SEGDURATION).append(" INTEGER, ");
        sql.append(BfPlayerDBConst.CREATETIME).append(" INTEGER");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Left empty, so an upgrade from version 1 keeps the existing table unchanged; any schema
     * change needs its steps added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 如果更新数据库版本，建议添加更新脚本
    }

    /**
     * Going to a lower version discards every stored row: the table is dropped, then recreated
     * empty with the current schema.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时清空并重建数据表
        dropAllTables(db);
        createAllTables(db);
    }
    
    /**
     * Shared names for the schema and every query, so renaming a column here changes all the SQL
     * together.
     */
    public interface BfPlayerDBConst {
        String DB_NAME = "bfplayer.db";
        String TABLE = "bfp2pseg";
        String ID = "id";
        String AID = "aid";
        String SITE = "site";
        String SEQ = "seq";
        String SEGDURATION = "segduration";
        String CREATETIME = "createtime";
    }

    /*
     * 公有API
     */

    public void deleteExpiredRecords() {
        // Deletes rows older than the retention period; getInstance calls it once at creation, and
        // callers may call it again.
        synchronized (bfPlayerDBHelper) {
            _deleteExpiredRecords();
        }
    }

    /**
     * Returns the stored duration for the item's album, site and sequence, or 0 when item is null,
     * no row matches or the query fails.
     */
    public int getP2PSegDuration(WebItem item) {
    	if (null == item) {
    		return 0;
    	}
        synchronized (bfPlayerDBHelper) {
            return _getP2PSegDuration(item);
        }
    }
    
    public void addP2PSegDuration(WebItem item, int segDuration) {
    	// Null items and non-positive durations are dropped, so every stored duration is greater
    	// than 0.
    	if (null == item || segDuration <= 0) {
    		return;
    	}
        // Deleting before inserting under one lock keeps at most one row per album, site and
        // sequence, and resets createtime so that row's seven-day window starts again.
        synchronized (bfPlayerDBHelper) {
        	// 先删除同一条目的旧记录
        	_deleteOldRecord(item);
        	// 再添加新的数据
            _addP2PSegDuration(item, segDuration);
        }
    }
    
    /*
     * 具体实现
     */
    private int _getP2PSegDuration(WebItem item) {
        SQLiteDatabase db = null;
        Cursor c = null;
        StringBuilder sql = new StringBuilder();
        int segDuration = 0;
        try {
            db = getReadableDatabase();
            if (db == null) {
                return segDuration;
            }
            sql.append("SELECT ").append(BfPlayerDBConst.SEGDURATION);
            sql.append(" FROM ").append(BfPlayerDBConst.TABLE).append(" WHERE ");
            // Album id and sequence are added as number text, while site is passed as a bound
            // parameter, so quotes in a site value cannot alter the statement.
            sql.append(BfPlayerDBConst.AID).append("=").append(item.getAlbumId());
            sql.append(" AND ").append(BfPlayerDBConst.SITE).append("=?");
            sql.append(" AND ").append(BfPlayerDBConst.SEQ).append("=").append(item.getSeq());
            sql.append(" LIMIT 1");
            c = db.rawQuery(sql.toString(), new String[] { item.getSite() });
            // moveToFirst returns false on an empty result, which leaves segDuration at 0.
            if (c != null && c.moveToFirst()) {
                segDuration = c.getInt(c.getColumnIndex(BfPlayerDBConst.SEGDURATION));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fail to _getP2PSegDuration");
        } finally {
            // Closes the cursor before the database it reads from.
            closeCursorAndDB(c, db);
        }

        return segDuration;
    }

    private void _addP2PSegDuration(WebItem item, int segDuration) {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("INSERT INTO ").append(BfPlayerDBConst.TABLE);
                sql.append("(").append(BfPlayerDBConst.AID).append(",");
                sql.append(BfPlayerDBConst.SITE).append(",");
                sql.append(BfPlayerDBConst.SEQ).append(",");
                sql.append(BfPlayerDBConst.SEGDURATION).append(",");
                sql.append(BfPlayerDBConst.CREATETIME).append(")");
                sql.append(" VALUES(?,?,?,?,?)");
                // The five values bind in column order; createtime takes the current wall-clock
                // time in milliseconds.
                db.execSQL(sql.toString(),
                        new Object[] { item.getAlbumId(), item.getSite(), item.getSeq(), segDuration,
                                System.currentTimeMillis()});
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fail to _addP2PSegDuration");
        } finally {
        	// The database is closed after every insert, so each call reopens it.
        	closeDB(db);
        }
    }
    
    private void _deleteOldRecord(WebItem item) {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("DELETE FROM ").append(BfPlayerDBConst.TABLE).append(" WHERE ");
                // Uses the same three columns as the lookup, so it removes every existing row for
                // this item before the new one is inserted.
                sql.append(BfPlayerDBConst.AID).append("=").append(item.getAlbumId());
                sql.append(" AND ").append(BfPlayerDBConst.SITE).append("=?");
                sql.append(" AND ").append(BfPlayerDBConst.SEQ).append("=").append(item.getSeq());
                db.execSQL(sql.toString(), new Object[] { item.getSite() });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fail to _deleteOldRecord");
        } finally {
            closeDB(db);
        }
    }

    private void _deleteExpiredRecords() {
        long curTime = System.currentTimeMillis();
        // 7*24*60*60*1000 = 604,800,000 fits in an int before it is widened for the subtraction; a
        // row created eight days ago has a createtime below expireTime and is deleted.
        long expireTime = curTime - P2P_SEG_EXPIRE_DAYS * 24 * 60 * 60 * 1000;

        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("DELETE FROM ").append(BfPlayerDBConst.TABLE);
                sql.append(" WHERE ").append(BfPlayerDBConst.CREATETIME);
                sql.append("<").append(expireTime);
                db.execSQL(sql.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fail to _deleteExpiredRecords");
        } finally {
            closeDB(db);
        }
    }

    /*
    * 资源回收
    */
    protected void closeDB(SQLiteDatabase db) {
        if (db != null) {
        	db.close();
        }
    }

    /**
     * Skips a null or already closed cursor, so calling it twice does no harm.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    
    private void closeCursorAndDB(Cursor cursor, SQLiteDatabase db) {
    	closeCursor(cursor);
    	closeDB(db);
    }

}
