/*
 * Keeps order records in one SQLite table in the app's private databases directory, one row per
 * payId. The constructor prepares the file, then either creates the table or deletes rows older
 * than the age limit. If that setup fails, the instance still works, but every query returns an
 * empty array and every write does nothing. Each call opens its own connection, runs one statement
 * (writes inside a transaction) and closes it again. A fair read/write lock covers the opening of
 * connections: writers open under the write lock and queries under the read lock.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stores order records in a local SQLite database.
 */
class OrderDatabase {
    private final File dbFile;
    private final String tableName;
    private final int maxAgeMillis;
    /**
     * False when table setup failed or threw; every query and write checks it first and then does
     * nothing.
     */
    private final boolean available;
    private final String insertSql;
    private final String selectSql;
    private final String orderSql;
    /**
     * Fair, so waiting openers get the lock in arrival order. Only the openOrCreateDatabase calls
     * are made under these locks; the statements run afterwards are not.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    OrderDatabase(String databaseName, String table, int maxAge) {
        dbFile = prepareDbFile(databaseName);
        if (dbFile == null) {
            // Only a missing file aborts construction; a later table setup failure is logged and
            // leaves available false instead.
            throw new SQLException("Create database failed!");
        }
        tableName = table;
        maxAgeMillis = maxAge;

        // With payId as primary key, INSERT OR IGNORE means a second insert with the same payId
        // keeps the existing row and adds nothing. The 19 placeholders follow the column order of
        // createTableSql, so toBindArgs must return its values in that order.
        insertSql = "INSERT OR IGNORE INTO " + tableName
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        selectSql = "SELECT * FROM " + tableName;
        // Appended to every query, so results come newest first by createAt.
        orderSql = "ORDER BY createAt DESC";

        boolean success = false;
        try {
            success = initTable();
        } catch (SQLException e) {
            Logger.debugObject("Init database error: " + e.getMessage());
        }
        available = success;
    }

    /**
     * createAt is declared VARCHAR, so the expiry delete and the ordering compare it as text.
     */
    private String createTableSql() {
        return "CREATE TABLE " + tableName
                + " (userId VARCHAR(32), userName VARCHAR(64), serverId VARCHAR(8), "
                + "gameName VARCHAR, gameUnion VARCHAR(16), "
                + "money INTEGER, commodity VARCHAR, mark VARCHAR(32), passThrough VARCHAR, "
                + "supportExcess INTEGER, channelId VARCHAR(8), payable INTEGER, payId VARCHAR(32) PRIMARY KEY, "
                + "couponId VARCHAR, couponName VARCHAR, couponAmount INTEGER, createAt VARCHAR(64), status INTEGER, deliverState INTEGER)";
    }

    private File prepareDbFile(String databaseName) {
        // getDir returns the app-private directory, creating it if needed; the mkdirs check covers
        // the case where it still does not exist.
        File dir = AppContext.getContext().getDir("databases", Context.MODE_PRIVATE);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir.getAbsoluteFile() + File.separator + databaseName);
        // An existing file is reused as it is; otherwise a new empty file is created, and any
        // failure to create it returns null.
        if (!target.exists()) {
            try {
                if (!target.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                Logger.debugObject(e.getMessage());
                return null;
            }
        }

        return target;
    }

