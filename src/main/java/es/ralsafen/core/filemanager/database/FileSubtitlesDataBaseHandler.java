/*
 * Keeps one SQLite table that maps each subtitle name to a selected flag, and turns its rows back
 * into Subtitle objects. Each data method opens the database through the helper and runs one
 * statement, or one transaction. It then closes the database in a finally block, so no connection
 * stays open between calls. Errors are logged and not thrown: methods that return a value give
 * null, the list read so far, or 0. Every read passes its cursor to fillFile, which takes the name
 * from column 0 and the flag from column 1.
 */
package es.ralsafen.core.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.filemanager.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;

public class FileSubtitlesDataBaseHandler extends SQLiteOpenHelper {
	
	private static String TAG = "FileSubtitlesDataBaseHandler"; 

	/**
	 * Raising this value makes onUpgrade drop and recreate the table, so every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "filesSubtitlesManager";
	private static final String TABLE_FILES = "filesSubtitles";

	private static final String KEY_NAME = "name";
	/**
	 * Column holding the subtitle's isSelected value, stored as 1 for true and 0 for false.
	 */
	private static final String KEY_SHARED = "shared";

	public FileSubtitlesDataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The name is the primary key, so there is at most one row per name, and a second write
		// for the same name either conflicts or replaces the first.
		String CREATE_FILE_TABLE = "CREATE TABLE " + TABLE_FILES + "("
				+ KEY_NAME + " TEXT PRIMARY KEY," + KEY_SHARED
				+ " BOOLEAN" + ")";
		try {			
			db.execSQL(CREATE_FILE_TABLE);			
		}catch (Exception e) { ; }
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);

		// Create tables again
		onCreate(db);
	}

	public void addFileSubtitle(ISubtitle aSubtitle) {
		SQLiteDatabase db = null;
		try {
			String name = aSubtitle.getName();
			db = this.getWritableDatabase();
		
			// A plain insert does not replace an existing row: insert returns -1 on a duplicate
			// name and does not throw, so the old flag stays and nothing reaches the catch below.
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_SHARED, aSubtitle.isSelected());
			// Inserting Row
			db.insert(TABLE_FILES, null, values);
		} catch (Exception e) {
			Log.e(TAG, "addFileSubtitle(ISubtitle aSubtitle)  "+aSubtitle.getName(), e);
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
	
	public void addFileSubtitleOrUpdate(ISubtitle aSubtitle) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Inserting Row
			String query = " INSERT OR REPLACE INTO "+TABLE_FILES+
					       " ("+KEY_NAME+", "+KEY_SHARED+") ";
			// The flag goes into the SQL text as a literal 1 or 0, while the name is bound as a
			// parameter; for an unselected subtitle the statement ends in "VALUES (?, 0);".
			String shared = "1";
			if (!aSubtitle.isSelected()) {
				shared = "0";
			}
			query += " VALUES (?, "+shared+");";
			// the name is stored as plain text, without surrounding quotes
			db.execSQL(query, new Object[] { String.valueOf(aSubtitle.getName()) });
		
		} catch (Exception e) {
			Log.e(TAG, "addFileOrUpdate(IFile aFile) "+aSubtitle.getName(), e);
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// Getting single file
	public ISubtitle getSubtitleFile(String aName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ISubtitle file = null;
			db = this.getReadableDatabase();
			cursor = db.query(TABLE_FILES, new String[] { KEY_NAME,
							KEY_SHARED }, KEY_NAME + "=?",
					new String[] { aName }, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();

			// No matching row leaves file null, which the caller receives; because the name is the
			// primary key, at most one row can match.
			if (cursor.getCount() > 0) {
				file = fillFile(cursor);
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "getSubtitleFile(String aName)  "+aName, e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					;
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// Getting All Files
	public List<ISubtitle> getAllSubtitleFiles() {
		// The list is created before the try so that the catch can return whatever rows were read
		// before a failure, or an empty list.
		List<ISubtitle> fileList = new ArrayList<ISubtitle>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_FILES;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					ISubtitle file = fillFile(cursor);
					// Adding file to list
					fileList.add(file);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			// return file list
			return fileList;
		} catch (Exception e) {
			Log.e(TAG, "getAllFiles() ", e);
			return fileList;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					;
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// Updating single file
	public int updateSubtitleFile(ISubtitle aSubtitle) {
		// Returns the number of rows changed: 1 when the name exists, 0 when it does not or on
		// error; a missing name is not inserted.
		SQLiteDatabase db = null;
		try {
			String name = aSubtitle.getName();
			db = this.getWritableDatabase();
	
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, name);
			values.put(KEY_SHARED, aSubtitle.isSelected());
	
			// updating row
			return db.update(TABLE_FILES, values, KEY_NAME + " = ?",
					new String[] { aSubtitle.getName() });
		} catch (Exception e) {
			Log.e(TAG, "updateSubtitleFile(ISubtitle aSubtitle)  "+aSubtitle.getName(), e);
			return 0;
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// Deleting single file
	public void deleteSubtitleFile(ISubtitle aSubtitle) {
		SQLiteDatabase db = null;
		try {
			String name = aSubtitle.getName();
			db = this.getWritableDatabase();
			db.delete(TABLE_FILES, KEY_NAME + " = ?",
					new String[] { name });

		} catch (Exception e) {
			Log.e(TAG, "deleteSubtitleFile(ISubtitle aSubtitle)  "+aSubtitle.getName(), e);
		} finally {
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				;
			}
		}
	}

	// Getting files Count
	public int getFilesCount() {
		// The count comes from loading every row and asking the cursor how many it holds.
		String countQuery = "SELECT * FROM " + TABLE_FILES;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();

			cursor = db.rawQuery(countQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Log.e(TAG, "getFilesCount()", e);
			return 0;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					;
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// delete All Files
	public void deleteAllFiles() {
		SQLiteDatabase db = null;
		try {
			// Removes every row but keeps the table, so later inserts need no onCreate.
			String deleteFilesQuery = "DELETE FROM " + TABLE_FILES;
			db = this.getWritableDatabase();
			db.execSQL(deleteFilesQuery);
		} catch (Exception e) {
			Log.e(TAG, "deleteAllFiles() ", e);
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// add file collections
	public void addCollectionOfFiles(List<ISubtitle> aFiles) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// All writes share one transaction: if any statement throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back every row of the batch.
			db.beginTransaction();
			for (ISubtitle file : aFiles) {
				String query = " INSERT OR REPLACE INTO "+TABLE_FILES+
 					           " ("+KEY_NAME+", "+KEY_SHARED+") ";
				String shared = "1";
				if (!file.isSelected()) {
					shared = "0";
				}
				query += " VALUES (?, "+shared+");";
				// the name is stored as plain text, without surrounding quotes
				db.execSQL(query, new Object[] { String.valueOf(file.getName()) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "addCollectionOfFiles(ArrayList<ISubtitle> aFiles) ", e);
		} finally {
			if (db != null) {
				try {
					// endTransaction must run before close, and it runs even after an error, so an
					// open transaction never keeps the database busy.
					db.endTransaction();
				} catch (Exception e) {
					;
				}
				try {
					db.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	// Builds a subtitle from the cursor's current row
	private ISubtitle fillFile(Cursor cursor) throws Exception {
		try {
			String name = cursor.getString(0);
			// Names are stored bare; a row stored wrapped in double quotes by an earlier version
			// has one character cut from each end.
			if (name.startsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			boolean isSelected = false;
			int shared = cursor.getInt(1);
			// Only the stored value 1 gives true; 0 or any other number leaves isSelected false.
			switch (shared) {
			case 1:
				isSelected = true;
				break;
			default:
				break;
			}
			ISubtitle file = new Subtitle();
			file.setName(name);
			file.setSelected(isSelected);
			return file;
		} catch (Exception e) {
			// Passing the error up lets the calling method log it under its own name and return
			// its fallback value.
			throw e;
		}
	}
}
