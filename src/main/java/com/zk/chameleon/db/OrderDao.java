/*
 * Keeps orders in one SQLite table with a JSON copy of each order and an uploaded flag. The helper
 * opens the database file only on the first read or write, so building the DAO is cheap.
 * getInstance keeps one DAO per Application object and builds a new one when a different object is
 * passed. findAll and delete share inClause, so the placeholders always line up one-to-one with
 * the order numbers bound to them.
 */
package com.zk.chameleon.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The locally kept orders (PayInfo rows), one SQLite database (zk_order.db) per application.
 * Table pay_order: out_trade_no (key), pay_info (the PayInfo as Gson JSON), uploaded (0 or 1).
 * PayManager.uploadPay sends the order numbers not yet uploaded; once the server has answered it
 * marks them uploaded (update), so they are not sent again, hands the orders the server picked to
 * the game and deletes those rows.
 */
public class OrderDao {
    /**
     * Table name used by the create statement and by every query below.
     */
    private static final String TABLE = "pay_order";
    /**
     * Replaced whenever getInstance receives a different Application object.
     */
    private static OrderDao sInstance;
    private final Application mApplication;
    private final SQLiteOpenHelper mHelper;
    /**
     * One Gson reused for every pay_info row that findAll parses.
     */
    private final Gson mGson = new Gson();

    private OrderDao(Application application) {
        this.mApplication = application;
        // Database version 1. The file is opened lazily by getReadableDatabase or
        // getWritableDatabase, and onCreate runs only when the file does not exist yet.
        this.mHelper = new SQLiteOpenHelper(application, "zk_order.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key allows at most one row per order number. uploaded defaults to 0,
                // so a new row counts as not yet uploaded.
                db.execSQL("CREATE TABLE " + TABLE + " (out_trade_no TEXT PRIMARY KEY, pay_info TEXT,"
                        + " uploaded INTEGER NOT NULL DEFAULT 0)");
            }

            // Runs only when the version passed above is higher than the one stored in the file.
            // At version 1 there is nothing to migrate.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized, so two threads cannot build two DAOs at once. The != test compares identity,
     * so any other Application object gets a fresh DAO.
     */
    public static synchronized OrderDao getInstance(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new OrderDao(application);
        }
        return sInstance;
    }

    /** Order numbers of the stored orders not yet uploaded. */
    public List<String> findAllOrderNo() {
        List<String> list = new ArrayList<>();
        // The "0" argument is text, but SQLite converts it to a number when comparing it with the
        // INTEGER column. An empty table gives an empty list, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"out_trade_no"},
                "uploaded = ?", new String[]{"0"}, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    /** Marks every stored order not yet uploaded as uploaded. */
    public void update() {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        // A single statement flips every row still at 0, whichever numbers were read before. Rows
        // already at 1 are left alone.
        mHelper.getWritableDatabase().update(TABLE, values, "uploaded = ?", new String[]{"0"});
    }

    /** The stored orders with these order numbers. */
    public List<PayInfo> findAll(List<String> outTradeNos) {
        List<PayInfo> list = new ArrayList<>();
        // This guard is needed because inClause always emits at least one placeholder, so an empty
        // list would give "IN (?)" with nothing to bind.
        if (outTradeNos.isEmpty()) {
            return list;
        }
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"pay_info"},
                inClause(outTradeNos), outTradeNos.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                // Turns each stored JSON string back into a PayInfo.
                list.add(mGson.fromJson(cursor.getString(0), PayInfo.class));
            }
        }
        return list;
    }

    /** Deletes the stored orders with these order numbers. */
    public void delete(List<String> outTradeNos) {
        // Same empty-list guard as findAll, for the same placeholder reason.
        if (!outTradeNos.isEmpty()) {
            mHelper.getWritableDatabase().delete(TABLE, inClause(outTradeNos), outTradeNos.toArray(new String[0]));
        }
    }

    /** "out_trade_no IN (?,?,…)" with one placeholder per order number. */
    private static String inClause(List<String> outTradeNos) {
        // Begins with the first placeholder and appends ",?" for each further number. Three
        // numbers give "out_trade_no IN (?,?,?)".
        StringBuilder clause = new StringBuilder("out_trade_no IN (?");
        for (int i = 1; i < outTradeNos.size(); i++) {
            clause.append(",?");
        }
        return clause.append(")").toString();
    }
}
