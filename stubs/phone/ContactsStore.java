/*
 * Stand-in for the phone's contacts (authority "com.android.contacts"), which Robolectric does
 * not have. It is registered by the example and the tests with Robolectric.setupContentProvider,
 * never by the app's manifest. Contacts live in an SQLite database.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class ContactsStore extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " display_name TEXT, number TEXT, data15 BLOB)");
				// A contact with a photo points at its photo directory, as the phone's does.
				db.execSQL("CREATE VIEW phone_lookup AS SELECT _id, display_name, number,"
						+ " CASE WHEN data15 IS NULL THEN NULL ELSE"
						+ " 'content://com.android.contacts/contacts/' || _id || '/photo' END"
						+ " AS photo_thumb_uri FROM contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * phone_lookup/NUMBER answers with the contact that has that number; contacts/ID/photo answers
	 * with that contact's photo bytes in data15, or with no row when it has none.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
			// Matches the number exactly as stored, unlike the phone's lookup, which also finds
			// numbers written in other formats.
			return db.query("phone_lookup", projection, "number = ?", new String[] { path.get(1) },
					null, null, null);
		}
		if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
			return db.query("contacts", projection, "_id = ? AND data15 IS NOT NULL",
					new String[] { path.get(1) }, null, null, null);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** Adds a contact from display_name, number and, if given, photo bytes in data15. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("contacts", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The phone's provider allows updates and deletes; here both throw.
		throw new UnsupportedOperationException("update");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike the phone's provider.
		return null;
	}
}
