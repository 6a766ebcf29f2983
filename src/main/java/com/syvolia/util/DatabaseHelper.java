/*
 * Defines and migrates the SQLite schema for token records, global settings, enterprise and
 * message lists, ad data, and the Wi-Fi action, cancel and port-JSON lists. SQLiteOpenHelper calls
 * onCreate when the named database does not exist yet, and onUpgrade when its stored version is
 * below the version given to the constructor. The public constants name tables and columns for
 * other code, while most CREATE statements spell the column names as literals. onCreate builds the
 * current schema in one pass, and onUpgrade reaches the same tables through a chain of
 * fall-through steps. Both end with the same three private table builders.
 */
package com.syvolia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version used by the two-argument constructor. Raising it needs a matching case at the
	 * end of onUpgrade and the same change in onCreate, because a fresh install never runs the
	 * upgrade steps.
	 */
	private static final int VERSION = 5;
	public static final String DB_NAME = "ooac_token";
	public static final String TOKEN_TABLE = "token_info";
	/**
	 * Most CREATE strings below hard-code these column names, so changing a constant's value
	 * renames no column and only changes what callers query by.
	 */
	public static final String TOKEN_NAME = "name";
	public static final String TOKEN_ACTIVEMODE = "activeMode";// 激活方式
	public static final String TOKEN_SERIAL = "serial";
	public static final String TOKEN_SEED = "seed";
	public static final String TOKEN_TYPE = "type";// 动态口令版本号
	public static final String TOKEN_ALGORITHM = "algorithm";// 算法标识
	public static final String TOKEN_INTERVAL = "interval"; // 最小时间间隔
	public static final String TOKEN_CODE_LEN = "tokenCodeLen"; // 动态口令的长度
	public static final String TOKEN_SEED_LEN = "seedLen";// 种子的长度
	public static final String TOKEN_SERVICE_CODE = "serviceCode"; // 服务码
	public static final String TOKEN_ACTIVE_CODE = "activeCode";// 激活码
	public static final String TOKEN_ACTIVE_TIME = "activeTime";// 激活时间
	public static final String TOKEN_SCVISIBLE = "scVisible";
	/**
	 * Same text as GLOBAL_USERID: a userId column exists in both token_info and global_param, and
	 * both default to '0'.
	 */
	public static final String TOKEN_USER = "userId";
	public static final String TOKEN_ETPS = "etpsId";
	public static final String TOKEN_ETPS_NAME = "etpsName";
	public static final String TOKEN_ETPS_LOGO = "etpsLogoUrl";
	public static final String TOKEN_PWD = "pwd";
	public static final String TOKEN_MSG_ID = "msgId";
	public static final String TOKEN_MSG_BODY = "msgBody";
	public static final String TOKEN_MSG_TIME = "msgTime";
	public static final String TOKEN_LIMIT = "isLimit";

	public static final String TOKEN_MOBILE = "mobile";

	/**
	 * Messages here are tied to a token through the serial column, and their column names share
	 * the strings of the TOKEN_MSG_* constants.
	 */
	public static final String TOKNE_MSG_TABLE_NAME = "token_msg";

	public static final String IWIFI_TOKEN_TABLE = "iwifi_token_info";
	public static final String GLOBAL_TABLE = "global_param";
	public static final String IWIFI_GLOBAL_TABLE = "iwifi_global_param";
	/**
	 * GLOBAL_ID, AD_ID and ADSHOW_ID all resolve to "id" but belong to different tables.
	 */
	public static final String GLOBAL_ID = "id";
	public static final String GLOBAL_URL = "url";// 最后一次登录成功的服务器地址
	public static final String GLOBAL_RUNFIRST = "runFirst";// 是否第一次登录
	public static final String GLOBAL_OFFSET = "offset";
	public static final String GLOBAL_EMAIL = "email";// 上一次的邮件地址
	public static final String GLOBAL_USERID = "userId";
	public static final String GLOBAL_PIN = "pin";
	public static final String GLOBAL_PRIVILEGE_WIFI = "privilegeWifi";
	public static final String GLOBAL_PRIVILEGE_AD = "privilegeAd";
	public static final String GLOBAL_PRIVILEGE_QUITE = "privilegeQuite";

	public static final String ADV_TABLE = "adv_info";
	public static final String ADV_NAME = "name";
	public static final String PIC_URL = "picUrl";
	public static final String ADV_URL = "advUrl";

	public static final String ETPS_TABLE_NAME = "etps_list";
	public static final String ETPS_ID = "etpsId";// 企业ID
	public static final String ETPS_NAME = "etpsName";// 企业名称
	public static final String ETPS_LOGOURL = "logoUrl";// 企业logo url
	public static final String ETPS_MSG_TABLE_NAME = "etps_msg_list";
	public static final String ETPS_MSG_ID = "msgId";// 消息ID
	public static final String ETPS_MSG_TITLE = "msgTitle";// 消息标题
	public static final String ETPS_MSG_BODY = "msgBody";// 消息内容
	public static final String ETPS_USE = "etpsUse";// 企业用途
	public static final String ETPS_MSG_TIME = "msgTime";

	public static final String ADS_TABLE = "ads_info";
	public static final String AD_ID = "id";// Ad id
	public static final String AD_ETPS_ID = "chEtpsID"; // ad 企业id
	public static final String AD_TITLE = "chTitle";// 广告标题
	public static final String AD_TYPE = "chADType";// 广告类别
	public static final String AD_SHOW_TYPE = "chADShowType";// 广告展示类型
	public static final String AD_CONTENT = "chContent";// 广告内容
	public static final String AD_WEIGHT = "iWeight";// 权重
	public static final String AD_PLATFORM = "chADPlatform";// 广告平台
	public static final String AD_LOCATION = "chADLocation";// 广告位置
	public static final String AD_VALID = "dtADValid";// 广告有效期
	public static final String AD_START_TIME = "dtADStartTime";// 广告开始时间
	public static final String AD_OFFLINE = "cOffline";// 是否必须在线才能下载广告
	public static final String AD_SCRIPTS = "chScripts";// 交互脚本
	public static final String AD_PIC = "chPic";// 广告对应的图片名称
	public static final String AD_RESERVED = "chReserved";// 其它待定内容
	public static final String AD_LASTTIME = "lastTime";// 最后修改时间

	public static final String ADS_SHOW_TABLE = "ads_show";
	public static final String ADSHOW_ID = "id";// Ad id
	public static final String ADSHOW_TYPE = "type";
	public static final String ADSHOW_COUNT = "count";// Ad 显示次数

	public static final String ACTION_TABLE_NAME = "action_list";
	public static final String ACTION_SSID = "ssid";
	public static final String ACTION_APMAC = "ap_mac";
	public static final String ACTION_PMAC = "phone_mac";
	public static final String ACTION_LAT = "latitude";
	public static final String ACTION_LON = "longitude";
	public static final String ACTION_TYPE = "operate_type";
	public static final String ACTION_TIME = "operate_time";

	public static final String CANCEL_TABLE_NAME = "cancel_list";
	public static final String CANCEL_TYPE = "hotspot_type";
	public static final String CANCEL_SSID = "ssid";
	public static final String CANCEL_APMAC = "ap_mac";

	public static final String PORTSJSON_TABLE_NAME = "ports_json_list";
	public static final String PORTS_JSON = "json";

	/**
	 * Passes straight to SQLiteOpenHelper, and a null factory selects the default cursor factory.
	 * Opening is lazy, so onCreate or onUpgrade runs on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Usual entry point: opens the named database at VERSION (5) with no cursor factory.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	/**
	 * Lets a caller pin a version. A version below the stored one makes SQLiteOpenHelper call
	 * onDowngrade, which this class does not override, and its default implementation throws.
	 */
	public DatabaseHelper(Context context, String name, int version) {

		this(context, name, null, version);
	}

	/**
	 * Runs once for a brand-new database and creates every table in its version-5 shape, including
	 * columns that older installs only gain through ALTER in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("create Database");
		// 创建token表
		String strCreat = "CREATE TABLE "
				+ TOKEN_TABLE
				+ "(name varchar(20), activeMode int, serial varchar(20), seed varchar(100), type int, algorithm int, interval int, tokenCodeLen int, seedLen int, serviceCode varchar(100), activeCode varchar(20), activeTime varchar(20), scVisible int,userId  varchar(20) DEFAULT '0',etpsId varchar(32),etpsName varchar(50),etpsLogoUrl varchar(200),pwd varchar(20),isLimit int)";
		// token_info holds one row per activated token. userId defaults to '0', so a row inserted
		// without a user still reads as a string.
		db.execSQL(strCreat);
		// 创建iwifi的token表
		strCreat = "CREATE TABLE "
				+ IWIFI_TOKEN_TABLE
				+ "(mobile varchar(20), serial varchar(20), seed varchar(100), type int, algorithm int, interval int, tokenCodeLen int, seedLen int, serviceCode varchar(100))";
		db.execSQL(strCreat);
		// 创建global表
		strCreat = "create table "
				+ GLOBAL_TABLE
				+ "(id varchar(20), url varchar(100), runFirst int, offset int, email varchar(50),userId  varchar(20) DEFAULT '0',pin int ,privilegeWifi int,privilegeAd int,privilegeQuite int)";
		db.execSQL(strCreat);
		// 创建iwifi的global表
		strCreat = "create table " + IWIFI_GLOBAL_TABLE
				+ "(id int, offset int)";
		// The iwifi tables repeat the token and offset fields in a separate pair of tables with
		// their own rows.
		db.execSQL(strCreat);
		strCreat = "create table " + ADV_TABLE
				+ "(name varchar(50), picUrl varchar(100), advUrl varchar(100))";
		db.execSQL(strCreat);

		// 创建企业资料表
		strCreat = " CREATE TABLE " + ETPS_TABLE_NAME
				+ " (etpsId   VARCHAR( 32 )   NOT NULL UNIQUE,"
				+ "etpsName VARCHAR( 50 )   NOT NULL, etpsUse VARCHAR(200), logoUrl  VARCHAR( 200 ))";
		// etpsId is NOT NULL UNIQUE, so a second row for the same enterprise fails unless the
		// insert uses a conflict clause. Here etpsUse is the third column, but upgraded databases
		// append it last, so positions differ and code must address columns by name.
		db.execSQL(strCreat);

		// 创建消息列表
		strCreat = "CREATE TABLE "
				+ ETPS_MSG_TABLE_NAME
				+ "(etpsId varchar(32) NOT NULL, logoUrl varchar(200), msgId int, msgTitle varchar(50), msgBody varchar(200) , msgTime varchar(50))";
		// Many messages per enterprise are allowed, and msgId carries no uniqueness constraint.
		db.execSQL(strCreat);

		// 创建消息列表
		strCreat = "CREATE TABLE "
				+ TOKNE_MSG_TABLE_NAME
				+ "(serial varchar(20) NOT NULL, msgId int, msgBody varchar(200), msgTime varchar(50))";
		db.execSQL(strCreat);

		// 创建gAd表
		strCreat = "CREATE TABLE "
				+ ADS_TABLE
				+ " (id VARCHAR,chEtpsID VARCHAR,chTitle VARCHAR,chADType INT,chADShowType INT,chContent VARCHAR,iWeight INT,chADPlatform INT,chADLocation "
				+ "VARCHAR,dtADValid VARCHAR,dtADStartTime VARCHAR,cOffline INT,chScripts VARCHAR,chPic VARCHAR,chReserved VARCHAR,lastTime)";
		// lastTime is declared without a type, so SQLite keeps whatever type is inserted.
		db.execSQL(strCreat);

		// 创建广告展示次数表
		strCreat = "CREATE TABLE "
				+ ADS_SHOW_TABLE
				+ " (id INT,"
				+ ADSHOW_TYPE
				+ " VARCHAR, "
				+ ADSHOW_COUNT + " INT)";
		// Built from the ADSHOW constants, this gives the columns id, type and count.
		db.execSQL(strCreat);

		// The three version-5 lists come from shared helpers, so onCreate and the version-4
		// upgrade step produce identical tables.
		createActionTable(db);
		createCancelTable(db);
		createPortsJsonTable(db);
	}

	/**
	 * Starts at the case matching oldVersion and, since no case breaks, runs every later step too.
	 * For example, a version-3 database runs case 3 (PIN and privilege columns, isLimit, ad
	 * tables, etpsUse, msgTime) and then case 4 (action, cancel and ports-JSON tables). An
	 * oldVersion outside 1–4 matches no case and changes nothing. newVersion is never read, so the
	 * chain always ends at the version-5 shape.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("update Database");

		// 各版本按顺序依次升级，case 之间不 break
		switch (oldVersion) {
		// 第一版本
		case 1:
			// Version-1 databases lack both iwifi tables, and these statements match the ones in
			// onCreate.
			String strCreat = "CREATE TABLE "
					+ IWIFI_TOKEN_TABLE
					+ "(mobile varchar(20), serial varchar(20), seed varchar(100), type int, algorithm int, interval int, tokenCodeLen int, seedLen int, serviceCode varchar(100))";
			db.execSQL(strCreat);
			// 创建iwifi的global表
			strCreat = "create table " + IWIFI_GLOBAL_TABLE
					+ "(id int, offset int)";
			db.execSQL(strCreat);

		case 2:
			// An ADD with a DEFAULT makes existing rows read that default, so tokens stored before
			// this step get userId '0' and the fixed enterprise id, name and logo added below.
			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD " + TOKEN_USER
					+ "   varchar(20) DEFAULT '0'");
			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD " + TOKEN_ETPS
					+ "   varchar(32) DEFAULT 'E6B737CEB1F2422CD93186B68D1C9A1E'");
			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD "
					+ TOKEN_ETPS_NAME + "   varchar(50) DEFAULT '"
					+ "DEMO系统商户'");
			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD "
					+ TOKEN_ETPS_LOGO + "   varchar(200) DEFAULT '"
					+ "/logo_images/peoplenet.png'");

			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD " + TOKEN_PWD
					+ " varchar(20)");

			// 创建企业资料表
			strCreat = " CREATE TABLE " + ETPS_TABLE_NAME
					+ " (etpsId   VARCHAR( 32 )   NOT NULL UNIQUE,"
					+ "etpsName VARCHAR( 50 )   NOT NULL,logoUrl  VARCHAR( 200 ))";
			// etps_list is created here without etpsUse, and case 3 adds it, which leaves it as
			// the last column on upgraded databases.
			db.execSQL(strCreat);

			// 创建消息列表
			strCreat = "CREATE TABLE "
					+ ETPS_MSG_TABLE_NAME
					+ "(etpsId varchar(32) NOT NULL, logoUrl varchar(200), msgId int, msgTitle varchar(50), msgBody varchar(200))";
			// This table and token_msg start without msgTime. Case 3 adds it to both, and inserts
			// that set msgTime depend on those ALTERs.
			db.execSQL(strCreat);

			// 创建消息列表
			strCreat = "CREATE TABLE "
					+ TOKNE_MSG_TABLE_NAME
					+ "(serial varchar(20) NOT NULL, msgId int, msgBody varchar(200))";
			db.execSQL(strCreat);

			// global表增加userId字段
			db.execSQL(" ALTER TABLE  " + GLOBAL_TABLE + " ADD " + GLOBAL_USERID
					+ " varchar(20) default '0' ");

		// Columns added here have no default, so existing global and token rows read NULL for pin,
		// the privilege flags and isLimit.
		case 3:
			db.execSQL(" ALTER TABLE  " + GLOBAL_TABLE + " ADD " + GLOBAL_PIN
					+ " int");
			db.execSQL(" ALTER TABLE  " + GLOBAL_TABLE + " ADD "
					+ GLOBAL_PRIVILEGE_WIFI + " int");
			db.execSQL(" ALTER TABLE  " + GLOBAL_TABLE + " ADD "
					+ GLOBAL_PRIVILEGE_AD + " int");
			db.execSQL(" ALTER TABLE  " + GLOBAL_TABLE + " ADD "
					+ GLOBAL_PRIVILEGE_QUITE + " int");
			db.execSQL(" ALTER TABLE  " + TOKEN_TABLE + "  ADD " + TOKEN_LIMIT
					+ " int");

			// 创建gAd表
			String sql = "CREATE TABLE "
					+ ADS_TABLE
					+ " (id VARCHAR,chEtpsID VARCHAR,chTitle VARCHAR,chADType INT,chADShowType INT,chContent VARCHAR,iWeight INT,chADPlatform INT,chADLocation "
					+ "VARCHAR,dtADValid VARCHAR,dtADStartTime VARCHAR,cOffline INT,chScripts VARCHAR,chPic VARCHAR,chReserved VARCHAR,lastTime)";
			// Same definitions as in onCreate, so upgraded and fresh databases share the ad table
			// layout.
			db.execSQL(sql);

			sql = "CREATE TABLE " + ADS_SHOW_TABLE + " (id INT," + ADSHOW_TYPE
					+ " VARCHAR, " + ADSHOW_COUNT + " INT)";
			db.execSQL(sql);

			// 增加企业用途字段
			db.execSQL(" ALTER TABLE  " + ETPS_TABLE_NAME + "  ADD " + ETPS_USE
					+ "   VARCHAR(200)");

			db.execSQL(" ALTER TABLE  " + ETPS_MSG_TABLE_NAME + "  ADD "
					+ ETPS_MSG_TIME + "   varchar(50)");
			db.execSQL(" ALTER TABLE  " + TOKNE_MSG_TABLE_NAME + "  ADD "
					+ TOKEN_MSG_TIME + "   varchar(50)");
		// The last step only adds the Wi-Fi lists. A future version needs a new case after this
		// one so that every earlier case still falls into it.
		case 4:
			createActionTable(db);
			createCancelTable(db);
			createPortsJsonTable(db);
		}
	}

	/**
	 * One row per Wi-Fi operation. An insert that omits the location or time fields gets '0', and
	 * an omitted operate_type gets 1.
	 */
	private void createActionTable(SQLiteDatabase db) {
		String table = " CREATE TABLE " + ACTION_TABLE_NAME
				+ " ( ssid VARCHAR, ap_mac VARCHAR,phone_mac VARCHAR,"
				+ "latitude VARCHAR default '0', longitude VARCHAR default '0',operate_type INT default 1,operate_time VARCHAR default '0')";
		db.execSQL(table);
	}

	/**
	 * One row per cancelled hotspot, with hotspot_type defaulting to 1.
	 */
	private void createCancelTable(SQLiteDatabase db) {
		String table = " CREATE TABLE " + CANCEL_TABLE_NAME
				+ " ( hotspot_type INT default 1,ssid VARCHAR, ap_mac VARCHAR)";
		db.execSQL(table);
	}

	/**
	 * Single-column table that stores JSON text in the json column.
	 */
	private void createPortsJsonTable(SQLiteDatabase db) {
		String table = "CREATE TABLE " + PORTSJSON_TABLE_NAME + " ("
				+ PORTS_JSON + " VARCHAR)";
		db.execSQL(table);
	}
}
