/*
 * Declares the table that a content provider's data uris map onto, with creation, SQL-style query,
 * insert, update and delete calls, plus conversion of cursor rows into typed objects.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * The table behind the content provider's data uris.
 */
public interface IDataSql<T> {

    String getTableName();

    void onCreate(Context context);

    Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
                 String having, String sortOrder);

    /**
     * Turns the rows of a cursor, such as one returned by query, into a list of T.
     */
    List<T> cursor2List(Context context, Cursor cursor);

    T insert(Context context, ContentValues values);

    int delete(Context context, String selection, String[] selectionArgs);

    int update(Context context, ContentValues values, String selection, String[] selectionArgs);
}
