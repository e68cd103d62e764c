/*
 * Stand-in for the phone's SMS store (authority "sms"), which Robolectric does not have. It is
 * registered by the example and the tests with Robolectric.setupContentProvider, never by the
 * app's manifest. Rows live in an SQLite database; type 1 marks an inbox message.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsStore extends ContentProvider {

	private static final int TYPE_INBOX = 1;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name gives an in-memory database, so messages last only as long as this provider
		// instance, unlike the phone's SMS store, which keeps them on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person INTEGER, date INTEGER, body TEXT,"
						+ " read INTEGER NOT NULL DEFAULT 0, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static boolean isInbox(Uri uri) {
		return "inbox".equals(uri.getLastPathSegment());
	}

	/** content://sms/inbox answers with inbox messages only, newest first unless an order is given. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (isInbox(uri)) {
			selection = selection == null ? "type = " + TYPE_INBOX
					: "type = " + TYPE_INBOX + " AND (" + selection + ")";
		}
		return helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null,
				null, sortOrder == null ? "date DESC" : sortOrder);
	}

	/** A message inserted through content://sms/inbox is an inbox message. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (isInbox(uri)) {
			row.put("type", TYPE_INBOX);
		}
		long id = helper.getWritableDatabase().insert("sms", null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("sms", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting always throws in this stub, whereas the phone's SMS store implements delete.
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
