/*
 * Keeps a local SQLite table of firewall devices, one row per uuid holding host, friendly name,
 * permission level and profile, with the two enums stored by constant name. Each data method gets
 * the database from the helper, runs one statement or query, and closes the database in its
 * finally block, so no connection is kept between calls. Reads rebuild DeviceFirewall objects
 * through fillDevice, which reads columns by position and relies on the table's column order.
 * Errors are logged and swallowed, so callers get null, an empty collection, zero or no change
 * instead of an exception. A version change drops and recreates the table, discarding every stored
 * device.
 */
package es.ralsafen.core.net.firewall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.ralsafen.core.net.firewall.device.DeviceFirewall;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.firewall.device.IProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirewallDataBaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "firewallManager";

	// Known devices table name
	private static final String TABLE_KNOWN_DEVICES = "knownDevices";

	// Known devices table column names
	private static final String KEY_UUID = "uuid";
	private static final String KEY_HOST = "host";
	private static final String KEY_FRIENDLY_NAME = "friendly_name";
	/**
	 * Permission level and profile are saved as enum name() strings and read back with valueOf, so
	 * renaming an enum constant makes rows saved under the old name fail to load.
	 */
	private static final String KEY_PERMISSION_LEVEL = "permission_level";
	private static final String KEY_PROFILE = "profile";


	public FirewallDataBaseHandler(Context aContext) {
		// The null argument selects the default cursor factory.
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase pDB) {
		// Create knownDevices table
		String CREATE_KNOWN_DEVICES_TABLE = "CREATE TABLE " + TABLE_KNOWN_DEVICES
				+ "(" + KEY_UUID + " TEXT PRIMARY KEY," + KEY_HOST + " TEXT,"+ KEY_FRIENDLY_NAME + " TEXT," + KEY_PERMISSION_LEVEL + " TEXT," + KEY_PROFILE + " TEXT)";
		// Any exception from the CREATE statement is discarded without being logged.
		try {
			pDB.execSQL(CREATE_KNOWN_DEVICES_TABLE);		
		}catch(Exception e){
			
		}
		
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase pDB, int oldVersion, int newVersion) {
		// Drop older table if existed
		pDB.execSQL("DROP TABLE IF EXISTS " + TABLE_KNOWN_DEVICES);
		// Create tables again
		onCreate(pDB);

	}

	/****************************************************************************************************************************/
	/************************************************** Devices API ************************************************************/
	/****************************************************************************************************************************/

	// Adding new device
	public void addDevice(IDeviceFirewall aDevice) {
		// A plain insert. SQLiteDatabase.insert returns -1 on a constraint failure rather than
		// throwing, so a second device with an existing uuid leaves the stored row untouched and
		// nothing reaches this catch block.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_UUID, aDevice.getUuid());
			values.put(KEY_HOST, aDevice.getHost());
			values.put(KEY_FRIENDLY_NAME, aDevice.getFriendlyName());
			// A device with no access permission or profile data throws here. The exception is
			// caught and logged, and no row is written.
			values.put(KEY_PERMISSION_LEVEL, aDevice.getAccessPermission().getPermissionLevel().name());
			values.put(KEY_PROFILE, aDevice.getDeviceProfileData().getProfile().name());

			// Inserting Row
			db.insert(TABLE_KNOWN_DEVICES, null, values);
		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "addDevice(IDeviceFirewall aDevice) " + aDevice.getFriendlyName(), e);
		} finally {
			// The database is closed after every call, so the next call to the helper opens it
			// again.
			if (db != null){
				try {
					db.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Upsert by uuid: INSERT OR REPLACE removes any row with the same primary key and inserts the
	 * new one, so all five columns take the device's current values.
	 */
	public void addDeviceOrUpdate(IDeviceFirewall aDevice) {
		SQLiteDatabase db = null;

		try {

			db = this.getWritableDatabase();

			// The bind values must stay in the same order as the column list; the two enums are
			// bound by name.
			db.execSQL(" INSERT OR REPLACE INTO " + TABLE_KNOWN_DEVICES + " (" + KEY_UUID + ", " + KEY_HOST
					+ ", " + KEY_FRIENDLY_NAME + "," + KEY_PERMISSION_LEVEL + "," + KEY_PROFILE + ") " + " VALUES (?, ?, ?, ?, ?);",
					new Object[] { aDevice.getUuid(), aDevice.getHost(), aDevice.getFriendlyName(),
					aDevice.getAccessPermission().getPermissionLevel().name(), aDevice.getDeviceProfileData().getProfile().name() });

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "addDeviceOrUpdate(IDeviceFirewall aDevice)  " + aDevice.getFriendlyName(), e);
		} finally {
			if (db != null){
				try {
					db.close();
				} catch (Exception ignore) {
				}	
			}
				
		}
	}

	/**
	 * Returns the single row whose uuid matches, or null when none matches or the lookup fails.
	 */
	public IDeviceFirewall getDevice(String aUUID) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		IDeviceFirewall deviceFirewall = null;

		try {

			db = this.getReadableDatabase();

			cursor = db.query(TABLE_KNOWN_DEVICES, new String[] { KEY_UUID, KEY_HOST, KEY_FRIENDLY_NAME, KEY_PERMISSION_LEVEL, KEY_PROFILE }, KEY_UUID + "=?",
					new String[] { aUUID }, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			// An empty result leaves deviceFirewall null. When a row exists, moveToFirst has
			// already placed the cursor on it for fillDevice.
			if (cursor.getCount() > 0) {
				deviceFirewall = fillDevice(cursor);
			}

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getFile(String aUUID) " + aUUID, e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null){
				try {
					db.close();
				} catch (Exception ignore) {
				}			
			}
				
		}

		return deviceFirewall;
	}

	// Getting All Devices
	public List<IDeviceFirewall> getAllDevices() {
		// The list is returned even if reading fails: with three rows where the second holds an
		// unknown enum name, the first device is kept, the error is logged, and a one-element list
		// comes back.
		List<IDeviceFirewall> deviceList = new ArrayList<IDeviceFirewall>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_KNOWN_DEVICES;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = this.getReadableDatabase();

			// SELECT * returns the columns in table order (uuid, host, friendly_name,
			// permission_level, profile), the positions fillDevice reads.
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					IDeviceFirewall device = fillDevice(cursor);
					// Adding device to list
					deviceList.add(device);
				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getAllDevices() ", e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		// return device list
		return deviceList;
	}
	
	/**
	 * Matches host by exact string equality and returns devices in cursor order, or an empty list
	 * on no match or error.
	 */
	public List<IDeviceFirewall> getAllDevicesByHost(String aHost) {
		List<IDeviceFirewall> deviceList = new ArrayList<IDeviceFirewall>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_KNOWN_DEVICES + " WHERE host=?";

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = this.getReadableDatabase();

			cursor = db.rawQuery(selectQuery, new String[] { aHost });

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					IDeviceFirewall device = fillDevice(cursor);

					// Adding device to list
					deviceList.add(device);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getAllDevicesByHost(String aHost)  " + aHost, e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}
		return deviceList;
	}
	
	/**
	 * The map is keyed by uuid, which is unique per row, so no entries collide.
	 */
	public HashMap<String, IDeviceFirewall> getAllDevicesByHostReturnHashMap(String aHost) {
		
		// Unlike the list variant, the result is a HashMap, so iteration order is not tied to row
		// order.
		HashMap<String, IDeviceFirewall> result = new HashMap<String, IDeviceFirewall>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_KNOWN_DEVICES + " WHERE host=?";

		SQLiteDatabase db = null; 
		Cursor cursor = null;

		try {

			db = this.getReadableDatabase();
			cursor = db.rawQuery(selectQuery, new String[] { aHost });

			// looping through all rows and adding to map
			if (cursor.moveToFirst()) {
				do {
					IDeviceFirewall device =  fillDevice(cursor);
					// Adding device to map, keyed by uuid
					result.put( device.getUuid(), device);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getAllDevicesByHostReturnHashMap(String aHost) " + aHost, e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}
		return result;
	}

	// Updating single device
	public int updateDevice(IDeviceFirewall aDevice) {
		// Returns the number of rows changed: 1 when the uuid exists, and 0 when it doesn't or
		// when the update fails. A missing row is not inserted.
		int result = 0;
		SQLiteDatabase db = null;

		try {

			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The uuid column is set to the same value used in the WHERE clause, so the primary
			// key itself does not change.
			values.put(KEY_UUID, aDevice.getUuid());
			values.put(KEY_HOST, aDevice.getHost());
			values.put(KEY_FRIENDLY_NAME, aDevice.getFriendlyName());
			values.put(KEY_PERMISSION_LEVEL, aDevice.getAccessPermission().getPermissionLevel().name());
			values.put(KEY_PROFILE, aDevice.getDeviceProfileData().getProfile().name());

			// updating row
			result = db.update(TABLE_KNOWN_DEVICES, values, KEY_UUID + " = ?", new String[] { aDevice.getUuid() });

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "updateDevice(IDeviceFirewall aDevice) " + aDevice.getFriendlyName(), e);
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		return result;
	}

	// Deleting single device
	public void deleteDevice(IDeviceFirewall aDevice) {

		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();

			// Only the uuid identifies the row; the device's other fields are not compared.
			db.delete(TABLE_KNOWN_DEVICES, KEY_UUID + " = ?", new String[] { aDevice.getUuid() });

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "deleteDevice(IDeviceFirewall aDevice) " + aDevice.getFriendlyName(), e);
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}
	}

	// Getting devices Count
	public int getDevicesCount() {
		// Counts rows by fetching the whole table and taking the cursor's size rather than running
		// COUNT(*). Returns 0 on error.
		int result = 0;

		String countQuery = "SELECT * FROM " + TABLE_KNOWN_DEVICES;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = this.getReadableDatabase();

			cursor = db.rawQuery(countQuery, null);
			result = cursor.getCount();

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getDevicesCount()", e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		// return count
		return result;
	}
	
	/**
	 * Same row-fetch counting as getDevicesCount, limited to rows whose host equals aHost.
	 */
	public int getDevicesCountByHost(String aHost) {
		int result = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String countQuery = "SELECT * FROM " + TABLE_KNOWN_DEVICES + " WHERE host=?";
			db = this.getReadableDatabase();

			cursor = db.rawQuery(countQuery, new String[] { aHost });

			result = cursor.getCount();

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "getDevicesCountByHost(String aHost) " + aHost, e);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		// return count
		return result;
	}
	
	public void deleteAllDevicesByHost(String aHost){
		SQLiteDatabase db = null;
				
		try {
			String deleteQuery = "DELETE FROM " + TABLE_KNOWN_DEVICES + " WHERE host=?";
			db = this.getWritableDatabase();
			// The host is passed as a bind argument instead of being concatenated into the SQL.
			db.execSQL(deleteQuery, new Object[] { aHost });

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "deleteAllDevicesByHost(String aHost) " + aHost, e);
		} finally {
			
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		
	}
	
	/**
	 * Removes every row but keeps the table and its schema.
	 */
	public void deleteAllDevices(){
		SQLiteDatabase db = null;
				
		try {
			String deleteQuery = "DELETE FROM " + TABLE_KNOWN_DEVICES;
			db = this.getWritableDatabase();
			db.execSQL(deleteQuery);

		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "deleteAllDevices()", e);
		} finally {
			
			if (db != null)
				try {
					db.close();
				} catch (Exception ignore) {
				}
		}

		
	}
	
	/**
	 * Writes all devices in one transaction, so either every upsert is kept or none is. With three
	 * devices where the third has no profile data, the exception skips setTransactionSuccessful
	 * and endTransaction rolls back the first two.
	 */
	public void addCollectionOfDevices(final ArrayList<IDeviceFirewall> aDevices){
		SQLiteDatabase db = null;

		try {					
			db = this.getWritableDatabase();
			db.beginTransaction();			
			for(IDeviceFirewall item : aDevices){

				// Same per-row upsert as addDeviceOrUpdate: a uuid repeated in the list keeps the
				// values of its last occurrence.
				db.execSQL(" INSERT OR REPLACE INTO " + TABLE_KNOWN_DEVICES + " (" + KEY_UUID + ", " + KEY_HOST
						+ ", " + KEY_FRIENDLY_NAME + ", " + KEY_PERMISSION_LEVEL + ", " + KEY_PROFILE + ") " + " VALUES (?, ?, ?, ?, ?);",
						new Object[] { item.getUuid(), item.getHost(), item.getFriendlyName(),
						item.getAccessPermission().getPermissionLevel().name(), item.getDeviceProfileData().getProfile().name() });
				
			}
			// Must stay after the loop; marking success earlier would commit a partial batch when
			// a later item throws.
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e("FirewallDataBaseHandler", "addCollectionOfDevices(final ArrayList<IDeviceFirewall> aDevices) ", e);
		} finally {			
			
			if (db != null){
				try {
					// endTransaction commits only when setTransactionSuccessful ran, and otherwise
					// rolls back. It has to run before close.
					db.endTransaction();
				} catch (Exception ignore) {
				}
				try {
					db.close();
				} catch (Exception ignore) {
				}
			}
				

		}
	}
	
	/****************************************************************************************************************************/
	/*********************************************** AUXILIAR METHODS ***********************************************************/
	/****************************************************************************************************************************/
	private IDeviceFirewall fillDevice(Cursor cursor) throws Exception {
		// Builds a DeviceFirewall from the cursor's current row, reading the columns by index 0 to
		// 4, so a query must project them in table order.
		IDeviceFirewall deviceFirewall = null;
		
		try {		
				
			String uuid = cursor.getString(0);
			String host = cursor.getString(1);
			String friendlyName = cursor.getString(2);	
			// valueOf throws for a stored name that is not a constant of the enum. The exception
			// propagates to the calling method's catch block, which logs it and stops reading
			// further rows.
			IAccessPermissionData.PermissionLevel permissionLevel = IAccessPermissionData.PermissionLevel.valueOf(cursor.getString(3));
			IProfileData.Profile profile = IProfileData.Profile.valueOf(cursor.getString(4));
			
			deviceFirewall = new DeviceFirewall(uuid, host, friendlyName, permissionLevel, profile);
			
		} catch (Exception e) {
			throw e;		
		} 

		return deviceFirewall;
	}
}
