/*
 * Stand-in for the phone's SMS provider (content://sms), which Robolectric lacks. It holds the
 * messages put into it and answers a query on sms/inbox; the start and the tests register it.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmsInboxProvider extends ContentProvider {
    private final List<ContentValues> inbox = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Keeps a message with its "address", "body" and "date" (epoch milliseconds).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inbox.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(inbox.size()));
    }

    /**
     * Answers with the asked columns in the asked order, newest first when the order is "date desc".
     * "_id" is the message's place in the inbox; a column that no message holds is null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<ContentValues> messages = new ArrayList<ContentValues>(inbox);
        if ("date desc".equals(sortOrder)) {
            Collections.sort(messages, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    return b.getAsLong("date").compareTo(a.getAsLong("date"));
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues message : messages) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = "_id".equals(projection[i]) ? inbox.indexOf(message) + 1 : message.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
