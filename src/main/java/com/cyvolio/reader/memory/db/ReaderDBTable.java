/*
 * Holds the SQL and URI constants for the three tables that ReaderProvider serves: books, chapters
 * and bookmarks, with one nested class for each. Each nested class pairs its column names with a
 * CREATE statement and a DROP statement. It also has a content URI that the provider's URI matcher
 * resolves to that table, and a rename-and-copy pair of statements for carrying rows into a
 * rebuilt table. The outer constants are ORDER BY clauses that callers can pass as a sort order.
 */
package com.cyvolio.reader.memory.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ReaderDBTable {
	
	/**
	 * ROWID is SQLite's implicit row id; in these tables it is the same value as the INTEGER
	 * PRIMARY KEY AUTOINCREMENT _ID column, so this orders rows by insertion.
	 */
	public static final String DEFAULT_DATA_ORDER = "ROWID ASC";
	
	/**
	 * Only READER_BOOK has the SELECTTIME column, so this order applies only to book queries; the
	 * column is declared NVARCHAR, so its values compare as text.
	 */
	public static final String ORDER_BY_SELECT = "SELECTTIME ASC";
	
	public static final String ORDER_BY_SELECT_DESC = "SELECTTIME DESC";
	
	public static final String DESC_DATA_ORDER = "ROWID DESC";
	
	
	/**
	 * Implementing BaseColumns exposes _id, and because SQLite column names are case-insensitive,
	 * the provider's _id filter matches the _ID column declared here.
	 */
	public static class ReaderBook implements BaseColumns {
		
		public static final String COLUMS_ID = "_ID";
		
		public static final String COLUMS_BOOK_ID = "BOOK_ID";
		
		public static final String COLUMS_BOOK_TITLE = "BOOK_TITLE";
		
		public static final String COLUMS_COVER_IMG_SMALL = "COVER_IMG_SMALL";
		
		/**
		 * Stored as INTEGER, unlike most columns in this table, which are NVARCHAR text.
		 */
		public static final String COLUMS_IS_CONLLECTION = "COVER_IS_CONLLECTION";
		
		public static final String COLUMS_IS_DOWNLOAD = "COVER_IS_DOWNLOAD";
		
		public static final String COLUMS_ABOUT = "ABOUT";
		
		public static final String COLUMS_ADD_TIME = "ADD_TIME";
		
		public static final String COLUMS_ISBN = "ISBN";
		
		public static final String COLUMS_IS_NEW = "IS_NEW";
		
		public static final String COLUMS_NEWC_CHAPTERID = "NEW_CHAPTERID";
		
		public static final String COLUMS_AUTHOR = "AUTHOR";
		
		public static final String COLUMS_WORD_NUM = "WORD_NUM";
		
		public static final String COLUMS_BOOK_UPDATE = "BOOK_UPDATE";
		
		public static final String COLUMS_PAY_TYPE = "PAY_TYPE";
		
		public static final String COLUMS_PAY_VALUE = "PAY_VALUE";
		
		public static final String COLUMS_STATE = "STAT";
		
		public static final String COLUMS_STATES = "STATS";
		
		public static final String COLUMS_LIMITTIME = "LIMITTIME";
		
		/**
		 * This is the column that ORDER_BY_SELECT and ORDER_BY_SELECT_DESC sort on.
		 */
		public static final String COLUMS_SELCETTIME = "SELECTTIME";
		
		public static final String COLUMS_SELCET = "SELECTS";
		
		public static final String COLUMS_TAG = "TAG";
		
		public static final String COLUMS_BOOK_PLAYAUTHOR = "BOOK_PLAYAUTHOR";
		
		public static final String COLUMS_IS_VOICE = "BOOK_ISVOICE";
		
		public static final String COLUMS_CHAPTER_NUM = "CHAPTER_NUM";
		
		public static final String COLUMS_TYPE_ID = "TYPE_ID";
		
		
		public static final String TABLE_NAME = "READER_BOOK";
		public static final Uri CONTENT_URI = Uri.parse(ReaderProvider.SCHEME
				+ ReaderProvider.AUTHORITY + "/" + TABLE_NAME);
		
		public static final String NEW_TABLE = "_temp_book";
		
		/**
		 * Renames the live table so that CREATE_TABLE can build a new one under the original name
		 * while the old rows stay readable under NEW_TABLE.
		 */
		public static final String CREATE_TEMP_BOOK = "alter table " +  TABLE_NAME +" rename to " + NEW_TABLE;
		
		/**
		 * Copies rows by position from the renamed table and adds '' as one extra last column. It
		 * only succeeds when the new table has exactly one more column than the old one, with the
		 * shared columns in the same order; for example, a 25-column old table feeds this
		 * 26-column one.
		 */
		public static final String INSERT_BOOK = "insert into " + TABLE_NAME
				+ " select *,''" + " from " +  NEW_TABLE;
		
		/**
		 * IF EXISTS lets this run on a database where the table was never created.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;


		/**
		 * The order of columns here, not the order of the constants above, fixes the positions
		 * that INSERT_BOOK relies on; COVER_IS_DOWNLOAD is created last.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMS_BOOK_ID
				+ " NVARCHAR," + COLUMS_BOOK_TITLE + " NVARCHAR,"
				+ COLUMS_COVER_IMG_SMALL + " NVARCHAR," + COLUMS_IS_CONLLECTION + " INTEGER,"
				+ COLUMS_ABOUT + " NVARCHAR," + COLUMS_ADD_TIME
				+ " NVARCHAR," + COLUMS_ISBN + " NVARCHAR," + COLUMS_IS_NEW
				+ " NVARCHAR," + COLUMS_NEWC_CHAPTERID + " NVARCHAR," + COLUMS_AUTHOR
				+ " NVARCHAR," + COLUMS_WORD_NUM + " NVARCHAR," + COLUMS_BOOK_UPDATE
				+ " NVARCHAR," + COLUMS_PAY_TYPE + " NVARCHAR," + COLUMS_PAY_VALUE
				+ " NVARCHAR," + COLUMS_STATE + " NVARCHAR," + COLUMS_STATES
				+ " NVARCHAR," + COLUMS_LIMITTIME + " NVARCHAR," + COLUMS_SELCETTIME
				+ " NVARCHAR," + COLUMS_SELCET + " NVARCHAR," + COLUMS_TAG
				+ " NVARCHAR," + COLUMS_BOOK_PLAYAUTHOR + " NVARCHAR,"
				+ COLUMS_IS_VOICE + " NVARCHAR," + COLUMS_CHAPTER_NUM + " NVARCHAR,"
				+ COLUMS_TYPE_ID + " NVARCHAR,"
				+ COLUMS_IS_DOWNLOAD + " INTEGER"
				+ ");";

	}
	
	/**
	 * Chapter rows carry both BOOK_ID and CHAPTER_ID as text, and the same rename, copy and
	 * rebuild statements as in the book table apply.
	 */
	public static class ReaderBookChater implements BaseColumns{
		
		public static final String COLUMS_ID = "_ID";
		
		public static final String COLUMS_CHAPTER_ID = "CHAPTER_ID";
		
		public static final String COLUMS_BOOK_ID = "BOOK_ID";
		
		public static final String COLUMS_CHAPTER_PAYTYPE = "CHAPTER_PAYTYPE";
		
		public static final String COLUMS_CHAPTER_PAYVALUE = "CHAPTER_PAYVALUE";
		
		public static final String COLUMS_CHAPTER_TITLE = "CHAPTER_TITLE";
		
		public static final String COLUMS_CHAPTER_CONTENT = "CHAPTER_CONTENT";
		
		public static final String COLUMS_CHAPTER_WORDNUM = "CHAPTER_WORDNUM";
		
		public static final String COLUMS_CHAPTER_READABLE = "CHAPTER_READABLE";
		
		public static final String COLUMS_CHAPTER_SOUNDTIME = "CHAPTER_SOUNDTIME";
		
		public static final String COLUMS_CHAPTER_FILESIZE = "CHAPTER_FILESIZE";
		
		public static final String COLUMS_CHAPTER_UPDATETIME = "CHAPTER_UPDATETIME";
		
		public static final String TABLE_NAME = "READER_BOOK_CHAPTER";
		public static final Uri CONTENT_URI = Uri.parse(ReaderProvider.SCHEME
				+ ReaderProvider.AUTHORITY + "/" + TABLE_NAME);
		
		public static final String NEW_TABLE = "_temp_chapter";
		
		public static final String CREATE_TEMP_BOOK = "alter table " +  TABLE_NAME +" rename to " + NEW_TABLE;
		
		public static final String INSERT_BOOK = "insert into " + TABLE_NAME
				+ " select *,''" + " from " +  NEW_TABLE;
		
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;
		
		/**
		 * BOOK_ID is created before CHAPTER_ID, the reverse of the constant order above, and that
		 * position is what the positional copy in INSERT_BOOK uses.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMS_BOOK_ID
				+ " NVARCHAR," + COLUMS_CHAPTER_ID + " NVARCHAR,"
				+ COLUMS_CHAPTER_PAYTYPE + " NVARCHAR," + COLUMS_CHAPTER_PAYVALUE
				+ " NVARCHAR," + COLUMS_CHAPTER_TITLE + " NVARCHAR,"
				+ COLUMS_CHAPTER_CONTENT + " NVARCHAR," + COLUMS_CHAPTER_WORDNUM
				+ " NVARCHAR," + COLUMS_CHAPTER_READABLE + " NVARCHAR,"
				+ COLUMS_CHAPTER_SOUNDTIME + " NVARCHAR," + COLUMS_CHAPTER_FILESIZE + " NVARCHAR,"
				+ COLUMS_CHAPTER_UPDATETIME + " NVARCHAR"
				+ ");";
	}
	
	
	/**
	 * Each bookmark row stores an INTEGER START value for a chapter of a book, with the chapter
	 * title and content saved alongside.
	 */
	public static class ReaderMark implements BaseColumns {
		public static final String COLUMS_ID = "_ID";

		public static final String COLUMS_BOOK_ID = "BOOK_ID";

		public static final String COLUMS_CHAPTER_ID = "CHAPTER_ID";

		public static final String COLUMS_CHAPTER_TITLE = "CHAPTER_TITLE";

		public static final String COLUMS_START = "START";

		public static final String COLUMS_CHAPTER_CONTENT = "CHAPTER_CONTENT";



		public static final String TABLE_NAME = "READER_MARK";
		public static final Uri CONTENT_URI = Uri.parse(ReaderProvider.SCHEME
				+ ReaderProvider.AUTHORITY + "/" + TABLE_NAME);

		public static final String NEW_TABLE = "_temp_mark";
		
		public static final String CREATE_TEMP_BOOK = "alter table " +  TABLE_NAME +" rename to " + NEW_TABLE;
		
		public static final String INSERT_BOOK = "insert into " + TABLE_NAME
				+ " select *,''" + " from " +  NEW_TABLE;
		
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;
		
		/**
		 * START is the only INTEGER column besides _ID; the rest are NVARCHAR text.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMS_BOOK_ID
				+ " NVARCHAR," + COLUMS_CHAPTER_ID + " NVARCHAR,"
				+ COLUMS_CHAPTER_TITLE + " NVARCHAR," + COLUMS_START
				+ " INTEGER," + COLUMS_CHAPTER_CONTENT + " NVARCHAR" 
				+ ");";
	}
	

}