    private boolean initTable() throws SQLException {
        SQLiteDatabase db = openForWrite();
        // Setup needs a writable connection; a read-only or closed one is closed and reported as
        // failure.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            if (db != null) {
                db.close();
            }
            return false;
        }

        // Looks the table up by name in sqlite_master; one or more rows means it already exists.
        Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '"
                + tableName + "'", null);
        String createTableSql = createTableSql();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // 模型存在，移除过期的数据
                String expiringKeyStart = String.valueOf(
                        System.currentTimeMillis() - maxAgeMillis);
                // Rows whose createAt sorts before now minus maxAgeMillis are deleted. Example:
                // with now 5000 and maxAgeMillis 1000 the bound key is "4000", and rows whose
                // createAt compares below "4000" are removed.
                int clearedNum = db.delete(tableName, "createAt<?",
                        new String[]{expiringKeyStart});
                Logger.debug("Remove %s expired items", clearedNum);
            } else {
                // 不存在，建表
                db.execSQL(createTableSql);
            }
            cursor.close();
        } else {
            // A null cursor is treated like a missing table, so the CREATE is attempted.
            db.execSQL(createTableSql);
        }
        db.close();
        return true;
    }

    OrderDbModel[] queryByMark(String mark) {
        // String.valueOf turns a null mark into the text "null", which is then matched literally.
        return query("WHERE mark=?", String.valueOf(mark));
    }

    OrderDbModel[] queryByStatus(int status) {
        // status is an int, so it is concatenated straight into the condition without a bind
        // argument.
        return query("WHERE status=" + status);
    }

    /**
     * Rows with status 2 or 3; queryUnfinished takes 2 or 0 instead, so status 2 appears in both
     * results.
     */
    OrderDbModel[] queryPending() {
        return query("WHERE (status=2 OR status=3)");
    }

    OrderDbModel[] queryAll() {
        // An empty condition selects every row, still ordered by createAt.
        return query("");
    }

    OrderDbModel[] queryUnfinished() {
        return query("WHERE (status=2 OR status=0)");
    }

    private SQLiteDatabase openForWrite() {
        writeLock.lock();
        try {
            // openOrCreateDatabase sets the database up on the file when it is empty. A failure is
            // logged and returns null, which every caller treats as a reason to do nothing.
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.logFormatted("Open database error: %s", e.getMessage());
            return null;
        } finally {
            writeLock.unlock();
        }
    }

    void insert(OrderDbModel orderDbModel) {
        SQLiteDatabase db = available ? openForWrite() : null;
        if (db == null || !db.isOpen()) {
            return;
        }

        // A failed statement skips setTransactionSuccessful, so endTransaction rolls it back. The
        // exception is printed, not rethrown, and the caller gets no signal.
        db.beginTransaction();
        try {
            db.execSQL(insertSql, orderDbModel.toBindArgs());
            Logger.logErrorIfEnabled("Add a new OrderDbModel %s in %s: ", orderDbModel, tableName);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
    }

    private SQLiteDatabase openForRead() {
        // The read lock lets several queries open at once while a writer that is opening keeps
        // them out.
        readLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.logFormatted("Open database error: %s", e.getMessage());
            return null;
        } finally {
            readLock.unlock();
        }
    }

    private OrderDbModel[] query(String condition, String... args) {
        OrderDbModel[] orders = new OrderDbModel[0];
        SQLiteDatabase db = available ? openForRead() : null;
        if (db == null || !db.isOpen()) {
            return orders;
        }

        // Example: queryByMark("m1") runs SELECT * FROM the table WHERE mark=? ORDER BY createAt
        // DESC with "m1" bound.
        Cursor cursor = db.rawQuery(selectSql + " " + condition + " " + orderSql, args);
        Logger.debug("Query Model: %s", selectSql + " " + condition + " " + orderSql);
        if (cursor != null) {
            // The array is sized from getCount before iteration, one element per row.
            orders = new OrderDbModel[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                OrderDbModel model = OrderDbModel.fromCursor(cursor);
                orders[i++] = model;
            }
            cursor.close();
        }

        db.close();

        return orders;
    }

    void deleteByPayId(String id) {
        SQLiteDatabase db = available ? openForWrite() : null;
        if (db == null || !db.isOpen()) {
            return;
        }

        db.beginTransaction();
        try {
            Logger.debugObject("Delete an OrderDbModel: " + id);
            // An unknown payId deletes nothing and raises no error.
            db.delete(tableName, "payId=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
    }

    void updateStatus(String id, int status, int deliverState) {
        SQLiteDatabase db = available ? openForWrite() : null;
        if (db == null || !db.isOpen()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("deliverState", deliverState);

        db.beginTransaction();
        try {
            Logger.debug("Update OrderDbModel in %s: %s, %s",
                    tableName, id, status);
            // Only status and deliverState change and the other columns keep their stored values;
            // an unknown payId updates no row.
            db.update(tableName, values, "payId=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
    }
}
