/*
 * Keeps one SQLite table, pldownload, in which each row records an app download: its URLs, ids,
 * version, a numeric downstatus and the download id. Each writer (insert, update and the two
 * deletes) opens the writable database, wraps one statement in a transaction and closes the
 * database in finally. Each reader runs a query, turns every row into an AppInfo through
 * cursor2Info, then closes both cursor and database before returning, so no connection is held
 * between calls. Column names must stay the same in onCreate, Insert2DBDownManage and cursor2Info,
 * because rows written from AppInfo getters are read back into the matching setters.
 */
package com.meltalix.gamecenter.DB;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.meltalix.Info.AppInfo;
import com.meltalix.Utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DBdownHelper extends SQLiteOpenHelper {
	/**
	 * 每次有数据库存储结构的修改都更新这个版本号
	 */
	private static final int nowVersion = 2015033101;
	/**
	 * 旧的数据库版本
	 */
	public static final int oldVersion = 2015033002;

	public DBdownHelper(Context context) {
		// The file name is fixed, so every instance of this helper opens the same database.
		super(context, "DownLoadHelper.db", null, nowVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.logDebug("sqlite oncreate");
		// Runs only when the file does not exist yet. downUrl and appId are NOT NULL, so a row
		// missing either is refused. downId has text affinity, so a numeric id put into it is
		// stored as text and read back with getLong.
		db.execSQL("CREATE TABLE pldownload("
				+ "_id integer primary key autoincrement, "
				+ "detailUrl varchar(256), "
				+ "downUrl varchar(256) not null ,"
				+ "appiconUrl varchar(256) , "
				+ "appType varchar(5), "
				+ "appId varchar(20) not null,"
				+ "packageName varchar(40) , "
				+ "downstatus INTEGER,"
				+ "versionCode INTEGER, "
				+ "versionName varchar(20),"
				+ "apkName varchar(20), "
				+ "comActivity INTEGER, " 
				+ "appName varchar(50), " 
				+ "downId varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
		// Only logs: existing rows and columns are left as they are, so a schema change in
		// onCreate reaches only fresh databases.
		LogUtil.logDebug("onUpgrade new version : " + newVersion);
		LogUtil.logDebug("onUpgrade oldVersion :" + oldversion);
	}

	//插入一跳app数据//
	public void Insert2DBDownManage(AppInfo appInfo) {
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		dbWrite.beginTransaction();
		// If any getter or put throws, the catch logs it and setTransactionSuccessful is skipped,
		// so endTransaction rolls back and the caller gets no error.
		try {
			Log.d("插入一条app ： ", "**********");
			ContentValues cv = new ContentValues();
			cv.put("detailUrl", appInfo.getDetailUrl());
			Log.d("detailUrl ： ", appInfo.getDetailUrl() + "");
			cv.put("downUrl", appInfo.getDownUrl());
			Log.d("downUrl ： ", appInfo.getDownUrl());
			cv.put("appiconUrl", appInfo.getAppiconUrl());
			Log.d("appiconUrl ： ", appInfo.getAppiconUrl() + "");
			cv.put("appType", appInfo.getAppType());
			Log.d("appType ： ", appInfo.getAppType() + "");
			cv.put("apkName", appInfo.getApkName());
			Log.d(" apkName： ", appInfo.getApkName() + "");
			cv.put("appId", appInfo.getAppId());
			Log.d("appId ： ", appInfo.getAppId() + "");
			cv.put("packageName", appInfo.getPackageName());
			Log.d("packageName ： ", appInfo.getPackageName() + "");
			cv.put("downstatus", appInfo.getDownstatus());
			Log.d(" downstatus： ", appInfo.getDownstatus() + "");
			cv.put("versionCode", appInfo.getVersionCode());
			Log.d("versionCode ： ", appInfo.getVersionCode() + "");
			cv.put("versionName", appInfo.getVersionName());
			Log.d(" versionName： ", appInfo.getVersionName() + "");
			cv.put("comActivity", appInfo.getComActivity());
			Log.d("comActivity ： ", appInfo.getComActivity() + "");
			cv.put("appName", appInfo.getAppName());
			Log.d("appName ： ", appInfo.getAppName()+"");
			cv.put("downId", appInfo.getDownid());
			Log.d("downId ： ", appInfo.getDownid()+"");
			// A constraint failure, such as a null appId or downUrl, makes insert return -1 rather
			// than throw, and the row is then simply absent.
			dbWrite.insert("pldownload", null, cv);
			dbWrite.setTransactionSuccessful();
			Log.d("下载完成*******************", "" + appInfo.getDownstatus());
		} catch (Exception e) {
			LogUtil.logDebug("异常信息:" + e.getMessage());
		} finally {
			dbWrite.endTransaction();
			dbWrite.close();
		}
	}
	/**
	 * 更新数据库
	 * 
	 * @param updateimap
	 *            要更新的内容（Integer值）
	 * @param updatelmap
	 *            要更新的内容（Long值）
	 * @param selectkey
	 *            要根据selectkey的条件更新
	 * @param selectValue
	 *            selectkey的VALUE
	 */
	public void update(Map<String, Integer> updateimap,
			Map<String, Long> updatelmap, String selectkey, String selectValue) {
		Log.d("update db ： ", String.valueOf(updatelmap));
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		if (updateimap != null) {
			for (Map.Entry<String, Integer> entry : updateimap.entrySet()) {
				cv.put(entry.getKey(), entry.getValue());
				LogUtil.logDebug(entry.getKey() + " : " + entry.getValue());
			}
		}
		// Long entries are put after Integer ones, so a key present in both maps, say downstatus
		// -> 3 and downstatus -> 7L, ends up as 7.
		if (updatelmap != null) {
			for (Map.Entry<String, Long> entry : updatelmap.entrySet()) {
				cv.put(entry.getKey(), entry.getValue());
				LogUtil.logDebug(entry.getKey() + " : " + entry.getValue());
			}
		}

		try {
			dbWrite.beginTransaction();
			// selectkey must be a column name because it is pasted into the WHERE clause, while
			// selectValue is bound as an argument; every matching row changes.
			// SQLiteDatabase.update throws on an empty ContentValues, so at least one map must
			// hold an entry.
			dbWrite.update("pldownload", cv, selectkey + " = ?",
					new String[] { selectValue });
			dbWrite.setTransactionSuccessful();
		} finally {
			dbWrite.endTransaction();
			dbWrite.close();
		}
	}

	/**
	 * 删除下载中的任务
	 * 
	 * @param appid
	 *            根据appId删除一条数据
	 */
	public void deleteDownloading(String appid) {
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		try {
			Log.d("删除Downloading 表中的一条数据", "删除Downloading 表中的一条数据");
			dbWrite.beginTransaction();
			// Removes rows for appid only while their downstatus is 5, the value getDowningApp
			// selects; rows in any other state stay.
			String sql = "DELETE FROM pldownload WHERE appId=? and downstatus = 5";
			dbWrite.execSQL(sql, new Object[] { appid });
			dbWrite.setTransactionSuccessful();
		} finally {
			dbWrite.endTransaction();
			dbWrite.close();
		}
	}

	/**
	 * 删除下载
	 * 
	 * @param appid
	 *            根据appId删除一条数据
	 */
	public void deleteDownload(String appid) {
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		try {
			dbWrite.beginTransaction();
			// Removes every row with this appId whatever its status; an appId with no rows deletes
			// nothing.
			String sql = "DELETE FROM pldownload WHERE appId=?";
			Log.d("根据pkgName删除", sql + " " + appid);
			dbWrite.execSQL(sql, new Object[] { appid });
			dbWrite.setTransactionSuccessful();
		} finally {
			dbWrite.endTransaction();
			dbWrite.close();
		}

	}

	public Map<String, AppInfo> getAllDownApp() {
		SQLiteDatabase dbRead = this.getReadableDatabase();
		Map<String, AppInfo> appMap = new HashMap<String, AppInfo>();
		Cursor cursor = dbRead.rawQuery("SELECT * FROM pldownload", null);
		while (cursor.moveToNext()) {
			AppInfo appInfo = cursor2Info(cursor);
			Log.d("查到了 app ： ", appInfo.getAppName() + "   下载状态"
					+ appInfo.getDownstatus());
			// The map is keyed by appId, so when several rows share an appId the last one read
			// replaces the earlier ones; an empty table gives an empty map.
			appMap.put(appInfo.getAppId(), appInfo);
		}
		cursor.close();
		dbRead.close();
		return appMap;
	}

	/**
	 * 通过下载id查询该app的信息
	 */
	public AppInfo findByDownId(Long downid) {
		SQLiteDatabase dbRead = this.getReadableDatabase();
		Cursor cursor = dbRead.rawQuery(
				"SELECT * FROM pldownload where downId = " + downid, null);
		AppInfo appInfo = null;
		while (cursor.moveToNext()) {
			appInfo = cursor2Info(cursor);
			Log.d("根据下载id获取APPinfo： ", appInfo.getAppName() + " APK名字: "
					+ appInfo.getApkName());
		}
		cursor.close();
		dbRead.close();
		return appInfo;
	}

	public Map<String, AppInfo> getDowningApp() {
		Log.d("查询正在下载中的APP", "下载中");
		Map<String, AppInfo> appMap = new HashMap<String, AppInfo>();
		SQLiteDatabase dbRead = this.getReadableDatabase();
		Cursor cursor = dbRead.rawQuery(
				"SELECT * FROM pldownload where downstatus = 5", null);
		while (cursor.moveToNext()) {
			AppInfo appInfo = cursor2Info(cursor);
			Log.d("正在下载中的APP ： ", appInfo.getAppName() + " APK名字: "
					+ appInfo.getApkName());
			appMap.put(appInfo.getAppId(), appInfo);
		}
		cursor.close();
		dbRead.close();
		return appMap;
	}
	/**
	 * Reads each column by name, so it does not depend on column order in SELECT *. versionCode is
	 * stored as INTEGER but read with getString, which gives its decimal text.
	 */
	private AppInfo cursor2Info(Cursor cursor) {
		AppInfo appInfo = new AppInfo();
		appInfo.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
		appInfo.setDownUrl(cursor.getString(cursor.getColumnIndex("downUrl")));
		appInfo.setAppiconUrl(cursor
				.getString(cursor.getColumnIndex("appiconUrl")));
		appInfo.setAppType(cursor.getString(cursor.getColumnIndex("appType")));
		appInfo.setApkName(cursor.getString(cursor.getColumnIndex("apkName")));
		appInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
		appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
		appInfo.setDownstatus(cursor.getInt(cursor.getColumnIndex("downstatus")));
		appInfo.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode")));
		appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
		appInfo.setComActivity(cursor.getInt(cursor.getColumnIndex("comActivity")));
		appInfo.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
		appInfo.setDownid(cursor.getLong(cursor.getColumnIndex("downId")));
		return appInfo;
	}
}
