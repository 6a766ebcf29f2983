/*
 * Stores and reads the app's local data in the SQLite database named "ooac_token" and in the
 * default SharedPreferences. That data covers tokens and their messages, enterprises and their
 * messages, ads with their display or click counts, hotspot actions and cancellations, stored
 * JSON, and global and per-user settings. Each database method builds its own DatabaseHelper,
 * opens a readable or writable handle, runs one query or one small batch, and closes the handle
 * before it returns, so no connection or cursor outlives a call. Methods share state only through
 * tables and preference keys. Writers and readers of the same table must agree on column names
 * and, where columns are read by position, on column order.
 */
package com.syvolia.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.syvolia.app.Constants;
import com.syvolia.model.EtpsEntity;
import com.syvolia.model.EtpsMsgEntity;
import com.syvolia.model.TokenEntity;
import com.syvolia.model.TokenMsgEntity;
import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADItem;
import com.syvolia.model.jsonentity.ADList;
import com.syvolia.model.jsonentity.HotportConnData;
import com.syvolia.model.jsonentity.HotportSimpleData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds no fields and every member is static, so each call stands alone. The only state that
 * carries over between calls is the database named in each DatabaseHelper call and the default
 * preference file.
 */
public class DatabaseUtils {
	/**
	 * Check token name exists in database or not.
	 * return true if token exist
	 * return false if token dose not exist
	 */
	public static boolean isNameExistInDB(Context ct, String name) {
		System.out.println("DB: Is token exist: "+name);
		// Every database method in this class passes this same database name, so all of them work
		// on one database.
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The name filter spans the tokens of every user: a matching name under any owner makes
		// the result true.
		Cursor cursor = db.query("token_info", new String[] {"name"},
									"name=?", new String[] {name}, null, null, null);
		// Only the row count is needed. The cursor is closed before the database, so neither stays
		// open after the call.
		int counts = cursor.getCount();
		cursor.close();
		db.close();
		return (counts > 0);
	}
	
	/**
	 * Narrows the name check to one user only when userId is a positive whole number written in
	 * decimal digits. Any other value falls back to the overload that checks all users.
	 */
	public static boolean isNameExistInDB(Context ct, String name, String userId) {
		System.out.println("DB: Is token exist: "+name+":"+userId);
		boolean res = false;
		// The conditions run left to right, so Long.parseLong runs only after the regex has
		// accepted the string. For example, "42" queries by name and userId 42. "0" passes the
		// regex but fails the > 0 test and falls back. "-5" and "abc" fail the regex and fall
		// back. A digit string too long for a long makes Long.parseLong throw
		// NumberFormatException.
		if(!CryptUtils.isEmpty(userId) && Pattern.matches("^\\d+$", userId) && Long.parseLong(userId)>0){
			DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("token_info", new String[] {"name"},
										"name=? and userId=?", new String[] {name,userId}, null, null, null);
			int counts = cursor.getCount();
			cursor.close();
			db.close();
			res = (counts > 0);
		}else{
			// A userId of zero or one that is not made of digits therefore matches the name
			// against every user's tokens.
			res = isNameExistInDB(ct,name);
		}
		return  res;
	}
	
	/**
	 * Check token exists in database or not.
	 * return true if token exist
	 * return false if token dose not exist
	 */
	public static boolean isSerialExistInDB(Context ct, String serial) {
		System.out.println("DB: Is token exist "+serial);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A serial stored under any user counts, because no user filter is applied.
		Cursor cursor = db.query("token_info", new String[] {"serial"},
										"serial=?", new String[] {serial}, null, null, null);
		int counts = cursor.getCount();
		cursor.close();
		db.close();
		if (counts > 0) return true;
		else return false;
	}
	
	/**
	 * Check whether contain any token in database or not.
	 * return true if table iwifi_token_info holds any row
	 * return false if table iwifi_token_info is empty
	 */
	public static boolean isTokenExistInDB(Context ct) {
		System.out.println("DB: Is token exist");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Whole rows are fetched only so that they can be counted. An empty table gives a count of
		// 0, so the method returns false.
		String sql = "SELECT * FROM iwifi_token_info";
		Cursor cursor = db.rawQuery(sql, null);
		int counts = cursor.getCount();
		cursor.close();
		db.close();
		if (counts > 0) return true;
		else return false;
	}
	
