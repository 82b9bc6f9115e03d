/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper and offers helpers for raw
 * SQL, insert, update, delete and query. onCreate builds six fixed tables plus one cache table per
 * model class from SQL that CacheHelper generates. onUpgrade drops tables and calls onCreate to
 * rebuild them. Every helper opens the database, does one operation and closes it, so no
 * connection is held between calls. Query results come back as maps from column name to value.
 */
package com.zentalix.rock.gdtraffic.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentalix.rock.gdtraffic.vo.CacheHelper;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.http.vo.CalltaxiinfoResp;
import com.zentalix.zb.http.vo.IllegalinfoReq;
import com.zentalix.zb.http.vo.QuerynoticeResp;
import com.zentalix.zb.http.vo.UserlinkInfoResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB extends SQLiteOpenHelper {

	/**
	 * 表前缀
	 */
	public static final String TABLE_NAME_PREFIX = "T_CACHE_";
	/**
	 * 创建表
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	/**
	 * 删除表
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	/**
	 * 数据库名
	 */
	public static final String D_NAME = "GD_TRAFFIC_INPAD" ;
	/**
	 * 数据库版本
	 */
	public static final int D_VERSION = 10;// 数据库版本
	/**
	 * Kept so that onCreate and onUpgrade can pass a Context to CacheHelper.
	 */
	private Context context;
	
	///////////////////////////////////////////////////////// 单台表
	/**
	 * 单台用户登陆记录表
	 */
	public static final String T_BOP_USERLOGIN="USERLOGIN";
	
	/**
	 * 超级眼登录用户
	 */
	public static final String WSY_USERS="WSY_USERS";
	/**
	 * 开快登录用户
	 */
	public static final String SYKJ_USERS="SYKJ_USERS";
	
	/**
	 * 平台通知
	 */
	public static final String T_BOP_PLATFORM_NOTIFY="PLATFORM_NOTIFY";
	/**
	 * 通知id记录
	 */
	public static final String T_BOP_NOTIFY_ID="NOTIFY_ID";
	
	/**
	 * bitmap表
	 */
	public static final String AD_IMAGE="AD_IMAGE";
	
	/***********************************************************************************************************/
	private DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Fixes the database name and version; callers cannot pick other values because the wider
	 * constructor is private.
	 */
	public DB(Context context) {
		this(context, D_NAME, null, D_VERSION);
		this.context = context;
	}

	/**
	 * SQLiteOpenHelper runs this when the database file is first created, and onUpgrade calls it
	 * again. The six fixed tables use IF NOT EXISTS, and the cache tables take their SQL from
	 * CacheHelper, one per model class.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/////////////////////////////////////// 单台表  ///////////////////////////////////////////////
		
		// 登录用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_BOP_USERLOGIN+"( seqid INTEGER PRIMARY KEY, account VARCHAR, password VARCHAR, lastTime VARCHAR )");
		// 超级眼用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+WSY_USERS+"( seqid INTEGER PRIMARY KEY, account VARCHAR, password VARCHAR, lastTime VARCHAR )");
		// 开快用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+SYKJ_USERS+"( seqid INTEGER PRIMARY KEY, account VARCHAR, password VARCHAR, lastTime VARCHAR )");

//平台通知消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_BOP_PLATFORM_NOTIFY+"(seqid INTEGER PRIMARY KEY, notifyid VARCHAR,appid VARCHAR,title VARCHAR, publisher VARCHAR, publishdate VARCHAR, level VARCHAR , type VARCHAR, content VARCHAR)");
//平台通知id最大记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+T_BOP_NOTIFY_ID+"(seqid INTEGER PRIMARY KEY, lastid VARCHAR,appid VARCHAR)");
	
		//	AD图片缓存表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+AD_IMAGE+"(seqid INTEGER PRIMARY KEY,image BLOB)");
		////////////////////////////////////		缓存表 ///////////////////////////////////////
		
		//User
		db.execSQL(CacheHelper.getInstance(context).getCreateSql(User.class));
		
		//UserlinkInfoResp
		db.execSQL(CacheHelper.getInstance(context).getCreateSql(UserlinkInfoResp.class));
		
		//QuerynoticeResp
		db.execSQL(CacheHelper.getInstance(context).getCreateSql(QuerynoticeResp.class));
		
		//CalltaxiinfoResp
		db.execSQL(CacheHelper.getInstance(context).getCreateSql(CalltaxiinfoResp.class));
		
		//IllegalinfoReq
		db.execSQL(CacheHelper.getInstance(context).getCreateSql(IllegalinfoReq.class));
		
		
	}

	/**
	 * SQLiteOpenHelper calls this when D_VERSION is higher than the stored version. Raising
	 * D_VERSION therefore wipes the tables dropped here on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(db != null && newVersion > oldVersion){
			// 表的结构发生变化时删除原来的数据并创建新的表
			/////////////////////////////////// 单台表  ////////////////////////////////////////////
			
			db.execSQL(DROP_TABLE + T_BOP_USERLOGIN); 
			// WSY_USERS and SYKJ_USERS are not dropped, so their rows survive an upgrade, and
			// onCreate leaves them untouched.
			db.execSQL(DROP_TABLE + T_BOP_PLATFORM_NOTIFY); 
			db.execSQL(DROP_TABLE + T_BOP_NOTIFY_ID); 
			
			db.execSQL(DROP_TABLE + AD_IMAGE); 
			//缓存表
			db.execSQL(CacheHelper.getInstance(context).getDropSql(User.class));
			// Each model class's drop SQL comes from CacheHelper, paired with the create SQL
			// onCreate runs for the same class.
			db.execSQL(CacheHelper.getInstance(context).getDropSql(UserlinkInfoResp.class));
			db.execSQL(CacheHelper.getInstance(context).getDropSql(QuerynoticeResp.class));
			db.execSQL(CacheHelper.getInstance(context).getDropSql(CalltaxiinfoResp.class));
			db.execSQL(CacheHelper.getInstance(context).getDropSql(IllegalinfoReq.class));
			
			
			// Recreates the dropped tables, now empty.
			onCreate(db);
			System.out.println("onUpgrade DATABASE BOP SUCCESS....");
		}
	}

	// 执行SQL 修改,添加,删除
	public void execSql(String sql, Object[] args) {
		// Opens a writable database for one statement, then closes it. Errors on close are
		// ignored, while an error from execSQL propagates before the close is reached.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
		try{
		db.close();
		}catch(Exception e){}
	}
	
	//广告图片
	public List<Map<String,Object>> queryAdImgList(String sql,String[] args){
		// Reads the seqid and image columns by name, so the query must select both; each row
		// becomes a map holding the image as raw bytes.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor result = db.rawQuery(sql, args);
		// On an empty cursor isAfterLast is already true, so the loop body never runs and an empty
		// list is returned.
		for(result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
			Map<String,Object> map = new HashMap<String,Object>();
			int seqid = result.getInt(result.getColumnIndex("seqid"));
			byte[] imagequery = result.getBlob(result.getColumnIndex("image"));
			map.put("seqid",seqid);
			map.put("image",imagequery);
			list.add(map);
		}
		result.close();
		try{
			db.close();
			}catch(Exception e){}
		return list;
	}
	

	public List<Map<String,Object>> query(String sql,String[] args){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor result = db.rawQuery(sql, args);
		for(result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
			int colCount = result.getColumnCount();

			Map<String,Object> map = new HashMap<String,Object>();
			// Reads each value as a string and stores it under the column's own name and its
			// upper- and lowercase forms: column lastTime gives keys lastTime, LASTTIME and
			// lasttime, all holding the same value.
			for (int i = 0; i < colCount; i++) {
				String value = result.getString(i);
				String cname = result.getColumnName(i);
				map.put(cname, value);
				String upperName = result.getColumnName(i).toUpperCase();
				map.put(upperName, value);
				String lowerName = result.getColumnName(i).toLowerCase();
				map.put(lowerName, value);
			}
			list.add(map);
		}
		result.close();
		try{
			db.close();
			}catch(Exception e){}
		return list;
	}
	
	/**
	 * Walks every row but keeps only the last one; with no rows it returns an empty map, never
	 * null.
	 */
	public Map<String,Object> queryOne(String sql,String[] args){
		Map<String,Object> row = new HashMap<String,Object>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor result = db.rawQuery(sql, args);
		for(result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
			int colCount = result.getColumnCount();

			Map<String,Object> map = new HashMap<String,Object>();
			for (int i = 0; i < colCount; i++) {
				String value = result.getString(i);
				String cname = result.getColumnName(i);
				map.put(cname, value);
				String upperName = result.getColumnName(i).toUpperCase();
				map.put(upperName, value);
				String lowerName = result.getColumnName(i).toLowerCase();
				map.put(lowerName, value);
			}
			row = map;
		}
		result.close();
		try{
			db.close();
			}catch(Exception e){}
		return row;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String tableName, ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		long row = db.insert(tableName, null, cv);
		try{
			db.close();
			}catch(Exception e){}
		return row;
	}

	/**
	 * Returns the number of rows changed.
	 */
	public long update(String tableName, ContentValues cv,String where, String[] whereValue) {
		SQLiteDatabase db = getWritableDatabase();
		long row = db.update(tableName, cv, where, whereValue);
		try{
			db.close();
			}catch(Exception e){}
		return row;
	}

	/**
	 * Deletes the rows matched by the where clause and its bound values, and returns how many were
	 * removed.
	 */
	public long delete(String tableName, int id, String where,String[] whereValue) {
		SQLiteDatabase db = getWritableDatabase();
		long row = db.delete(tableName, where, whereValue);
		try{
			db.close();
			}catch(Exception e){}
		return row;
	}
}
