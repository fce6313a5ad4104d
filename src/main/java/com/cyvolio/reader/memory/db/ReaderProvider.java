/*
 * Exposes the reader database through a ContentProvider, mapping each content URI to one of the
 * three tables defined in ReaderDBTable. Every CRUD call finds its table through
 * getMatchTableName, and query, update and delete narrow item URIs (table/#) to one _id through
 * itemSelection and itemSelectionArgs. Writes that change rows notify the content resolver on the
 * same URI, which cursors from query watch through setNotificationUri. The SQLiteOpenHelper builds
 * the schema on first use and rebuilds it for the listed old versions. bulkInsert and applyBatch
 * each wrap their writes in one transaction.
 */
package com.cyvolio.reader.memory.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class ReaderProvider extends ContentProvider {
	
	private static final String TAG = ReaderProvider.class.getSimpleName();
	
	public static final String AUTHORITY = "com.cyvolio.reader.provider";

	public static final String SCHEME = "content://";

	private static final String DATABASE_NAME = "xunlei_reader.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final int DATABASE_OLD = 3;

	/**
	 * UriMatcher's # matches one numeric path segment, so READER_MARK/7 matches, while
	 * READER_MARK/abc matches nothing and is rejected as an unknown URI.
	 */
	public static final String WILDCARDS = "/#";

	public static final String MATHCHER_TYPE_ITEM = "com.cyvolio.reader.provider.item/readerdata";

	public static final String MATHCHER_TYPE_ALL = "com.cyvolio.reader.provider.dir/readerdata";

	public static final String MATHCHER_TYPE_PRIVATE = "com.cyvolio.reader.provider.private/readerdata";
	
	/**
	 * Static and filled once in the block below, so every provider instance shares the same URI
	 * patterns.
	 */
	protected static final UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static final int URL_READER_BOOK = 0;
	
	static final int URL_READER_BOOK_ID = 1;
	
	static final int URL_READER_BOOK_CHATER = 3;
	
	static final int URL_READER_BOOK_CHATER_ID = 4;
	
	static final int URL_READER_MARK = 5;
	
	static final int URL_READER_MARK_ID = 6;

	static {
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderBook.TABLE_NAME,
				URL_READER_BOOK);
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderBook.TABLE_NAME
				+ WILDCARDS, URL_READER_BOOK_ID);
		
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderBookChater.TABLE_NAME,
				URL_READER_BOOK_CHATER);
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderBookChater.TABLE_NAME
				+ WILDCARDS, URL_READER_BOOK_CHATER_ID);
		
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderMark.TABLE_NAME,
				URL_READER_MARK);
		mUriMatcher.addURI(AUTHORITY, ReaderDBTable.ReaderMark.TABLE_NAME
				+ WILDCARDS, URL_READER_MARK_ID);
	
	}
	
	
	protected DatabaseHelper mOpenHelper;
	
	protected class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}


		/**
		 * Versions 3 and 2 lose all stored rows, because the three tables are dropped and created
		 * afresh. Any other old version matches no case, and the schema is left as it was.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			switch(oldVersion) { 
			case DATABASE_OLD:
				dropTable(db);
				onCreate(db);
				break;
			case 2:
				dropTable(db);
				onCreate(db);
				break;
			}
			
			
		}

		/**
		 * Needs the renamed _temp_ tables from onChange and the new tables from createTable to
		 * exist first, since each INSERT reads the old table and writes the new one.
		 */
		private void insertData(SQLiteDatabase db) {
			db.execSQL(ReaderDBTable.ReaderBook.INSERT_BOOK);
			
			db.execSQL(ReaderDBTable.ReaderBookChater.INSERT_BOOK);
			
			db.execSQL(ReaderDBTable.ReaderMark.INSERT_BOOK);
			
		}  
		
		/**
		 * Renames the three live tables to their _temp_ names, which frees the original names for
		 * createTable.
		 */
		private void onChange(SQLiteDatabase db) {
			db.execSQL(ReaderDBTable.ReaderBook.CREATE_TEMP_BOOK);
			
			db.execSQL(ReaderDBTable.ReaderBookChater.CREATE_TEMP_BOOK);
			
			db.execSQL(ReaderDBTable.ReaderMark.CREATE_TEMP_BOOK);
			
		}


		private void createTable(SQLiteDatabase db) {
			db.execSQL(ReaderDBTable.ReaderBook.CREATE_TABLE);
			
			db.execSQL(ReaderDBTable.ReaderBookChater.CREATE_TABLE);
			
			db.execSQL(ReaderDBTable.ReaderMark.CREATE_TABLE);
		}

		/**
		 * IF EXISTS in each statement lets this run when some of the tables are missing.
		 */
		private void dropTable(SQLiteDatabase db) {
			db.execSQL(ReaderDBTable.ReaderBook.DROP_TABLE);
			
			db.execSQL(ReaderDBTable.ReaderBookChater.DROP_TABLE);
			
			db.execSQL(ReaderDBTable.ReaderMark.DROP_TABLE);
		}
	}


	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened, and created or upgraded, on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		
		Log.e("contentprovider", "启动contentprovider");
		
		return true;
	}

	/**
	 * An item URI deletes only the row with its id, within the caller's selection.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = getMatchTableName(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(tableName, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs));
		// Observers are notified only when at least one row was removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	/**
	 * Collection URIs report the dir type and item URIs the item type, for all three tables; any
	 * other URI throws.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (mUriMatcher.match(uri)) {
		case URL_READER_BOOK:
			type = MATHCHER_TYPE_ALL;
			break;
		case URL_READER_BOOK_ID:
			type = MATHCHER_TYPE_ITEM;
			break;
		case URL_READER_BOOK_CHATER:
			type = MATHCHER_TYPE_ALL;
			break;
		case URL_READER_BOOK_CHATER_ID:
			type = MATHCHER_TYPE_ITEM;
			break;
		case URL_READER_MARK:
			type = MATHCHER_TYPE_ALL;
			break;
		case URL_READER_MARK_ID:
			type = MATHCHER_TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("UnKnown URI" + uri);
		}
		return type;
	}

	/**
	 * The id segment of an item URI is ignored, because getMatchTableName maps it to the same
	 * table and the values decide the row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = insertByContentValues(db, uri, values);
		// db.insert returns -1 on failure, so a failed insert yields null; on success the caller's
		// URI comes back unchanged, without the new row id.
		if (rowId > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			uri = null;
		}

		return uri;
	}
	
	/**
	 * All rows go in under one transaction, so if an insert throws, endTransaction rolls back
	 * every row and the exception skips the notify. The count returned is values.length, for
	 * example 3 for three value sets; an empty array returns 0 but still notifies.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numInserted = 0;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();          
		db.beginTransaction();

		try {
			int len = values.length;
			for (int i = 0; i < len; i++) {
				insertByContentValues(db, uri, values[i]);
			}
			numInserted = len;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return numInserted;
	}

	private long insertByContentValues(SQLiteDatabase db, Uri uri, ContentValues values) {
		String tableName = getMatchTableName(uri);
		return db.insert(tableName, null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String tableName = getMatchTableName(uri);
		// A readable database is enough for queries, and the notification URI ties the cursor to
		// later notifyChange calls on this URI.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cr = db.query(tableName, projection, itemSelection(uri, selection),
				itemSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		if (cr != null) {
			cr.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cr;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tableName = getMatchTableName(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count = db.update(tableName, values, itemSelection(uri, selection), itemSelectionArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** An item URI's row id joins the caller's selection; a collection URI leaves it as it is. */
	private static String itemSelection(Uri uri, String selection) {
		return isItemUri(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
	}

	/**
	 * The row id is appended after the caller's args so it binds the _id=? that itemSelection adds
	 * last. For example, READER_MARK/7 with selection BOOK_ID=? and args [b1] gives (BOOK_ID=?)
	 * AND (_id=?) with args [b1, 7]; a null selection gives just _id=? with [7].
	 */
	private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
		return isItemUri(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	/**
	 * True only for the three table/# patterns.
	 */
	private static boolean isItemUri(Uri uri) {
		int match = mUriMatcher.match(uri);
		return match == URL_READER_BOOK_ID || match == URL_READER_BOOK_CHATER_ID || match == URL_READER_MARK_ID;
	}

	/**
	 * The collection URI and item URI of a table map to the same name. An unmatched URI throws
	 * IllegalArgumentException, so every CRUD method rejects it before touching the database.
	 */
	private String getMatchTableName(Uri uri) {
		String tableName = null;
		switch (mUriMatcher.match(uri)) {
		case URL_READER_BOOK:
		case URL_READER_BOOK_ID:
			tableName = ReaderDBTable.ReaderBook.TABLE_NAME;
			break;
		case URL_READER_BOOK_CHATER:
		case URL_READER_BOOK_CHATER_ID:
			tableName = ReaderDBTable.ReaderBookChater.TABLE_NAME;
			break;
		case URL_READER_MARK:
		case URL_READER_MARK_ID:
			tableName = ReaderDBTable.ReaderMark.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("UnKnown URI" + uri);
		}
		return tableName;
	}


	/**
	 * super.applyBatch runs each operation through this provider's insert, update and delete on
	 * the same helper's writable database and thread, so they join this transaction. If one
	 * throws, setTransactionSuccessful is skipped and all are rolled back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
	
}
