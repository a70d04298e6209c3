/*
 * Stores and loads file records in one SQLite table, "files", keyed by the uri string, with a
 * shared flag, the content type's enum name, a numeric file id and a name column that the writers
 * here always set to an empty string. Each public method opens its own connection through
 * SQLiteOpenHelper and closes it in a finally block. Failures are logged and swallowed, so callers
 * get null, an empty collection or 0 instead of an exception. Every read path turns rows back into
 * photo, music or video objects through fillFile, which reads columns by position.
 */
package es.ralsafen.core.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.music.FileManagerMusic;
import es.ralsafen.core.filemanager.photos.FileManagerPhoto;
import es.ralsafen.core.filemanager.videos.FileManagerVideos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class FileDataBaseHandler extends SQLiteOpenHelper {

    /**
     * Log tag used by every catch block, including those that only guard close calls.
     */
    private final static String TAG = "FileDataBaseHandler";
    // All Static variables
    // Database Version
    private final static int DATABASE_VERSION = 2;
    // Database Name
    private final static String DATABASE_NAME = "filesManager";
    // Files table name
    private final static String TABLE_FILES = "files";
    // Files table column names
    private final static String KEY_FILE_ID = "file_id";
    /**
     * Primary key of the table, so each uri string can appear in at most one row.
     */
    private final static String KEY_URI = "uri";
    /**
     * Written as 1 or 0 and read back with getInt in fillFile.
     */
    private final static String KEY_SHARED = "shared";
    /**
     * Holds ContentType.name(), which fillFile turns back into the enum with valueOf.
     */
    private final static String KEY_TYPE = "type";
    /**
     * Every writer in this class stores an empty string here.
     */
    private final static String KEY_NAME = "name";

    /**
     * The database file is created or opened on the first getReadable/getWritableDatabase call,
     * not here. An existing database with a lower version makes the helper run onUpgrade, which
     * drops every stored row.
     */
    public FileDataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // An exception here is only logged, so the helper still treats the database as created and
        // later queries fail and are logged instead.
        try {
            // Column order matters: fillFile reads uri, shared, type, file_id, name as indices 0
            // to 4, including for SELECT * queries. The LONG and BOOLEAN type names give numeric
            // affinity, so a bound text "42" is stored as the integer 42.
            String CREATE_FILES_TABLE = "CREATE TABLE " + TABLE_FILES + "("
                    + KEY_URI + " TEXT PRIMARY KEY," + KEY_SHARED + " BOOLEAN,"
                    + KEY_TYPE + " TEXT," + KEY_FILE_ID + " LONG," + KEY_NAME + " TEXT"

                    + ")";

            db.execSQL(CREATE_FILES_TABLE);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);

        // Create tables again
        onCreate(db);
    }

    /**
     * Writes one row with the bare uri, the form that every other method stores and looks up.
     */
    public void addFile(IFile aFile) {

        SQLiteDatabase db = null;
        try {
            // Each write opens the database and closes it in finally, so no connection outlives
            // the call.
            db = this.getWritableDatabase();

            String uriString = aFile.getUri().toString();
            ContentValues values = new ContentValues();
            values.put(KEY_FILE_ID, aFile.getID());
            values.put(KEY_SHARED, aFile.isShared());


            values.put(KEY_TYPE, aFile.getContentType().name());
            // Because uri is the primary key, inserting an existing uri fails inside
            // SQLiteDatabase.insert, which reports it by returning -1 rather than throwing. The
            // old row stays and nothing is logged, which is why addFileOrUpdate exists.
            values.put(KEY_URI, uriString);
            values.put(KEY_NAME, "");
            // Inserting Row
            db.insert(TABLE_FILES, null, values);

        } catch (Exception ex) {
            Log.e(TAG, "addFile(IFile aFile) " + aFile.getName(), ex);
        } finally {
            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
    }

    /**
     * Inserts or replaces by uri. This path binds the uri as it is, as addFile stores it.
     */
    public void addFileOrUpdate(IFile aFile) {

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            String uriString = aFile.getUri().toString();
            // INSERT OR REPLACE deletes any row with the same uri and inserts a fresh one, so all
            // five columns are overwritten and the name goes back to empty. Shared is bound as 1
            // or 0 to match the switch in fillFile. The id is bound as text, and numeric affinity
            // turns it into a number.
            db.execSQL(" INSERT OR REPLACE INTO "
                    + TABLE_FILES
                    + " (" + KEY_URI + ", " + KEY_SHARED + ", " + KEY_TYPE + ", " + KEY_FILE_ID + ", " + KEY_NAME + ") "
                    + " VALUES (?, ?, ?, ?, '');",
                    new Object[]{uriString, (aFile.isShared() ? 1 : 0), aFile.getContentType().name(), String.valueOf(aFile.getID())});

        } catch (Exception ex) {
            Log.e(TAG, "addFileOrUpdate(IFile aFile) " + aFile.getName(), ex);
        } finally {
            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
    }

    // Getting single file
    public IFile getFile(String uriString) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        IFile file = null;
        try {

            db = this.getReadableDatabase();

            // This projection lists the columns in the same order as the table, so fillFile's
            // fixed indices work here and in the SELECT * queries alike.
            cursor = db.query(TABLE_FILES, new String[]{KEY_URI,
                            KEY_SHARED, KEY_TYPE, KEY_FILE_ID, KEY_NAME}, KEY_URI + "=?",
                    new String[]{uriString}, null, null, null, null);

            if (cursor != null)
                cursor.moveToFirst();

            // With uri as the primary key, at most one row can match; with none, the method
            // returns null.
            if (cursor.getCount() > 0)
                file = fillFile(cursor);

        } catch (Exception ex) {
            Log.e(TAG, "getFile(long id) " + uriString, ex);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
        return file;
    }

    public IFile getFile(long id) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        IFile file = null;
        try {

            db = this.getReadableDatabase();

            // file_id is not unique, so when several rows share an id only the first row the query
            // returns is used, in no guaranteed order. The id is passed as text "42", and
            // comparing it with a numeric-affinity column converts it to 42 so it matches.
            cursor = db.query(TABLE_FILES, new String[]{KEY_URI,
                            KEY_SHARED, KEY_TYPE, KEY_FILE_ID, KEY_NAME}, KEY_FILE_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);

            if (cursor != null)
                cursor.moveToFirst();

            if (cursor.getCount() > 0)
                file = fillFile(cursor);

        } catch (Exception ex) {
            Log.e(TAG, "getFile(long id) " + id, ex);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
        return file;
    }

    // Getting All files
    public List<IFile> getAllFiles() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<IFile> fileList = new ArrayList<IFile>();
        // Select All Query

        try {

            db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_FILES;

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // If fillFile throws for a row, the loop stops and the catch below logs it, so
                    // the rows read before it are still returned.
                    IFile file = fillFile(cursor);
                    fileList.add(file);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e(TAG, "getAllFiles() ", ex);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

        // return file list
        return fileList;
    }


    // Getting All files by Type
    public List<IFile> getAllFilesByType(IContentTypes.ContentType aType) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<IFile> fileList = new ArrayList<IFile>();
        // Select All Query

        try {
            // The enum name is placed in the SQL as a quoted literal, for example type='AUDIO'.
            String selectQuery = "SELECT  * FROM " + TABLE_FILES + " WHERE " + KEY_TYPE + "='" + aType.name() + "'";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    IFile file = fillFile(cursor);

                    fileList.add(file);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getAllFilesByType(int aType) " + aType, ex);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

        // return file list
        return fileList;
    }

    // Getting All files by Type return HasMap
    public HashMap<String, IFile> getAllFilesByTypeReturnHashMap(IContentTypes.ContentType aType) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        HashMap<String, IFile> fileList = new HashMap<String, IFile>();
        // Select All Query

        try {
            String selectQuery = "SELECT  * FROM " + TABLE_FILES + " WHERE " + KEY_TYPE + "='" + aType.name() + "'";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to map keyed by uri
            if (cursor.moveToFirst()) {
                do {
                    IFile file = fillFile(cursor);

                    // The key is the uri after fillFile has stripped double quotes, so two stored
                    // uris that differ only by quotes collapse into one entry, and the later row
                    // wins.
                    fileList.put(file.getUri().toString(), file);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getAllFilesByType(int aType) " + aType, ex);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

        // return file list
        return fileList;
    }

    // Updating single file
    public int updateFile(IFile aFile) {
        int updatedRows = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            // The where clause and the new value both use the bare uri.
            String uriString = aFile.getUri().toString();
            ContentValues values = new ContentValues();
            values.put(KEY_FILE_ID, aFile.getID());
            values.put(KEY_SHARED, aFile.isShared());
            values.put(KEY_TYPE, aFile.getContentType().name());
            // The new uri equals the where argument, so an update never moves a row. It returns 0
            // when no row has that uri or when the update throws.
            values.put(KEY_URI, aFile.getUri().toString());
            values.put(KEY_NAME, "");
            // updating row
            updatedRows = db.update(TABLE_FILES, values, KEY_URI + " = ?",
                    new String[]{uriString});

        } catch (Exception ex) {
            Log.e(TAG, "updateFile(IFile aFile) " + aFile.getName(), ex);
        } finally {

            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
        return updatedRows;

    }

    // Deleting single file
    public void deleteFile(IFile aFile) {
        SQLiteDatabase db = null;
        try {

            db = this.getWritableDatabase();
            // Deletes by the bare uri. A missing row is not an error; it simply deletes nothing.
            db.delete(TABLE_FILES, KEY_URI + " = ?",
                    new String[]{aFile.getUri().toString()});

        } catch (Exception ex) {
            Log.e(TAG, "deleteFile(IFile aFile) " + aFile.getName(), ex);
        } finally {

            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

    }

    // Getting files Count
    public int getFilesCount() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String countQuery = "SELECT * FROM " + TABLE_FILES;
            db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            // getCount walks the whole result, and the finally block closes the cursor only after
            // the count has been taken. A failure returns 0 from the end of the method,
            // indistinguishable from an empty table.
            return cursor.getCount();
        } catch (Exception ex) {
            Log.e(TAG, "getFilesCount()", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
        return 0;
    }

    // Getting files Count by Type
    public int getFilesCountByType(IContentTypes.ContentType aType) {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            String countQuery = "SELECT * FROM " + TABLE_FILES + " WHERE " + KEY_TYPE + "='" + aType.name() + "'";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            // The same count as above, limited to rows whose type literal matches; 0 on failure.
            return cursor.getCount();
        } catch (Exception ex) {
            Log.e(TAG, "getFilesCountByType(int aType) " + aType, ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);

                }
            }

            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
        return 0;

    }

    // Deleting all files of a type
    public void deleteAllFilesByType(IContentTypes.ContentType aType) {
        SQLiteDatabase db = null;
        try {
            String deleteQuery = "DELETE FROM " + TABLE_FILES + " WHERE " + KEY_TYPE + "='" + aType.name() + "'";
            db = this.getWritableDatabase();
            // Removes every row of that type in one statement and returns nothing, so callers
            // cannot see how many rows went.
            db.execSQL(deleteQuery);

        } catch (Exception ex) {
            Log.e(TAG, "getFilesCountByType(int aType) " + aType, ex);
        } finally {
            if (db != null) {
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }
    }


    // Inserting or replacing a collection of files in one transaction
    public void addCollectionOfFiles(List<IFile> aFiles) {

        SQLiteDatabase db = null;
        try {

            db = this.getWritableDatabase();
            // All inserts share one transaction, so the batch is written all or nothing. An empty
            // list commits an empty transaction.
            db.beginTransaction();
            for (IFile file : aFiles) {


                String uriString = file.getUri().toString();

                db.execSQL(" INSERT OR REPLACE INTO "
                        + TABLE_FILES
                        + " (" + KEY_URI + ", " + KEY_SHARED + ", " + KEY_TYPE + ", " + KEY_FILE_ID + ", " + KEY_NAME + ") "
                        + " VALUES (?, ?, ?, ?, '');",
                        new Object[]{uriString, (file.isShared() ? 1 : 0), file.getContentType().name(), String.valueOf(file.getID())});
            }
            // Reached only if every insert succeeded. Any exception skips this, and endTransaction
            // then rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "addCollectionOfFiles(ArrayList<IFile> aFiles) ", ex);
        } finally {
            if (db != null) {
                try {
                    // The transaction must end before the connection is closed. It is wrapped
                    // separately so that a failure here still lets close run.
                    db.endTransaction();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
                try {
                    db.close(); // Closing database connection
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

    }

    private IFile fillFile(Cursor aCursor) throws Exception {

        try {

            // Column 3 is read as a string and parsed. A null or non-numeric value throws
            // NumberFormatException, which goes to the caller's catch.
            long fileId = Long.parseLong(aCursor.getString(3));
            boolean isShared = false;
            // Any value other than 1 leaves the flag false.
            switch (aCursor.getInt(1)) {
                case 1:
                    isShared = true;
                    break;
                case 0:
                    isShared = false;
                    break;
            }
            // valueOf throws IllegalArgumentException for a name that is not a ContentType
            // constant, which aborts this row.
            IContentTypes.ContentType type = IContentTypes.ContentType.valueOf(aCursor.getString(2));

            // Stored uris are bare; a row quoted by an earlier version loses its quotes here
            Uri newUri = Uri.parse(aCursor.getString(0).replaceAll("\"", ""));
            IFile file = null;
            // Only IMAGES, AUDIO and VIDEO create an object. Any other type leaves file null, so
            // setID throws NullPointerException and the caller's catch handles the row.
            switch (type) {

                case IMAGES:
                    file = new FileManagerPhoto(newUri);
                    break;
                case AUDIO:
                    file = new FileManagerMusic(newUri);
                    break;
                case VIDEO:
                    file = new FileManagerVideos(newUri);
                    break;
            }
            file.setID(fileId);
            file.setShared(isShared, false);
            // Decodes HTML entities, so "&amp;" becomes "&". Because the writers store an empty
            // string, the name is normally empty.
            file.setName(StringEscapeUtils.unescapeHtml4(aCursor.getString(4)));
            return file;

        } catch (Exception ex) {
            // Rethrows the same exception so that each public caller logs it in its own catch.
            throw ex;
        }
    }


}