	/**
	 * Modify token name according to token serial.
	 * 
	 */
	public static void modName2DB(Context ct, String serial, String newname) { 
		System.out.println("DB: mod token name.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The lookup only decides whether the update runs. Every row with that serial gets the new
		// name, and an unknown serial leaves the table untouched.
		Cursor cursor = db.query("token_info", new String[] {"name"}, 
									"serial=?", new String[] {serial}, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("name", newname);
			db.update("token_info", values, "serial=?", new String[] {serial});
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Modify the visibility of token service code according to token name.
	 * 
	 */
	public static void modVisible2DB(Context ct, String name) { 
		System.out.println("DB: mod serviceCode visible.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor cursor = db.query("token_info", new String[] {"scVisible"}, 
									"name=?", new String[] {name}, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			// Every row that shares the name, under any user, is set to
			// Constants.SERVICECODE_GONE. Within this class, an existing row's scVisible is
			// written again only by updateTokenItem2DB, which stores the entity's own value.
			values.put("scVisible", Constants.SERVICECODE_GONE);
			db.update("token_info", values, "name=?", new String[] {name});
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Read the visibility of the serviceCode according to the serial
	 * 
	 */
	public static int readVisibleFromDB(Context ct, String serial) {
		// This default is returned when no row has the serial, so a missing token reports its
		// service code as visible.
		int visible = Constants.SERVICECODE_VISIBLE;
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query("token_info", new String[] {"scVisible"}, 
									"serial=?", new String[] {serial}, null, null, null);
		if (cursor.getCount() > 0) {
			// When several rows share the serial, the first row the query returns decides the
			// result.
			cursor.moveToFirst();
			visible = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		System.out.println("DB: read visible: "+visible);
		return visible;
	}
	
	
	
	/**
	 * Insert token entity into database
	 * 
	 */
	public static void insertTokenItem2DB(Context ct, TokenEntity ti, String userId) { 
		System.out.println("DB: insert token: "+ti.getName());
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// These column names must match the ones readTokenItemFromDB reads. That method reads the
		// first thirteen columns by position, so the table's column order matters as well. No
		// duplicate check is made here. isSerialExistInDB and isNameExistInDB can be used for that
		// before inserting.
		ContentValues values = new ContentValues();
		values.put("name",            ti.getName());
		values.put("activeMode",      ti.getActiveType());
		values.put("serial",          ti.getTokenSN());
		values.put("seed",            ti.getTokenSeed());
		values.put("type",            ti.getTokenType());
		values.put("algorithm",       ti.getTokenAlgorithm());
		values.put("interval",        ti.getTimeInterval());
		values.put("tokenCodeLen",    ti.getTokenCodeLen());
		values.put("seedLen",         ti.getTokenSeedLen());
		values.put("serviceCode",     ti.getTokenServiceCode());
		values.put("activeCode",     ti.getTokenActiveCode());
		values.put("activeTime",     ti.getServerTime());
		values.put("scVisible",       ti.getScVisible());
		values.put("userId",          userId);
		values.put("etpsId",          ti.getEtpsId());
		values.put("etpsName",        ti.getEtpsName());
		values.put("etpsLogoUrl",     ti.getEtpsLogoUrl());
		// SQLiteDatabase.insert reports a failure by returning -1 instead of throwing. That return
		// value is not checked here.
		db.insert("token_info", null, values);
		
		db.close();
	}
	
	
	/**
	 * Insert token list into database.
	 * 
	 */
	public static void insertTokenList2DB(Context ct, String userId, List<TokenEntity> tokenList) {	
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All rows are inserted inside one transaction and committed together when endTransaction
		// follows setTransactionSuccessful. This gives one commit for the whole list instead of
		// one per row. An empty list commits an empty transaction and changes nothing.
		db.beginTransaction();
		for (TokenEntity ti : tokenList) {
			ContentValues values = new ContentValues();
			// userId is put first here, but column order in ContentValues does not matter. Only
			// the table's own column order affects the reads by position.
			values.put("userId",          userId);
			values.put("name",            ti.getName());
			values.put("etpsId",          ti.getEtpsId());
			values.put("etpsName",        ti.getEtpsName());
			values.put("etpsLogoUrl",     ti.getEtpsLogoUrl());
			values.put("activeMode",      ti.getActiveType());
			values.put("serial",          ti.getTokenSN());
			values.put("seed",            ti.getTokenSeed());
			values.put("type",            ti.getTokenType());
			values.put("algorithm",       ti.getTokenAlgorithm());
			values.put("interval",        ti.getTimeInterval());
			values.put("tokenCodeLen",    ti.getTokenCodeLen());
			values.put("seedLen",         ti.getTokenSeedLen());
			values.put("serviceCode",     ti.getTokenServiceCode());
			values.put("activeCode",     ti.getTokenActiveCode());
			values.put("activeTime",     ti.getServerTime());
			// Unlike insertTokenItem2DB, the entity's scVisible is not used here. Every listed
			// token starts with its service code visible.
			values.put("scVisible",       Constants.SERVICECODE_VISIBLE);
			db.insert("token_info", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}


	/**
	 * Update token entity into database according token name and user id.
	 * 
	 */
	public static void updateTokenItem2DB(Context ct, String oldName, TokenEntity ti, String userId) {	
		System.out.println("DB: update token: "+ti.getName());
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("name",         ti.getName());
		values.put("activeMode",   ti.getActiveType());
		values.put("serial",       ti.getTokenSN());
		values.put("seed",         ti.getTokenSeed());
		values.put("type",         ti.getTokenType());
		values.put("algorithm",    ti.getTokenAlgorithm());
		values.put("interval",     ti.getTimeInterval());
		values.put("tokenCodeLen", ti.getTokenCodeLen());
		values.put("seedLen",      ti.getTokenSeedLen());
		values.put("serviceCode",  ti.getTokenServiceCode());
		values.put("activeCode",  ti.getTokenActiveCode());
		values.put("activeTime",  ti.getServerTime());
		values.put("scVisible",    ti.getScVisible());
		// Rows are matched by the old name and the owning user, so passing a different name in ti
		// renames the token. userId and the three etps columns are not among the values, so they
		// keep what was stored. If no row matches, nothing changes and no error is raised.
		db.update("token_info", values, "name=? and userId=?", new String[] {oldName, userId});
		
		db.close();
	}

	public static void updateTokenUser2DB(Context ct, String oldUserId, String newUserId) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("userId",   newUserId);
		// Moves every token owned by oldUserId to newUserId, and tokens of other users stay as
		// they are. If newUserId equals oldUserId, the rows are rewritten with the same value.
		db.update("token_info", values, "userId=?", new String[] {oldUserId});
		
		db.close();
	}
	/**
	 * update the token user id in the database
	 * 
	 */
	public static void updateTokenUser2DB(Context ct, String userId) {	
		System.out.println("DB: update token user: "+userId);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("userId",   userId);
		// Only rows whose userId is the string "0" are moved. For example, with rows owned by "0"
		// and "17", a call with "25" turns the "0" rows into "25" and leaves the "17" rows alone.
		db.update("token_info", values, "userId=?", new String[] {"0"});
		
		db.close();
	}


	/**
	 * Insert advertisement into database
	 * 
	 */
	public static void insertAdvItem2DB(Context ct, AdvInfo ai) { 
		System.out.println("DB: insert adv: "+ai.getName());
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("name",   ai.getName());
		values.put("picUrl", ai.getPicUrl());
		values.put("advUrl", ai.getAdvUrl());
		// readAdvItemFromDB reads adv_info by position, so name, picUrl and advUrl must stay the
		// table's first three columns, in that order.
		db.insert("adv_info", null, values);
		
		db.close();
	}
	
	
	
	/**
	 * Write url to database
	 * 
	 */
	public static void writeUrl2DB(Context ct, String url) {
		System.out.println("DB: set url.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String sql = "SELECT url FROM global_param WHERE id=?";
		Cursor cursor = db.rawQuery(sql, new String[] {"0"});
		ContentValues values = new ContentValues();
		// The url lives in the id 0 row: it is updated when that row exists, otherwise inserted,
		// whatever per-user rows exist.
		if (cursor.getCount() > 0) {
			values.put("url", url);
			db.update("global_param", values, "id=?", new String[] {"0"});
		} else {
			// Giving the new row id 0 is what lets readUrlFromDB, and later calls to this method,
			// find it by its id.
			values.put("id", 0);
			values.put("url", url);
			db.insert("global_param", null, values);
		}
		cursor.close();
		db.close();
	}

	
	
	/**
	 * Read url from database.
	 * 
	 */
	public static String readUrlFromDB(Context ct) {
		// Returns "" when no id 0 row exists. A stored NULL url comes back from getString as null
		// instead.
		String userUrl = "";
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query("global_param", new String[] {"url"}, 
									"id=?", new String[] {"0"}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			userUrl = cursor.getString(0);
		}
		
		cursor.close();
		db.close();
		System.out.println("DB: read url: "+userUrl);
		return userUrl;
	}
	
	
	/**
	 * Insert iwifi token entity into database.
	 * 
	 */
	public static void insertTokenItem2iWiFiDB(Context ct, TokenEntity te) { 
		System.out.println("DB: insert token: ");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// iwifi_token_info keeps only these eight fields. readTokenItemFromiWiFiDB reads them back
		// at positions 1 to 8 in this same order.
		values.put("serial",       te.getTokenSN());
		values.put("seed",         te.getTokenSeed());
		values.put("type",         te.getTokenType());
		values.put("algorithm",    te.getTokenAlgorithm());
		values.put("interval",     te.getTimeInterval());
		values.put("tokenCodeLen", te.getTokenCodeLen());
		values.put("seedLen",      te.getTokenSeedLen());
		values.put("serviceCode",  te.getTokenServiceCode());
		db.insert("iwifi_token_info", null, values);
		db.close();
	}
	
	
	/**
	 * Read iwifi token entity from database.
	 * 
	 */
	public static ArrayList<TokenEntity> readTokenItemFromiWiFiDB(Context ct) {
		System.out.println("DB: read iwifi token.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM iwifi_token_info";
		Cursor cursor = db.rawQuery(sql, null);
		// On an empty result, moveToFirst leaves the cursor past the end, so the loop never runs
		// and an empty list is returned. Every list reader below relies on the same behavior.
		cursor.moveToFirst();
		ArrayList<TokenEntity> tokens = new ArrayList<TokenEntity>();
		while (!cursor.isAfterLast()) {
			TokenEntity item = new TokenEntity();
			// Position 0 is not read, and the serial is expected at position 1.
			item.setTokenSN(cursor.getString(1));
			item.setTokenSeed(cursor.getString(2));
			item.setTokenType(cursor.getInt(3));
			item.setTokenAlgorithm(cursor.getInt(4));
			item.setTimeInterval(cursor.getInt(5));
			item.setTokenCodeLen(cursor.getInt(6));
			item.setTokenSeedLen(cursor.getInt(7));
			item.setTokenServiceCode(cursor.getString(8));
			tokens.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return tokens;
	}
	
	
	/**
	 * Write the offset to database.
	 * 
	 */
	public static void writeOffset2DB(Context ct, int offset) { 
		System.out.println("DB: set offset.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This check counts any global_param row, including the per-user rows made by
		// writeEmail2DB, writePIN2DB and writePrivilege. An id 0 row is therefore inserted only
		// while the table has no rows at all.
		String sql = "SELECT offset FROM global_param";
		Cursor cursor = db.rawQuery(sql, null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("offset", offset);
			// With a null where clause, the update writes the offset into every row of
			// global_param, per-user rows included. re is the number of rows changed.
			int re = db.update("global_param", values, null, null);
			LogUtils.v("result:"+re+" offset:"+offset);
		} else {
			// On an empty table, the offset goes into a new id 0 row, which is the same row
			// writeUrl2DB looks for.
			values.put("id", 0);
			values.put("offset", offset);
			long res = db.insert("global_param", null, values);
			LogUtils.v("resultinsert:"+res+" offset:"+offset);
		}
		cursor.close();
		db.close();
	}
	
	
	/**
	 * Write iwifi offset to database.
	 * 
	 */
	public static void writeOffset2iWiFiDB(Context ct, int offset) { 
		System.out.println("DB: set offset.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "SELECT offset FROM iwifi_global_param";
		Cursor cursor = db.rawQuery(sql, null);
		ContentValues values = new ContentValues();
		// iwifi_global_param only ever gets the id 0 row inserted below, so the existence check
		// finds that row and the update hits it.
		if (cursor.getCount() > 0) {
			values.put("offset", offset);
			db.update("iwifi_global_param", values, "id=?", new String[] {"0"});
		} else {
			values.put("id", 0);
			values.put("offset", offset);
			db.insert("iwifi_global_param", null, values);
		}
		cursor.close();
		db.close();
	}
	
	
	/**
	 * Read the offset from database.
	 * 
	 */
	public static int readOffsetFromDB(Context ct) {
		int offset = 0;
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// There is no where clause, so the offset comes from whichever row the query returns
		// first. The method returns 0 when global_param is empty. Because writeOffset2DB writes
		// into every existing row, all rows that existed at the last write hold the same offset.
		Cursor cursor = db.query("global_param", new String[] {"offset"}, 
									null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			offset = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		System.out.println("DB: read offset: "+offset);
		return offset;
	}
	
	
	/**
	 * Read iwifi token offset from database
	 * 
	 */
	public static int readOffsetFromiWiFiDB(Context ct) {
		int offset = 0;
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Unlike readOffsetFromDB, this reads only the id 0 row. A result of 0 means either no
		// offset was ever written or 0 was stored.
		Cursor cursor = db.query("iwifi_global_param", new String[] {"offset"}, 
									"id=?", new String[] {"0"}, null, null, null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			offset = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		
		System.out.println("DB: read offset: "+offset);
		return offset;
	}
	
	
	/**
	 * Write email to database.
	 * 
	 */
	public static void writeEmail2DB(Context ct, String email, String userId) { 
		System.out.println("DB: set email:"+userId);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This is an upsert keyed by userId. A user's first write inserts a row holding only
		// userId and email, and later writes change the email on every row with that userId.
		String sql = "SELECT email FROM global_param WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("email", email);
			db.update("global_param", values, "userId=?", new String[] {userId});
		} else {
			values.put("userId", userId);
			values.put("email", email);
			db.insert("global_param", null, values);
		}
		cursor.close();
		db.close();
	}
	
	
	/**
	 * Read email from database.
	 * 
	 */
	public static String readEmailFromDB(Context ct, String userId) {
		String userEmail = "";
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query("global_param", new String[] {"email"}, 
									"userId=?", new String[] {userId}, null, null, null);
		
		// The method returns "" when the user has no row. A row created first by writePIN2DB or
		// writePrivilege has no email, and getString then returns null.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			userEmail = cursor.getString(0);
		}
		
		cursor.close();
		db.close();
		System.out.println("DB: read email: "+userEmail);
		return userEmail;
	}
	
	
	/**
	 * Write pin to database.
	 * 
	 */
	public static void writePIN2DB(Context ct, int pin, String userId) {
		System.out.println("DB: set pin.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This uses the same per-user upsert as writeEmail2DB and writePrivilege. Once any of the
		// three has created a user's row, the other two update that row instead of adding another.
		String sql = "SELECT * FROM global_param WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[] {userId});
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("pin", pin);
			db.update("global_param", values, "userId=?", new String[] {userId});
		} else {
			values.put("userId", userId);
			values.put("pin", pin);
			db.insert("global_param", null, values);
		}
		cursor.close();
		db.close();
	}
	
	
	/**
	 * Read pin from database.
	 * 
	 */
	public static int readPINFromDB(Context ct, String userId) {
		// -1 means no PIN is stored for this user, also when the user's row has no pin value.
		int pin = -1;
		
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query("global_param", new String[] {"pin"}, 
									"userId=?", new String[] {userId}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			pin = cursor.isNull(0) ? -1 : cursor.getInt(0);
		}
		cursor.close();
		db.close();
		System.out.println("DB: read pin.");
		return pin;
	}
	
	
	/**
	 * Read the number of token from database.
	 * 
	 */
	public static int readTokenCountFromDB(Context ct, String userID) {
		System.out.println("DB: read user token count:"+userID);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT count(*) FROM token_info WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[] {userID});
		// count(*) always yields exactly one row, so moveToFirst succeeds even for a user with no
		// tokens, and the result is then 0.
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		db.close();
		return result;
	}
	
	
	/**
	 * Read token entity from database according to the user id
	 * 
	 */
	public static ArrayList<TokenEntity> readTokenItemFromDB(Context ct, String userID) {
		System.out.println("DB: read user token:"+userID);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM token_info WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[] {userID});
		cursor.moveToFirst();
		ArrayList<TokenEntity> tokens = new ArrayList<TokenEntity>();
		while (!cursor.isAfterLast()) {
			TokenEntity item = new TokenEntity();
			// Positions 0 to 12 are read in the order name, activeMode, serial, seed, type,
			// algorithm, interval, tokenCodeLen, seedLen, serviceCode, activeCode, activeTime,
			// scVisible. The table must keep that column order. The etps columns and isLimit are
			// looked up by name, so their positions do not matter.
			item.setName(cursor.getString(0));
			item.setActiveType(cursor.getInt(1));
			item.setTokenSN(cursor.getString(2));
			item.setTokenSeed(cursor.getString(3));
			item.setTokenType(cursor.getInt(4));
			item.setTokenAlgorithm(cursor.getInt(5));
			item.setTimeInterval(cursor.getInt(6));
			item.setTokenCodeLen(cursor.getInt(7));
			item.setTokenSeedLen(cursor.getInt(8));
			item.setTokenServiceCode(cursor.getString(9));
			item.setTokenActiveCode(cursor.getString(10));
			item.setServerTime(cursor.getString(11));
			item.setScVisible(cursor.getInt(12));
			item.setEtpsId(cursor.getString(cursor.getColumnIndex("etpsId")));
			item.setEtpsName(cursor.getString(cursor.getColumnIndex("etpsName")));
			item.setEtpsLogoUrl(cursor.getString(cursor.getColumnIndex("etpsLogoUrl")));
			// isLimit holds the 1 or 0 that updataTokenLimitFromDB writes.
			item.setLimit(cursor.getInt(cursor.getColumnIndex("isLimit")));
			tokens.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return tokens;
	}
	
	
	/**
	 * Read advertisement entity from database
	 * 
	 */
	public static ArrayList<AdvInfo> readAdvItemFromDB(Context ct) {
		System.out.println("DB: read all adv.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM adv_info";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		ArrayList<AdvInfo> adv = new ArrayList<AdvInfo>();
		while (!cursor.isAfterLast()) {
			AdvInfo item = new AdvInfo();
			// Read by position as 0 name, 1 picUrl, 2 advUrl, which matches the columns
			// insertAdvItem2DB fills.
			item.setName(cursor.getString(0));
			item.setPicUrl(cursor.getString(1));
			item.setAdvUrl(cursor.getString(2));
			adv.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return adv;
	}
	
	
	/**
	 * Read all enterprises from database
	 * 
	 */
	public static ArrayList<EtpsEntity> readEtpsFromDB(Context ct) {
		System.out.println("DB: read all etps.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Lists every stored enterprise, whatever the user. updateEtpsFromDB replaces this table
		// as a whole.
		String sql = "SELECT * FROM etps_list";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		ArrayList<EtpsEntity> etps = new ArrayList<EtpsEntity>();
		while (!cursor.isAfterLast()) {
			EtpsEntity item = new EtpsEntity();
			item.setId(cursor.getString(cursor.getColumnIndex("etpsId")));
			item.setName(cursor.getString(cursor.getColumnIndex("etpsName")));
			item.setUse(cursor.getString(cursor.getColumnIndex("etpsUse")));
			item.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
			etps.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return etps;
	}
	
	/**
	 * Read the distinct enterprises of the user's tokens from database
	 * 
	 */
	public static ArrayList<EtpsEntity> readTokenEtpsFromDB(Context ct, String userId) {
		System.out.println("DB: read all etps.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// DISTINCT applies to all three columns together. One etpsId stored on different tokens
		// with two different names or logo URLs therefore yields two entries. etpsUse is not
		// selected, so setUse is never called on these items.
		String sql = "SELECT DISTINCT etpsId, etpsName, etpsLogoUrl FROM token_info WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		cursor.moveToFirst();
		ArrayList<EtpsEntity> etps = new ArrayList<EtpsEntity>();
		while (!cursor.isAfterLast()) {
			EtpsEntity item = new EtpsEntity();
			item.setId(cursor.getString(cursor.getColumnIndex("etpsId")));
			item.setName(cursor.getString(cursor.getColumnIndex("etpsName")));
			item.setLogoUrl(cursor.getString(cursor.getColumnIndex("etpsLogoUrl")));
			etps.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return etps;
	}
	
	/**
	 * Read the messages of the enterprises the user holds tokens of
	 * 
	 */
	public static ArrayList<EtpsMsgEntity> readEtpsMsgFromDB(Context ct, String userId) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The subquery limits the result to enterprises that appear on at least one of the user's
		// tokens. Messages of other enterprises stay in the table but are not returned.
		String sql = "SELECT * FROM etps_msg_list WHERE etpsId IN(SELECT DISTINCT etpsId FROM token_info WHERE userId=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		cursor.moveToFirst();
		ArrayList<EtpsMsgEntity> etpsMsg = new ArrayList<EtpsMsgEntity>();
		while (!cursor.isAfterLast()) {
			EtpsMsgEntity item = new EtpsMsgEntity();
			item.setId(cursor.getString(cursor.getColumnIndex("etpsId")));
			item.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
			item.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
			item.setMsgTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
			item.setMsgBody(cursor.getString(cursor.getColumnIndex("msgBody")));
			item.setMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			etpsMsg.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return etpsMsg;
	}
	
	public static void updateEtpsMsgFromDB(Context ct, List<EtpsMsgEntity> msg) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// The delete and every insert run in one transaction, so the table is replaced as a
			// whole by msg. An empty list leaves the table empty.
			db.execSQL("delete from etps_msg_list");
			for (EtpsMsgEntity msgEntity : msg) {
				ContentValues values = new ContentValues();
				values.put("etpsId",  msgEntity.getId());
				values.put("logoUrl", msgEntity.getLogoUrl());
				values.put("msgId", msgEntity.getMsgId());
				values.put("msgTitle", msgEntity.getMsgTitle());
				values.put("msgBody", msgEntity.getMsgBody());
				values.put("msgTime", msgEntity.getMsgTime());
				db.insert("etps_msg_list", null, values);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * Read the messages of a token, newest first
	 * 
	 */
	public static ArrayList<TokenMsgEntity> readTokenMsgFromDB(Context ct, String serial) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// msgId DESC puts the message with the highest id first.
		String sql = "SELECT * FROM token_msg WHERE serial=? ORDER BY msgId DESC";
		Cursor cursor = db.rawQuery(sql, new String[]{serial});
		cursor.moveToFirst();
		ArrayList<TokenMsgEntity> tokenMsg = new ArrayList<TokenMsgEntity>();
		while (!cursor.isAfterLast()) {
			TokenMsgEntity item = new TokenMsgEntity();
			item.setTokenSN(cursor.getString(cursor.getColumnIndex("serial")));
			item.setTokenMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
			item.setTokenMsgBody(cursor.getString(cursor.getColumnIndex("msgBody")));
			item.setTokenMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			tokenMsg.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return tokenMsg;
	}
	
	/**
	 * Read the newest message id of a token (0 if none) as a one-item request list
	 * 
	 */
	public static ArrayList<TokenMsgEntity> readTokenMsgReqFromDB(Context ct, String serial) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM token_msg WHERE serial=? ORDER BY msgId DESC";
		Cursor cursor = db.rawQuery(sql, new String[]{serial});
		cursor.moveToFirst();
		ArrayList<TokenMsgEntity> tokenMsg = new ArrayList<TokenMsgEntity>();
		TokenMsgEntity msg = new TokenMsgEntity();
		// Only the first row is used, which is the highest msgId for the serial. For example,
		// stored ids 3, 7 and 5 give a request carrying id 7. With no messages, the request
		// carries the passed serial and id 0. The returned list always holds exactly one entity.
		if (cursor.getCount() > 0) {
			msg.setTokenSN(cursor.getString(cursor.getColumnIndex("serial")));
			msg.setTokenMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
		}else{
			msg.setTokenSN(serial);
			msg.setTokenMsgId(0);
		}
		tokenMsg.add(msg);
		cursor.close();
		db.close();
		return tokenMsg;
	}
	
	public static void updateTokenMsgFromDB(Context ct, List<TokenMsgEntity> msg) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// Existing token_msg rows are kept, unlike in updateEtpsMsgFromDB: each entity is
			// added as a new row.
			for (TokenMsgEntity msgEntity : msg) {
				ContentValues values = new ContentValues();
				values.put("serial",  msgEntity.getTokenSN());
				values.put("msgId",   msgEntity.getTokenMsgId());
				values.put("msgBody", msgEntity.getTokenMsgBody());
				values.put("msgTime", msgEntity.getTokenMsgTime());
				db.insert("token_msg", null, values);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			// As in updateEtpsMsgFromDB, an exception skips setTransactionSuccessful, so the whole
			// batch is discarded.
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * update token limit
	 * 
	 */
	public static boolean updataTokenLimitFromDB(Context ct, String serial, boolean isLimit) {
		System.out.println("DB: update token limit.");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		// As in updataADItemDB below, the update runs on the handle from getReadableDatabase.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		
        // The boolean is stored as 1 or 0, and readTokenItemFromDB reads it back as an int for
        // setLimit.
        values.put("isLimit", isLimit ? 1 : 0);
        int result = db.update("token_info", values,  
                "serial=?", new String[] {serial});
		db.close();
		
		// Returns true when at least one row had the serial. Every row with that serial, under any
		// user, is changed.
		return result > 0;
	}
	
	/**
	 * delete token entity from database according to the token SN.
	 * 
	 */
	public static void deleteTokenItemFromDB(Context ct, String sn) {
		System.out.println("DB: delete token: "+sn);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes every row with the serial, whichever user owns it.
		db.delete("token_info", "serial=?", new String[] {sn});
		db.close();
	}
	
	/**
	 * delete token entity list from database according to the token SNs.
	 * 
	 */
	public static void deleteTokenListFromDB(Context ct, String[] sns) {
		System.out.println("DB: delete token: "+sns);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Builds one placeholder per serial and then drops the trailing comma. For example, three
		// serials give "serial IN (?,?,?)", with sns bound in order. sns must hold at least one
		// serial, because the removal of the last character relies on a comma being there.
		StringBuilder builder = new StringBuilder();
		builder.append(" IN (");
		for(@SuppressWarnings("unused") String str : sns){
			builder.append("?,");
		}
		builder.delete(builder.length() - 1, builder.length());
		builder.append(")");
		LogUtils.v("delete:serial"+builder.toString());
		db.delete("token_info", "serial"+builder.toString(), sns);
		db.close();
	}
	
	
	/**
	 * delete user token from the databse
	 * 
	 */
	public static void deleteUserTokenFromDB(Context ct, String userID) {
		System.out.println("DB: delete token: "+userID);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every token of the user. The user's global_param row is not touched here.
		db.delete("token_info", "userId=?", new String[] {userID});
		db.close();
	}


	
	/**
	 * Delete iwifi token from the database.
	 * 
	 */
	public static void deleteTokenItemFromiWiFiDB(Context ct) {
		System.out.println("delete iwifi token ");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Empties iwifi_token_info, after which isTokenExistInDB returns false until a new insert.
		db.execSQL("delete from iwifi_token_info");
		db.close();
	}
	
	public static void deleteAdvItemFromDB(Context ct, String name) {
		System.out.println("DB: delete adv: "+name);
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes every ad row that has this name.
		db.delete("adv_info", "name=?", new String[] {name});
		db.close();
	}
	
	public static void updateEtpsFromDB(Context ct, List<EtpsEntity> etps) {
		System.out.println("DB: delete etps: ");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Works like updateEtpsMsgFromDB: the list is replaced in one transaction, and an
		// exception rolls the delete back so the old enterprises remain.
		db.beginTransaction();
		try{
			db.execSQL("delete from etps_list");
			for (EtpsEntity eptsEntity : etps) {
				ContentValues values = new ContentValues();
				values.put("etpsId",  eptsEntity.getId());
				values.put("etpsName", eptsEntity.getName());
				values.put("etpsUse", eptsEntity.getUse());
				values.put("logoUrl", eptsEntity.getLogoUrl());
				db.insert("etps_list", null, values);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	public static boolean isAutoAccess(Context context, String key, boolean def){
		// Reads the app's default SharedPreferences, the same preference file every preference
		// method here uses. def is returned when the key was never written.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, def);
	}
	
	public static void writeAutoAccess(Context context, String key, boolean value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread and returns a success flag. That flag
		// is not checked here or in the other writers below.
		editor.commit();
	}
	
	/**
	 * @param ct 当前活动
	 * @param key 键
	 * @param def 默认值
	 * @return 返回时间
	 */
	public static long readOpenBrowserTime(Context ct, String key, long def){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// def is returned when no time was stored under the key.
		return sp.getLong(key, def);
	}
	
	public static void writeOpenBrowserTime(Context ct, String key, long value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static String readEtpsUrl(Context ct, String key, String def){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// def is returned when the key is absent, and a stored null value comes back as null.
		return sp.getString(key, def);
	}
	
	public static void writeEtpsUrl(Context ct, String key, String value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static int[] readPrivilege(Context ct, String userID){
		// Java fills new int arrays with zeros, so a user with no global_param row gets {0, 0, 0}.
		// The positions are 0 privilegeWifi, 1 privilegeAd and 2 privilegeQuite.
		int[] privileges = new int[3];
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("global_param", new String[] {"privilegeWifi", "privilegeAd", "privilegeQuite"}, 
									"userId=?", new String[] {userID}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			privileges[0] = cursor.getInt(0);
			privileges[1] = cursor.getInt(1);
			privileges[2] = cursor.getInt(2);
		}
		cursor.close();
		db.close();
		return privileges;
	}
	
	public static void writePrivilege(Context ct, String userID, int[] privileges){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// privileges must hold at least three values. Only the first three are stored, in the same
		// positions readPrivilege returns. This shares the per-user upsert with writeEmail2DB and
		// writePIN2DB.
		String sql = "SELECT * FROM global_param WHERE userId=?";
		Cursor cursor = db.rawQuery(sql, new String[] {userID});
		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("privilegeWifi", privileges[0]);
			values.put("privilegeAd", privileges[1]);
			values.put("privilegeQuite", privileges[2]);
			db.update("global_param", values, "userId=?", new String[] {userID});
		} else {
			values.put("userId", userID);
			values.put("privilegeWifi", privileges[0]);
			values.put("privilegeAd", privileges[1]);
			values.put("privilegeQuite", privileges[2]);
			db.insert("global_param", null, values);
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * 将广告的详细信息ADList写到数据库
	 * @param ct 当前的活动
	 * @param ads 广告的详细信息
	 */
	public static void insertADList2DB(Context ct, ADList ads){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All ads are inserted in one transaction and committed together. lastTime is not among
		// the inserted values; updataADItemDB sets it later.
		db.beginTransaction();
		// The enhanced for loop needs a non-null list from getAdlist, otherwise it throws
		// NullPointerException.
		for(ADItem ad : ads.getAdlist()){
			ContentValues values = new ContentValues();
			values.put("id",      ad.getId());
			values.put("chEtpsID",  ad.getChEtpsID());
			values.put("chTitle", ad.getChTitle());
			values.put("chADType", ad.getChADType());
			values.put("chADShowType", ad.getChADShowType());
			values.put("chContent", ad.getChContent());
			values.put("iWeight", ad.getiWeight());
			values.put("chADPlatform", ad.getChADPlatform());
			values.put("chADLocation", ad.getChADLocation());
			values.put("dtADValid", ad.getDtADValid());
			values.put("dtADStartTime", ad.getDtADStartTime());
			values.put("cOffline", ad.getcOffline());
			values.put("chScripts", ad.getChScripts());
			values.put("chPic", ad.getChPic());
			values.put("chReserved", ad.getChReserved());
			db.insert("ads_info", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public static List<ADItem> readADList2DB(Context ct){
		// Reads every stored ad without the date filter.
		return readADList2DB(ct,false);
	}

	/**
	 * 将广告的详细信息ADList从数据库取出
	 * @param ct 当前的活动
	 * @param timeFlag 要不要检测时间
	 */
	public static List<ADItem> readADList2DB(Context ct, boolean timeFlag){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// With timeFlag, only ads whose start time is before now and whose end time is after now
		// are kept. SQLite's datetime('now') yields UTC text, and the comparison is between
		// strings, so stored dates must use the same text format and time zone. Both queries sort
		// by lastTime in ascending order, where NULL sorts first, so ads with no recorded time
		// come before the others.
		String selectSql = timeFlag?
				"SELECT * FROM ads_info" 
				+ " where dtADStartTime < datetime('now') AND dtADValid > datetime('now') ORDER BY lastTime"
				:"SELECT * FROM ads_info ORDER BY lastTime" ;
		List<ADItem> ads = new ArrayList<ADItem>();
		try{
			// An empty selection-args array is passed because neither query has placeholders.
			Cursor cursor = db.rawQuery(selectSql, new String[]{});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				ADItem ad = new ADItem();
				// id and chEtpsID are read by position 0 and 1, and every other column by name.
				ad.setId(cursor.getString(0));
				ad.setChEtpsID(cursor.getString(1));
				ad.setChTitle(cursor.getString(cursor.getColumnIndex("chTitle")));
				ad.setChADType(cursor.getInt(cursor.getColumnIndex("chADType")));
				ad.setChADShowType(cursor.getInt(cursor.getColumnIndex("chADShowType")));
				ad.setChContent(cursor.getString(cursor.getColumnIndex("chContent")));
				ad.setiWeight(cursor.getInt(cursor.getColumnIndex("iWeight")));
				ad.setChADPlatform(cursor.getString(cursor.getColumnIndex("chADPlatform")));
				ad.setChADLocation(cursor.getString(cursor.getColumnIndex("chADLocation")));
				ad.setDtADValid(cursor.getString(cursor.getColumnIndex("dtADValid")));
				ad.setDtADStartTime(cursor.getString(cursor.getColumnIndex("dtADStartTime")));
				ad.setcOffline(cursor.getInt(cursor.getColumnIndex("cOffline")));
				ad.setChScripts(cursor.getString(cursor.getColumnIndex("chScripts")));
				ad.setChPic(cursor.getString(cursor.getColumnIndex("chPic")));
				ad.setChReserved(cursor.getString(cursor.getColumnIndex("chReserved")));
				ads.add(ad);cursor.moveToNext();
			}
			cursor.close();
		}catch(SQLiteException e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		return ads;
	}
	
	/**
	 * 按ID更新广告的详细信息
	 * @param ct 当前活动
	 * @param ad 广告的详细信息
	 */
	public static boolean updataADItemDB(Context ct, ADItem ad){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Every field except id is overwritten, including lastTime, which readADList2DB uses for
		// ordering. The method returns true when a row with the ad's id existed.
		ContentValues values = new ContentValues();
        values.put("chEtpsID", ad.getChEtpsID());
        values.put("chTitle", ad.getChTitle());
		values.put("chADType", ad.getChADType());
		values.put("chADShowType", ad.getChADShowType());
		values.put("chContent", ad.getChContent());
		values.put("iWeight", ad.getiWeight());
		values.put("chADPlatform", ad.getChADPlatform());
		values.put("chADLocation", ad.getChADLocation());
		values.put("dtADValid", ad.getDtADValid());
		values.put("dtADStartTime", ad.getDtADStartTime());
		values.put("cOffline", ad.getcOffline());
		values.put("chScripts", ad.getChScripts());
		values.put("chPic", ad.getChPic());
		values.put("chReserved", ad.getChReserved());
		values.put("lastTime", ad.getLastTime());
        
        int result = db.update("ads_info", values,  
                "id=?", new String[] {ad.getId()});
		db.close();
		
		return result > 0;
	}

	/**
	 * 从数据库中读取AD的id和其显示量
	 * @param ct 当前的活动
	 */
	public static List<ADIDItem> readADShows(Context ct){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String queryStatement = "SELECT * FROM ads_show";
		Cursor cursor = db.rawQuery(queryStatement, null);
		cursor.moveToFirst();
		List<ADIDItem> results = new ArrayList<ADIDItem>();
		while(!cursor.isAfterLast()){
			ADIDItem item = new ADIDItem();
			// ads_show is read by position as 0 id, 1 type and 2 count. The int count is turned
			// into a string for ADIDItem.
			item.setId(cursor.getString(0));
			item.setType(cursor.getString(1));
			item.setCount(cursor.getInt(2)+"");
			results.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return results;
	}

	/**
	 * 将广告对应的显示数或者点击数更新到数据库
	 * @param item 显示量或者点击量
	 */
	public static void updateADShow2DB(Context ct, ADIDItem item){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String querySql = "SELECT * FROM ads_show WHERE id=? AND type=?";
		Cursor cursor = db.rawQuery(querySql, new String[]{ item.getId(), item.getType()});
		ContentValues values = new ContentValues();
		// Counts accumulate per id and type pair. A new pair is inserted with the item's count,
		// and an existing pair gets the sum. For example, a stored 5 plus an item count of "3"
		// stores 8 and sets the item's count to "8", so the caller's object changes too. The
		// item's count must parse as an int, or Integer.parseInt throws NumberFormatException.
		if(cursor.getCount()<=0){
			values.put("id", item.getId());
			values.put("type", item.getType());
			values.put("count", Integer.parseInt(item.getCount()));
			db.insert("ads_show", null, values);
		}else{
			cursor.moveToFirst();
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			item.setCount((count+Integer.parseInt(item.getCount()))+"");
			values.put("type", item.getType());
			values.put("count", Integer.parseInt(item.getCount()));
			db.update("ads_show", values, "id=? AND type=?", new String[]{item.getId(), item.getType()} );
		}
		cursor.close();
		db.close();
	}

	/**
	 * 将不在ID列表中的广告详细信息从数据库中删除
	 * @param notInIDs 不在ID列表中
	 */
	public static void deleteADListFromDB(Context ct, String[] notInIDs){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Starts with one placeholder and adds ",?" for each further id. For example, three ids
		// give "id NOT IN (?,?,?)", with notInIDs bound in order.
		String args = "?";
		for(int i=1; i<notInIDs.length; i++){
			args += (",?");
		}
		
		// Deletes every ad whose id is not in the list. Listed ids that have no row are simply
		// ignored.
		db.delete("ads_info" 
				, "id NOT IN ("+args+")"
				, notInIDs);
		db.close();
	}

	/**
	 * 将展示量数据从数据库中删除
	 * @param ct 当前的活动
	 */
	public static void deleteADShowFromDB(Context ct){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Removes every count, so the next updateADShow2DB call for any pair starts from the
		// item's own count.
		db.delete("ads_show" 
				, null, null);
		db.close();
	}

	/**
	 * 将广告的详细信息从数据库中删除
	 * @param ct 当前的活动
	 */
	public static void deleteADListFromDB(Context ct){
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Removes every ad row, while the counts in ads_show are kept.
		db.delete("ads_info" 
				, null, null);
		db.close();
	}
	
	public static void insertAction2DB(Context ct, HotportConnData action) {
		LogUtils.v("insert action item:"+action.getSsid());
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ssid", action.getSsid());
		values.put("ap_mac", action.getAp_mac());
		values.put("phone_mac", action.getPhone_mac());
		// getLocation() must hold at least two values: index 0 is stored as latitude and index 1
		// as longitude.
		values.put("latitude",  action.getLocation()[0]);
		values.put("longitude",  action.getLocation()[1]);
		values.put("operate_type", action.getOperate_type());
		values.put("operate_time", action.getOperate_time());
		db.insert("action_list", null, values);
		db.close();
	}
	
	public static List<HotportConnData> readActionList(Context ct) {
		LogUtils.v("read action list");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM action_list";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		List<HotportConnData> results = new ArrayList<HotportConnData>();
		while (!cursor.isAfterLast()) {
			HotportConnData item = new HotportConnData();
			item.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
			item.setAp_mac(cursor.getString(cursor.getColumnIndex("ap_mac")));
			item.setPhone_mac(cursor.getString(cursor.getColumnIndex("phone_mac")));
			// Both coordinates and operate_time are read as strings and then parsed. Every stored
			// row must therefore hold numeric text in those columns, or the parse throws and the
			// whole read fails.
			double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
			double lon = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
			item.setLocation(lat, lon);
			item.setOperate_type(cursor.getInt(cursor.getColumnIndex("operate_type")));
			item.setOperate_time(Long.parseLong(cursor.getString(cursor.getColumnIndex("operate_time"))));
			results.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return results;
	}
	
	public static void deleteActionListFromDB(Context ct) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every recorded action.
		db.delete("action_list", null, null);
		db.close();
	}
	
	public static void insertCancel2DB(Context ct, HotportSimpleData port) {
		LogUtils.v("insert action item:"+port.getSsid());
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ssid", port.getSsid());
		values.put("ap_mac", port.getAp_mac());
		values.put("hotspot_type", port.getHotspot_type());
		// cancel_list rows hold only ssid, ap_mac and hotspot_type, and readCancelList looks each
		// one up by name.
		db.insert("cancel_list", null, values);
		db.close();
	}
	
	public static List<HotportSimpleData> readCancelList(Context ct) {
		LogUtils.v("read cancel list");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM cancel_list";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		List<HotportSimpleData> results = new ArrayList<HotportSimpleData>();
		while (!cursor.isAfterLast()) {
			HotportSimpleData item = new HotportSimpleData();
			item.setHotspot_type(cursor.getInt(cursor.getColumnIndex("hotspot_type")));
			item.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
			item.setAp_mac(cursor.getString(cursor.getColumnIndex("ap_mac")));
			results.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return results;
	}
	
	public static void deleteCancelListFromDB(Context ct) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every recorded cancellation.
		db.delete("cancel_list", null, null);
		db.close();
	}
	
	public static void insertPortsJson2DB(Context ct, String json) {
		LogUtils.v("insert portsjson item");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The JSON text is passed through TokenUtils.getEnPassword before it is stored.
		// readPortsJsonList passes each stored value through TokenUtils.getDePassword.
		values.put("json", TokenUtils.getEnPassword(ct,json));
		db.insert("ports_json_list", null, values);
		db.close();
	}
	
	public static String readPortsJsonList(Context ct) {
		LogUtils.v("read portsjson list");
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM ports_json_list";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		List<String> results = new ArrayList<String>();
		while (!cursor.isAfterLast()) {
			String item = cursor.getString(cursor.getColumnIndex("json"));
			results.add(TokenUtils.getDePassword(ct, item));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		// Joins the decoded rows into a bracketed list separated by commas: rows A and B give
		// "[A,B]". The strings are joined as they are, so the result is a JSON array only if each
		// row is a JSON value. With no rows, the method returns null, not "[]".
		if(results.size()>0){
			StringBuilder sb = new StringBuilder("[");
			for(String s : results){
				sb.append(s+",");
			}
			// Removes the comma that follows the last item.
			sb.delete(sb.length()-1, sb.length());
			sb.append("]");
			return sb.toString();
		}
		return null;
	}
	
	public static void deletePortsJsonListFromDB(Context ct) {
		DatabaseHelper dbHelper = new DatabaseHelper(ct, "ooac_token");  
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("ports_json_list", null, null);
		db.close();
	}
	
	public static void writeADImageHost(Context ct, String value){
		String key = "ad_image_host";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String readADImageHost(Context ct){
		String key = "ad_image_host";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns null when no host was ever written.
		return sp.getString(key, null);
	}
	
	public static void writeADInterval(Context ct, int value){
		String key = "ad_interval";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int readADInterval(Context ct){
		String key = "ad_interval";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns 2 when no interval was stored.
		return sp.getInt(key, 2);
	}
	
	public static void writeGuiRead(Context ct, boolean value){
		String key = "is_gui_read";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean readGuiRead(Context ct){
		String key = "is_gui_read";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns false until writeGuiRead(true) has been committed.
		return sp.getBoolean(key, false);
	}
	
	public static void writeDataSend(Context ct, boolean value){
		String key = "is_data_send";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean readDataSend(Context ct){
		String key = "is_data_send";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns false until writeDataSend(true) has been committed.
		return sp.getBoolean(key, false);
	}
	
	public static void writePrivilegeGet(Context ct, boolean value){
		String key = "is_privilege_get";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean readPrivilegeGet(Context ct){
		String key = "is_privilege_get";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns false until writePrivilegeGet(true) has been committed.
		return sp.getBoolean(key, false);
	}
	
	public static void writeUploadPrivilege(Context ct, boolean value){
		String key = "is_upload_privilege";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean readUploadPrivilege(Context ct){
		String key = "is_upload_privilege";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns false until writeUploadPrivilege(true) has been committed.
		return sp.getBoolean(key, false);
	}

	public static void writePhoneMac(Context ct, String value){
		String key = "phone_mac";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String readPhoneMac(Context ct){
		String key = "phone_mac";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
		// Returns "" when no MAC was stored, unlike readADImageHost, which returns null.
		return sp.getString(key, "");
	}
}
