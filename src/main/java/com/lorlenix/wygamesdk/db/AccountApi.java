package com.lorlenix.wygamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the accounts that logged in on this device, one row per uid, newest login
 * first. Every successful login is kept here so the login dialog can list it and sign in with it
 * again.
 */
public final class AccountApi {

    static final String TABLE = "accounts";
    static final String UID = "uid";
    static final String ACCOUNT = "account";
    static final String PWD = "pwd";
    static final String TOKEN = "token";
    static final String LOGIN_TYPE = "login_type";
    static final String PHONE = "phone";
    static final String LOGIN_TIME = "login_time";

    private static final String NEWEST_FIRST = LOGIN_TIME + " DESC";

    private static DbHelper helper;

    private static long lastLoginTime = 0;

    private AccountApi() {
    }

    private static final class DbHelper extends SQLiteOpenHelper {
        final Context context;

        DbHelper(Context context) {
            super(context, "wy_accounts.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + UID + " TEXT PRIMARY KEY, " + ACCOUNT + " TEXT, "
                    + PWD + " TEXT, " + TOKEN + " TEXT, " + LOGIN_TYPE + " TEXT, " + PHONE + " TEXT, "
                    + LOGIN_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * The database of the SDK's current context; a new context (a new app process) opens its own.
     */
    private static synchronized SQLiteDatabase db() {
        Context context = ResourceUtils.getContext();
        if (helper == null || helper.context != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The clock, never twice the same, so the newest login always sorts first.
     */
    private static synchronized long loginTime() {
        lastLoginTime = Math.max(System.currentTimeMillis(), lastLoginTime + 1);
        return lastLoginTime;
    }

    /**
     * Inserts the account, or replaces the row of the same uid, as the newest login.
     */
    public static void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put(UID, uid);
        values.put(ACCOUNT, account);
        values.put(PWD, pwd);
        values.put(TOKEN, token);
        values.put(LOGIN_TYPE, loginType);
        values.put(PHONE, phone);
        values.put(LOGIN_TIME, loginTime());
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A saved account signed in again with a new token: the token is kept and the account becomes
     * the newest. A uid not saved here changes nothing.
     */
    public static void saveAccount(String uid, String token) {
        ContentValues values = new ContentValues();
        values.put(TOKEN, token);
        values.put(LOGIN_TIME, loginTime());
        db().update(TABLE, values, UID + " = ?", new String[]{uid});
    }

    /**
     * Keeps a login made by name, password and token (the same row saveAccount writes).
     */
    public static void reportLogin(String uid, String account, String pwd, String token, String loginType, String phone) {
        saveAccount(uid, account, pwd, token, loginType, phone);
    }

    /**
     * Deletes the rows the where-clause picks; its values come in whereArgs.
     */
    public static int delete(String whereClause, String[] whereArgs) {
        return db().delete(TABLE, whereClause, whereArgs);
    }

    /**
     * All saved accounts, newest login first; read them through AccountCursor and close it.
     */
    public static Cursor queryAccounts() {
        return db().query(TABLE, null, null, null, null, null, NEWEST_FIRST);
    }

    /**
     * The account that logged in last, or null when none is saved.
     */
    public static AccountInfo queryNewestAccount() {
        AccountCursor cursor = new AccountCursor(db().query(TABLE, null, null, null, null, null, NEWEST_FIRST, "1"));
        try {
            return cursor.moveToFirst() ? cursor.getAccountInfo() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The names of the saved accounts of one login type, newest first.
     */
    public static List<String> queryAccountNames(String loginType) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{ACCOUNT}, LOGIN_TYPE + " = ?", new String[]{loginType},
                null, null, NEWEST_FIRST);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
