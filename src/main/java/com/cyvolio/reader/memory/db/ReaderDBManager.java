/*
 * Wraps all reads and writes of three content-provider tables (books, book chapters and bookmarks)
 * behind static methods that take a ContentResolver. Private helpers map rows in both directions:
 * the *ToContentValues methods turn model objects into column values for inserts and updates, and
 * the *ByCursor methods turn the current cursor row back into a model object. Each query method
 * runs the query, walks the cursor from first row to last, maps each row and closes the cursor in
 * finally. A failed query therefore returns what was collected so far (a list, null or false)
 * instead of throwing. Batch writes go through applyBatch on the provider authority, and their
 * failures are only printed. Column names are string literals repeated across writers, readers and
 * selections, so renaming a column means changing it in every one of them.
 */
package com.cyvolio.reader.memory.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.BookMark;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.util.Tools;

import java.util.ArrayList;

/**
 * 数据库相关操作
 */
public class ReaderDBManager {

	private static final String TAG = "ReaderDBManager";

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ReaderDBManager() {
		super();
	}

	/**  
	* 描述:本地书籍（非有声）
	*/
	public static ArrayList<Book> getLocalBookList(ContentResolver resolver, String orderBy ) {
		ArrayList<Book> books = new ArrayList<Book>();
		// BOOK_ISVOICE is compared as the text '0', the value bookToContentValues fills in when a
		// book has no voice flag.
		String where = "BOOK_ISVOICE='0'" ;
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			// orderBy becomes the whole ORDER BY clause, and null leaves the order to the
			// provider. The null projection asks for every column, which getBookByCursor needs.
			cursor = resolver.query(uri, null,where , null, orderBy);			
			if (cursor != null && cursor.getCount() != 0) {
				// A new cursor sits before its first row, so moveToFirst is needed before the
				// isAfterLast loop. The getCount check skips the walk on an empty result.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Book book = getBookByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			// Any failure, including a column missing in getBookByCursor, ends the walk early. The
			// books read up to that point are still returned.
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return books;
	}
	
	/**  
	* 描述:获取听书列表
	*/
	public static ArrayList<Book> getTingshuList(ContentResolver resolver ) {
		ArrayList<Book> books = new ArrayList<Book>();
		// Only audiobooks (voice flag '1') that are also marked collected. Audiobooks that are not
		// collected are left out.
		String where = "BOOK_ISVOICE='1'and COVER_IS_CONLLECTION='1'" ;
		// ROWID ascending lists rows in the order they were inserted.
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			cursor = resolver.query(uri, null,where , null, orderBy);			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Book book = getBookByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return books;
	}
	
	/**  
	* 描述:按指定排序获取本地书籍（非有声）
	*/
	public static ArrayList<Book> getLocalBookListOrderBySelect(ContentResolver resolver, String column ) {
		ArrayList<Book> books = new ArrayList<Book>();
		String where = "BOOK_ISVOICE='0'" ;
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			// Behaves like getLocalBookList. column is used as the entire ORDER BY clause, so it
			// may carry a direction, for example a column name followed by DESC.
			cursor = resolver.query(uri, null,where , null, column);			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Book book = getBookByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return books;
	}
	
	public static ArrayList<Book> getLocalFavBookList(ContentResolver resolver ) {
		ArrayList<Book> books = new ArrayList<Book>();
		// Collected books of both kinds, text and audio, because BOOK_ISVOICE is not filtered
		// here.
		String where = "COVER_IS_CONLLECTION='1'";
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			cursor = resolver.query(uri, null,where , null, orderBy);			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Book book = getBookByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return books;
	}
	
	/**
	 * Returns every stored row with this id, or an empty list when none exists.
	 * synchronousBookCase and insertOrUpdateBook use its size as their existence test.
	 */
	public static ArrayList<Book> getBookById(ContentResolver resolver,String book_id ) {
		ArrayList<Book> books = new ArrayList<Book>();
		String where = "BOOK_ID=?";
		// The id is bound as a selection argument, not spliced into the SQL. String.valueOf turns
		// a null id into the text "null", so a null id matches only a row whose id is that text.
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			cursor = resolver.query(uri, null,where , whereArgs, orderBy);			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Book book = getBookByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return books;
	}
	/**
	 * Removes only the book row and returns the count of deleted rows reported by the provider.
	 * The book's chapters stay until deleteChapterByBookId is called.
	 */
	public static int deleteLocalBookById(ContentResolver resolver,String book_id ) {
		String where = "BOOK_ID=?";
		Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
		return resolver.delete(uri, where, new String[] { String.valueOf(book_id) });
	}
	
	/**
	 * Replaces the whole book table with the given list. A null list leaves the table untouched.
	 * An empty list deletes every row and inserts none.
	 */
	public static void refreshLocalBook(ContentResolver resolver,ArrayList<Book> books) {
		if (books != null) {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			ArrayList<ContentProviderOperation> opers = new ArrayList<ContentProviderOperation>();
			// The null selection makes this delete remove every book row, text and audio alike,
			// not just the ones being re-inserted.
			opers.add(ContentProviderOperation.newDelete(uri).withSelection(null, null).build());
			 final int size = books.size();
			 for( int i=0; i<size; i++) {
				 final Book book = books.get(i);
				 // Set on the caller's object before its values are built, so every inserted row
				 // is marked collected and the caller's books change too.
				 book.is_collection = 1;
				 opers.add(ContentProviderOperation.newInsert(uri)
						            .withValues(bookToContentValues(book)).build());
			 }
			 try {
				 // Operations run in list order, so the delete lands before the inserts.
				 // RemoteException and OperationApplicationException are only printed, so the
				 // caller cannot tell whether the table was replaced.
				 resolver.applyBatch("com.cyvolio.reader.provider", opers);
			 } catch (RemoteException e) {
				e.printStackTrace();
			 } catch (OperationApplicationException e) {
				e.printStackTrace();
			 }
		}
	}

	/**  
	* 描述:根据书籍id获取书籍信息
	*/
	public static Book getConllect(ContentResolver resolver, String bookid){
		Book book = null;
		String where = "BOOK_ID=?";
		String[] whereArgs = new String[] { String.valueOf(bookid) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBook.CONTENT_URI;
			cursor = resolver.query(uri, null, where , whereArgs, orderBy);			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// book is overwritten on each row, so if several rows share the id, the last one
				// in ROWID order is returned.
				while (!cursor.isAfterLast()) {					
					book = getBookByCursor(cursor);
					cursor.moveToNext();
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if( cursor != null){
				cursor.close();
			}
		}	
		return book;
	}
	
	/**  
	* 描述:根据id收藏或者不收藏
	*/
	public static void conllectBook(ContentResolver resolver, String bookid, boolean isConllection){
		ContentValues conllectValues = new ContentValues();
		// The flag is stored as integer 1 or 0. It is the same column that getTingshuList and
		// getLocalFavBookList filter on.
		conllectValues.put("COVER_IS_CONLLECTION", isConllection ? 1 : 0);
		String where = "BOOK_ID=?";
		// Updates every row with this id. When none exists nothing is inserted, so the book must
		// already be stored for the flag to take effect.
		resolver.update(ReaderDBTable.ReaderBook.CONTENT_URI, conllectValues, where, new String[] { String.valueOf(bookid) });
	}
	
	/**  
	* 描述:章节全部变为可读
	*/
	public static void conllectChapter(ContentResolver resolver, String bookid){
		// Marks every chapter of the book readable in one update, the same change
		// updateBookMessage(resolver, book_id) makes. Afterwards getChapterListMoney returns
		// nothing for that book, and getChapterListFree returns all of its chapters.
		ContentValues conllectValues = new ContentValues();
		conllectValues.put("CHAPTER_READABLE", "1");
		String where = "BOOK_ID=?";
		resolver.update(ReaderDBTable.ReaderBookChater.CONTENT_URI, conllectValues, where, new String[] { String.valueOf(bookid) });
	}

	/**  
	* 描述:同步书架
	*/
	public static void synchronousBookCase(ContentResolver resolver,ArrayList<Book> books){
		// books must not be null. Each book costs one query plus one insert or update, outside any
		// batch. A failure part-way through leaves the earlier books already written.
		final int size = books.size();
		 for( int i=0; i<size; i++) {
			 final Book book = books.get(i);
			ArrayList<Book> book_local = getBookById(resolver, book.book_id);
			if (book_local == null || book_local.size() == 0) {
				book.is_collection = 1; // a book on the server's shelf is collected, as the update below sets it
				ContentValues values = bookToContentValues(book);
				resolver.insert(ReaderDBTable.ReaderBook.CONTENT_URI, values);
			} else {
				// An existing row only has its collection flag raised. Its title, cover and every
				// other column keep their stored values.
				ContentValues conllectValues = new ContentValues();
				conllectValues.put("COVER_IS_CONLLECTION", 1);
				String where = "BOOK_ID=?";
				resolver.update(ReaderDBTable.ReaderBook.CONTENT_URI, conllectValues, where, new String[] { String.valueOf(book.book_id) });
			}			
		 }
	}
	
	/**  
	* 描述:加入书架
	*/
	public static void insertOrUpdateBook(ContentResolver resolver,Book book){
		// A null book is ignored. A new book is inserted with every column from
		// bookToContentValues. An existing one gets all of those columns overwritten, which also
		// resets SELECTS to 0 and SELECTTIME to the current time.
		if(book != null){
			ArrayList<Book> book_local = getBookById(resolver, book.book_id);
			ContentValues values = bookToContentValues(book);
			// Unlike synchronousBookCase, the collection flag written is whatever the book already
			// holds; it is not forced to 1.
			if (book_local == null || book_local.size() == 0) {				
				resolver.insert(ReaderDBTable.ReaderBook.CONTENT_URI, values);
			} else {
				// BOOK_ID is dropped from the update values because the row is located by the
				// selection on that same id.
				values.remove("BOOK_ID");
				String where = "BOOK_ID=?";
				resolver.update(ReaderDBTable.ReaderBook.CONTENT_URI, values, where, new String[] { String.valueOf(book.book_id) });
			}
		}
	}
	
	/**  
	* 描述:更新时间
	*/
	public static void updateTime(ContentResolver resolver,Book book){
		// Only the book's id is read. selsectToContentValuse supplies the two columns that change,
		// so the rest of the row is untouched.
		if(book != null){
			ContentValues values = selsectToContentValuse(book);			
			String where = "BOOK_ID=?";
			resolver.update(ReaderDBTable.ReaderBook.CONTENT_URI, values, where, new String[] { String.valueOf(book.book_id) });
		}
	}
	
	/**  
	* 描述:更新书籍下载状态
	*/
	public static void updateDownloadBook(ContentResolver resolver, String book_id, String is_download){
		ContentValues values = new ContentValues();
		// is_download is stored as the given text. bookToContentValues writes the same column from
		// the book's is_download field.
		values.put("COVER_IS_DOWNLOAD", is_download);
		String where = "BOOK_ID=?";
		resolver.update(ReaderDBTable.ReaderBook.CONTENT_URI, values, where, new String[] { String.valueOf(book_id) });
	}
	
	/**  
	* 描述:标记为已选并记录选择时间
	*/
	private static ContentValues selsectToContentValuse(Book book){
		// Sets SELECTS to "1" and SELECTTIME to Tools.getCurrentTime(). bookToContentValues writes
		// SELECTS as 0, so inserting or fully updating a book clears the mark set here.
		ContentValues values = new ContentValues();
		values.put("SELECTS", "1");
		values.put("SELECTTIME", Tools.getCurrentTime());
		return values;
	}
	
	/**
	 * Writes every column that getBookByCursor reads back, with one exception: SELECTS is always
	 * written as 0, not taken from book_select. SELECTTIME is written here but never read back.
	 */
	private static ContentValues bookToContentValues(Book book) {
		ContentValues values = new ContentValues();
		values.put("LIMITTIME", book.book_limittime_free);/*限时免费时间*/
		values.put("STATS", book.book_status);/*连载状态*/
		values.put("BOOK_ID", book.book_id);
		values.put("BOOK_TITLE", book.book_title);
		values.put("COVER_IMG_SMALL", book.book_coverimg_small);
		values.put("COVER_IS_CONLLECTION", book.is_collection);
		values.put("COVER_IS_DOWNLOAD", book.is_download);
		values.put("ABOUT", book.book_about);
		values.put("AUTHOR", book.book_author);
		values.put("WORD_NUM", book.book_wordnum);
		values.put("BOOK_UPDATE", book.book_uptime);
		values.put("ADD_TIME", book.book_addtime);
		values.put("ISBN", book.book_isbn);
		values.put("IS_NEW", book.book_isnew);
		values.put("NEW_CHAPTERID", book.book_newchapterid);
		values.put("PAY_TYPE", book.book_paytype);
		values.put("PAY_VALUE", book.book_payvalue);
		// STAT holds book_state. It is a separate column from STATS, which holds book_status.
		values.put("STAT", book.book_state);
		values.put("TAG", book.book_tag);
		values.put("TYPE_ID", book.book_typeid);
		values.put("BOOK_PLAYAUTHOR", book.book_playauthor);
		values.put("CHAPTER_NUM", book.book_chapternum);
		// An empty or null voice flag defaults to "0", on the caller's book as well, so the row
		// appears in non-voice lists such as getLocalBookList.
		if(book.book_isvoice == null || book.book_isvoice.length()<=0){
			book.book_isvoice = "0";
		}
		values.put("BOOK_ISVOICE", book.book_isvoice);
		values.put("SELECTTIME", Tools.getCurrentTime());
		values.put("SELECTS", 0);
		return values;
	}
	
	/**
	 * Writes the full chapter row, including BOOK_ID: the same eleven columns that
	 * getChapterByCursor reads back.
	 */
	private static ContentValues chapterToContentValues(Chapter chapter) {
		ContentValues values = new ContentValues();
		values.put("BOOK_ID", chapter.chapter_bookid);
		values.put("CHAPTER_ID", chapter.chapter_id);
		values.put("CHAPTER_CONTENT", chapter.chapter_content);
		values.put("CHAPTER_PAYTYPE", chapter.chapter_paytype);
		values.put("CHAPTER_PAYVALUE", chapter.chapter_payvalue);
		values.put("CHAPTER_READABLE", chapter.chapter_readable);
		values.put("CHAPTER_TITLE", chapter.chapter_title);
		values.put("CHAPTER_UPDATETIME", chapter.chapter_updatetime);
		values.put("CHAPTER_WORDNUM", chapter.chapter_wordnum);
		
		values.put("CHAPTER_SOUNDTIME", chapter.chapter_soundtime);
		values.put("CHAPTER_FILESIZE", chapter.chapter_filesize);
		return values;
	}
	
	/**
	 * Holds only the columns a download fills in. BOOK_ID and CHAPTER_READABLE are left out, so an
	 * update keeps the row's book and its readable flag. updateDownloadChapterList finds the row
	 * by its selection.
	 */
	private static ContentValues chapterDownloadToContentValues(Chapter chapter) {
		ContentValues values = new ContentValues();
		values.put("CHAPTER_ID", chapter.chapter_id);
		values.put("CHAPTER_CONTENT", chapter.chapter_content);
		values.put("CHAPTER_PAYTYPE", chapter.chapter_paytype);
		values.put("CHAPTER_PAYVALUE", chapter.chapter_payvalue);
		values.put("CHAPTER_TITLE", chapter.chapter_title);
		return values;
	}
	
	/**
	 * Maps the cursor's current row without moving the cursor. Each named column must be present,
	 * because getColumnIndex gives -1 for a missing one. The callers here query with a null
	 * projection, which returns all columns.
	 */
	private static Book getBookByCursor(Cursor cursor) {
		Book book = null;
		if( cursor != null) {
			book = new Book();
			book.book_id = cursor.getString(cursor.getColumnIndex("BOOK_ID"));
			book.book_title = cursor.getString(cursor.getColumnIndex("BOOK_TITLE"));
			book.book_coverimg_small = cursor.getString(cursor.getColumnIndex("COVER_IMG_SMALL"));
			// The collection and download flags are read as ints; every other field is read as a
			// string.
			book.is_collection = cursor.getInt(cursor.getColumnIndex("COVER_IS_CONLLECTION"));
			book.is_download = cursor.getInt(cursor.getColumnIndex("COVER_IS_DOWNLOAD"));
			
			
			book.book_about = cursor.getString(cursor.getColumnIndex("ABOUT"));
			book.book_addtime = cursor.getString(cursor.getColumnIndex("ADD_TIME"));
			book.book_isbn = cursor.getString(cursor.getColumnIndex("ISBN"));
			book.book_isnew = cursor.getString(cursor.getColumnIndex("IS_NEW"));
			book.book_newchapterid = cursor.getString(cursor.getColumnIndex("NEW_CHAPTERID"));
			book.book_paytype = cursor.getString(cursor.getColumnIndex("PAY_TYPE"));
			book.book_payvalue = cursor.getString(cursor.getColumnIndex("PAY_VALUE"));
			book.book_state = cursor.getString(cursor.getColumnIndex("STAT"));
			book.book_tag = cursor.getString(cursor.getColumnIndex("TAG"));
			book.book_typeid = cursor.getString(cursor.getColumnIndex("TYPE_ID"));
			book.book_author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
			book.book_uptime = cursor.getString(cursor.getColumnIndex("BOOK_UPDATE"));
			book.book_wordnum = cursor.getString(cursor.getColumnIndex("WORD_NUM"));
			book.book_status = cursor.getString(cursor.getColumnIndex("STATS"));
			book.book_limittime_free = cursor.getString(cursor.getColumnIndex("LIMITTIME"));
			book.book_select = cursor.getString(cursor.getColumnIndex("SELECTS"));
			book.book_playauthor = cursor.getString(cursor.getColumnIndex("BOOK_PLAYAUTHOR"));
			book.book_chapternum = cursor.getString(cursor.getColumnIndex("CHAPTER_NUM"));
			book.book_isvoice = cursor.getString(cursor.getColumnIndex("BOOK_ISVOICE"));
		}
		return book;
	}
	/**  
	* 描述:从游标中读取书签
	*/
	private static BookMark getBookMarkByCursor(Cursor cursor) {
		// Maps the current bookmark row, reading START as an int. It also reads _ID, which
		// bookMarkToContentValues does not write.
		BookMark mark = null;
		if( cursor != null ) {
			mark = new BookMark();
			mark.id=cursor.getLong(cursor.getColumnIndex("_ID"));
			mark.book_id = cursor.getString(cursor.getColumnIndex("BOOK_ID"));
			mark.chapter_id = cursor.getString(cursor.getColumnIndex("CHAPTER_ID"));
			mark.chapter_title = cursor.getString(cursor.getColumnIndex("CHAPTER_TITLE"));
			mark.content = cursor.getString(cursor.getColumnIndex("CHAPTER_CONTENT"));
			mark.start = cursor.getInt(cursor.getColumnIndex("START"));
		}
		return mark;
	}

	private static Chapter getChapterByCursor(Cursor cursor) {
		// Returns null only for a null cursor. Otherwise every field is filled from the current
		// row.
		Chapter chapter = null;
		if( cursor != null ) {
			chapter = new Chapter();
			chapter.chapter_bookid = cursor.getString(cursor.getColumnIndex("BOOK_ID"));
			chapter.chapter_content = cursor.getString(cursor.getColumnIndex("CHAPTER_CONTENT"));
			chapter.chapter_id = cursor.getString(cursor.getColumnIndex("CHAPTER_ID"));
			chapter.chapter_paytype = cursor.getString(cursor.getColumnIndex("CHAPTER_PAYTYPE"));
			chapter.chapter_payvalue = cursor.getString(cursor.getColumnIndex("CHAPTER_PAYVALUE"));
			chapter.chapter_readable = cursor.getString(cursor.getColumnIndex("CHAPTER_READABLE"));
			chapter.chapter_title = cursor.getString(cursor.getColumnIndex("CHAPTER_TITLE"));
			chapter.chapter_updatetime = cursor.getString(cursor.getColumnIndex("CHAPTER_UPDATETIME"));
			chapter.chapter_wordnum = cursor.getString(cursor.getColumnIndex("CHAPTER_WORDNUM"));
			
			chapter.chapter_soundtime = cursor.getString(cursor.getColumnIndex("CHAPTER_SOUNDTIME"));
			chapter.chapter_filesize = cursor.getString(cursor.getColumnIndex("CHAPTER_FILESIZE"));
			
		}
		return chapter;
	}

	/**
	 * 描述:保存章节的列表，插入数据库
	 */
	public static void saveChapterList(ContentResolver resolver,
			ArrayList<Chapter> chapters, String book_id) {
		// A null list changes nothing. The batch first deletes every chapter of book_id and then
		// inserts the list, so the stored chapters for that book become exactly the given list. An
		// empty list just clears them.
		if (chapters != null) {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			ArrayList<ContentProviderOperation> opers = new ArrayList<ContentProviderOperation>();
			opers.add(ContentProviderOperation.newDelete(uri)
					.withSelection("BOOK_ID=?",
							new String[] { book_id }).build());/*
																 * 书籍章节先清空
																 */
			final int size = chapters.size();
			for (int i = 0; i < size; i++) {
				final Chapter item = chapters.get(i);
				// Content is blanked on the caller's Chapter objects before their values are
				// built, so the saved catalogue holds no chapter text. updateDownloadChapterList
				// is the method here that writes CHAPTER_CONTENT.
				item.chapter_content = "";
				// Inserted rows take BOOK_ID from each chapter's own chapter_bookid, not from
				// book_id. The two must agree for the delete and the inserts to cover the same
				// book.
				opers.add(ContentProviderOperation.newInsert(uri)
						.withValues(chapterToContentValues(item)).build());
			}
			try {
				// Operations run in list order, so the delete lands before the inserts. Failures
				// are only printed.
				resolver.applyBatch("com.cyvolio.reader.provider", opers);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 保存新书的章节信息
	*/
	public static void saveNewChapterList(ContentResolver resolver,
			ArrayList<Chapter> chapters, String book_id) {

		// Runs the same inserts as saveChapterList without the leading delete. Rows already stored
		// for the book are kept, so a repeated call stores each chapter again.
		if (chapters != null) {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			ArrayList<ContentProviderOperation> opers = new ArrayList<ContentProviderOperation>();

			final int size = chapters.size();
			for (int i = 0; i < size; i++) {
				final Chapter item = chapters.get(i);
				// Chapter text is blanked here too, on the caller's objects.
				item.chapter_content = "";
				opers.add(ContentProviderOperation.newInsert(uri)
						.withValues(chapterToContentValues(item)).build());
			}
			try {
				resolver.applyBatch("com.cyvolio.reader.provider", opers);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**  
	* 描述:整书阅读从数据库中获得全部章节列表信息
	*/
	public static ArrayList<Chapter> getChapterList(ContentResolver resolver,
			String book_id) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		String where = "BOOK_ID=?";
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		// ROWID ascending returns chapters in the order the batch inserted them, which is the
		// order of the list given to saveChapterList.
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Chapter chapter = getChapterByCursor(cursor);
					if (chapter != null) {
						chapters.add(chapter);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapters;
	}

	/**  
	* 描述:获取免费章节
	*/
	public static ArrayList<Chapter> getChapterListFree(ContentResolver resolver,
			String book_id) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		// Readable chapters are those whose flag is the text '1'. getChapterReadAbleList runs the
		// identical query.
		String where = "BOOK_ID=? and CHAPTER_READABLE='1'";
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Chapter chapter = getChapterByCursor(cursor);
					if (chapter != null) {
						chapters.add(chapter);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapters;
	}

	/*
	 * 获取全部的收费章节。
	 */
	public static ArrayList<Chapter> getChapterListMoney(
			ContentResolver resolver, String book_id) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		// This query uses '0', the complement of getChapterListFree. A chapter whose flag holds
		// any other value, or NULL, appears in neither list.
		String where = "BOOK_ID=? and CHAPTER_READABLE='0'";
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Chapter chapter = getChapterByCursor(cursor);
					if (chapter != null) {
						chapters.add(chapter);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapters;
	}
	
	/**  
	* 描述:从数据库中获取可读的章节列表信息
	*/
	public static ArrayList<Chapter> getChapterReadAbleList(ContentResolver resolver,
			String book_id) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		String where = "BOOK_ID=? and CHAPTER_READABLE='1'";
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Chapter chapter = getChapterByCursor(cursor);
					if (chapter != null) {
						chapters.add(chapter);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapters;
	}
	
	/**
	 * Updates each downloaded chapter's row, found by its book and chapter id.
	 */
	public static void updateDownloadChapterList(ContentResolver resolver,
			ArrayList<Chapter> chapters) {
		if (chapters != null) {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			ArrayList<ContentProviderOperation> opers = new ArrayList<ContentProviderOperation>();
			final int size = chapters.size();
			for (int i = 0; i < size; i++) {
				final Chapter item = chapters.get(i);
				
				// Each operation updates the rows matching both the chapter's book id and its own
				// id. No expected count is set, so a chapter with no stored row updates nothing
				// and does not fail the batch.
				opers.add(ContentProviderOperation.newUpdate(uri)
						.withValues(chapterDownloadToContentValues(item))
						.withSelection("BOOK_ID=? AND CHAPTER_ID=?", new String[] { String.valueOf(item.chapter_bookid), String.valueOf(item.chapter_id) })
						.build());
			}
			try {
				// A failure anywhere in the batch is only printed. The caller gets no signal.
				resolver.applyBatch("com.cyvolio.reader.provider", opers);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Matches on chapter id alone, across all books, so the list can hold chapters from several
	 * books that share an id.
	 */
	public static ArrayList<Chapter> getChapterById(ContentResolver resolver,
			String chapter_id) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		String where = "CHAPTER_ID=?";
		String[] whereArgs = new String[] { String.valueOf(chapter_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderBookChater.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Chapter chapter = getChapterByCursor(cursor);
					if (chapter != null) {
						chapters.add(chapter);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapters;
	}
	
	public static void deleteChapterByBookId(ContentResolver resolver,
			String book_id) {
		// Removes every chapter row of the book. The book row and its bookmarks stay in place.
		resolver.delete(ReaderDBTable.ReaderBookChater.CONTENT_URI,
				"BOOK_ID=?", new String[] { String.valueOf(book_id) });
	}

	/**
	 * 描述:和书签表示相关的方法
	 */
	private static ContentValues bookMarkToContentValues(BookMark mark) {
		// Writes five columns. _ID, which getBookMarkByCursor reads, is not among them.
		ContentValues values = new ContentValues();
		values.put("BOOK_ID", mark.book_id);
		values.put("CHAPTER_CONTENT", mark.content);
		values.put("CHAPTER_ID", mark.chapter_id);
		values.put("CHAPTER_TITLE", mark.chapter_title);
		values.put("START", mark.start);
		return values;
	}
	
	/**  
	* 描述:将书籍章节标记为可读
	*/
	public static void updateBookMessage(ContentResolver resolver,
			String book_id) {
		ContentValues values = new ContentValues();
		values.put("CHAPTER_READABLE", "1");
		// Same update as conllectChapter: every chapter of the book gets the text flag "1" that
		// getChapterListFree matches.
		resolver.update(ReaderDBTable.ReaderBookChater.CONTENT_URI, values, "BOOK_ID=?", new String[] { String.valueOf(book_id) });
		
	}
	/**
	 * Overload that marks a single chapter readable. Matching on both book id and chapter id
	 * leaves alone any other book's chapter with the same id.
	 */
	public static void updateBookMessage(ContentResolver resolver,
			String book_id,String chapter_id) {
		ContentValues values = new ContentValues();
		values.put("CHAPTER_READABLE", "1");
		resolver.update(ReaderDBTable.ReaderBookChater.CONTENT_URI, values, "BOOK_ID=? AND CHAPTER_ID=?",
				new String[] { String.valueOf(book_id), String.valueOf(chapter_id) });
		
	}

	public static void insertBookMark(ContentResolver resolver, BookMark mark) {
		// Inserts without checking for an existing mark. getBookMark is the method here that tests
		// for one.
		resolver.insert(ReaderDBTable.ReaderMark.CONTENT_URI, bookMarkToContentValues(mark));
	}
	
	public static void deleteBookMark(ContentResolver resolver, String cont) {
		// Deletes by the stored text alone, so every mark with this content is removed, whatever
		// its book or chapter.
		resolver.delete(ReaderDBTable.ReaderMark.CONTENT_URI,
				"CHAPTER_CONTENT=?", new String[] { String.valueOf(cont) });
		
	}

	/**
	 * Returns true when any mark of books.book_id has content equal to books.content. Returns
	 * false when none matches or the query fails. Returning from inside the loop still closes the
	 * cursor, because finally runs on return.
	 */
	public static boolean getBookMark(ContentResolver resolver, BookMark books) {
		String where = "BOOK_ID=?";
		String[] whereArgs = new String[] { String.valueOf(books.book_id) };
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderMark.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					BookMark book = getBookMarkByCursor(cursor);
					// The match is exact. Example: a stored mark of the same book with content
					// "abc" makes a call with "abc" return true, while "abc " returns false.
					if (book != null && (book.content).equals(books.content)) {
						return true;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 描述:根据书籍id从数据库中获取书签列表
	 */
	public static ArrayList<BookMark> getBookMarkList(ContentResolver resolver,
			String book_id) {
		ArrayList<BookMark> books = new ArrayList<BookMark>();
		String where = "BOOK_ID=?";
		String[] whereArgs = new String[] { String.valueOf(book_id) };
		// Marks come back in insertion order by ROWID, or as an empty list when the book has none.
		String orderBy = "ROWID ASC";
		Cursor cursor = null;
		try {
			Uri uri = ReaderDBTable.ReaderMark.CONTENT_URI;
			cursor = resolver.query(uri, null, where, whereArgs, orderBy);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					BookMark book = getBookMarkByCursor(cursor);
					if (book != null) {
						books.add(book);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return books;
	}

}
