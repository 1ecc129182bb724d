/*
 * Wraps a cursor over the accounts table and turns the row it is on into an AccountInfo, finding
 * each column by the names AccountApi defines.
 */
package com.lorlenix.wygamesdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * Reads the rows of AccountApi.queryAccounts as AccountInfo.
 */
public class AccountCursor extends CursorWrapper {

    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row, so moveToFirst or moveToNext must come first. getColumnIndexOrThrow
     * throws IllegalArgumentException when the query left a column out, such as the name-only
     * query of queryAccountNames.
     */
    public AccountInfo getAccountInfo() {
        return new AccountInfo(
                getString(getColumnIndexOrThrow(AccountApi.UID)),
                getString(getColumnIndexOrThrow(AccountApi.ACCOUNT)),
                getString(getColumnIndexOrThrow(AccountApi.PWD)),
                getString(getColumnIndexOrThrow(AccountApi.TOKEN)),
                getString(getColumnIndexOrThrow(AccountApi.LOGIN_TYPE)),
                getString(getColumnIndexOrThrow(AccountApi.PHONE)),
                getLong(getColumnIndexOrThrow(AccountApi.LOGIN_TIME)));
    }
}
