/*
 * Caches plain response objects in SQLite tables by reflection. Each class maps to a table named
 * T_CACHE_ plus its upper-cased simple name, with a VARCHAR column per declared setter added to
 * the CACHE_SEQID, CURRENT_SHOW and LASTTIME columns of SQL_MODEL. insertCache writes the non-null
 * values of the declared getters as text. getAllCache and getCurrentResp read rows back, and
 * getResp4Map rebuilds objects by calling each setter with the stored text parsed to its parameter
 * type. setCurrentResp marks rows as the current one through CURRENT_SHOW. The create and drop SQL
 * is only returned here, and the DB object runs every query.
 */
package com.zentalix.rock.gdtraffic.vo;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zentalix.rock.gdtraffic.sqllite.DB;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheHelper {
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    public static final String TABLE_NAME_PREFIX = "T_CACHE_";
    private Context context;
    private static CacheHelper instance;
    private DB db;

    /**
     * The order matters: insertCache writes dates with the first format, and getResp4Map tries the
     * formats in this order.
     */
    private static List<SimpleDateFormat> sdfs = Arrays.asList(
            new SimpleDateFormat("yyyyMMddHHmmss"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"),
            new SimpleDateFormat("yyyy-MM-dd")
    );

    public static CacheHelper getInstance(Context context){
        if (instance == null) {
            instance = new CacheHelper();
        }
        // The DB and context are replaced on every call, so the shared instance always works with
        // the context of the latest caller.
        instance.db = new DB(context);
        instance.context = context;
        return instance;
    }
    public static void main(String[] args) {
        new CacheHelper();


        GetbaseinfoResp resp = new GetbaseinfoResp();
        resp.setAppid("testid");
        resp.setBopPort(2564);
    }


    /**
     * 生成创建Resp表缓存的建表SQL
     * @param respClass
     * @return
     */
    public  String getCreateSql(Class respClass){
        // Example: a class FooResp with a method setCityId gives the table T_CACHE_FOORESP with
        // the column CITYID.
        String tablename = respClass.getSimpleName().toUpperCase();
        Method[] methlist = respClass.getDeclaredMethods();
        String  sql = SQL_MODEL;
        StringBuffer  flds = new StringBuffer();
        for (int i = 0; i < methlist.length; i++) {
            Method m = methlist[i];
            String name = m.getName();
            // Only declared methods whose names start with "set" become columns.
            // getDeclaredMethods returns them in no fixed order, so the column order is not fixed
            // either.
            if(!name.matches("^set\\w*$")){
                continue;
            }
            String  fld = name.substring(3).toUpperCase();
            flds.append(fld+"  VARCHAR ,");
        }
        // With one setter, setName, the table definition becomes "( CACHE_SEQID INTEGER PRIMARY
        // KEY,NAME  VARCHAR , CURRENT_SHOW VARCHAR , LASTTIME VARCHAR )". The comma after each
        // field joins it to CURRENT_SHOW.
        sql = sql.replace("{1}",flds.toString());

        String createSql = CacheHelper.CREATE_TABLE+ " " + TABLE_NAME_PREFIX+tablename + sql;
        Log.i("data","creat:" + createSql);
        LogUtil.info(getClass(),"createSql:" + createSql);
        return  createSql;
    }

    /**
     *生成Drop表 SQL
     * @param respClass
     * @return
     */
    public  String getDropSql(Class respClass){
        String tablename = respClass.getSimpleName().toUpperCase();
        // IF EXISTS makes the drop succeed even when the table was never created.
        String dropSql = CacheHelper.DROP_TABLE + " " + TABLE_NAME_PREFIX + tablename;
        LogUtil.info(getClass(),dropSql);
        return  dropSql;
    }


    /**
     * 获取某个Resp对应表的所有结果，根据CACHE_SEQID升序
     *
     * @param respClass
     * @return
     */
    public List getAllCache(Class respClass){
       // CACHE_SEQID is an INTEGER PRIMARY KEY, so SQLite assigns growing ids to rows inserted
       // without one, and ascending order is then insertion order.
       return getAllCache(respClass,"CACHE_SEQID ASC");
    }

    public int getCacheCounter(Class respClass){
        String tablename = respClass.getSimpleName().toUpperCase();
        // count(*) always yields exactly one row, and the alias "counter" is the key read back
        // from the result map.
        String selectSql ="SELECT count(*) as counter " +
                "FROM "
                + TABLE_NAME_PREFIX+tablename+" ";
        Map<String,Object> result =  db.queryOne(selectSql,new String[]{});
        int counter =  Integer.parseInt(result.get("counter").toString());
        return  counter;
    }

    /**
     * 获取某个Resp对应表的所有结果，
     *
     *
     * @param respClass
     * @param order_by 排序, 例如：CACHE_SEQID ASC
     * @return
     */
    public List getAllCache(Class respClass,String order_by){
        String tablename = respClass.getSimpleName().toUpperCase();

        // order_by is joined into the SQL as written, so the caller passes a full ordering such as
        // "LASTTIME DESC".
        String selectSql ="SELECT * " +
                " FROM "
                + TABLE_NAME_PREFIX+tablename+ " ORDER BY "+order_by;
        LogUtil.info(getClass(),selectSql);

       List<Map<String, Object>> result =  db.query(selectSql,new String[]{});
       List  returnResult = new ArrayList();
        // Each row map becomes a new respClass object, and the list keeps the row order the query
        // returned.
        for (Map<String, Object> map : result) {
            returnResult.add(getResp4Map(respClass,map));
        }
        LogUtil.info(getClass(),"getAllCache " +tablename);

        return  returnResult;
    }

    /**
     * 删除某个Resp对应表的所有缓存
     * @param respClass
     */
    public void deleteAllCache(Class respClass){
        String tablename = respClass.getSimpleName().toUpperCase();
        // Only the rows are removed; the table stays for later inserts.
        String deleteSql = "DELETE  FROM "  + TABLE_NAME_PREFIX+tablename;
        LogUtil.info(getClass(),deleteSql);
         db.execSql(deleteSql,new Object[]{});
    }

    /**
     * 插入缓存
     * @param resp
     */
    public  void insertCache(Object resp){
        ContentValues cv = new ContentValues();

        Class respClass = resp.getClass();
        Method[] methlist = respClass.getDeclaredMethods();
        // Only getters declared on the runtime class itself are read. The part after "get" is
        // upper-cased, so getCityId fills CITYID, the same column getCreateSql derives from
        // setCityId.
        for (int i = 0; i < methlist.length; i++) {
            Method m = methlist[i];
            String name = m.getName();
            if(!name.matches("^get\\w*$")){
                continue;
            }
            Object obj = null;
            try {
                // A getter that takes parameters, or one that throws, leaves obj null and is
                // skipped below.
                obj = m.invoke(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fld = name.substring(3).toUpperCase();
            // Null values are left out, so their columns stay NULL in the new row.
            if(obj == null)
            {
                continue;
            }
            // A Date is written in the first format getResp4Map tries, so it reads back.
            cv.put(fld,obj instanceof Date ? sdfs.get(0).format((Date) obj) : obj.toString());
        }
        String tablename = TABLE_NAME_PREFIX+respClass.getSimpleName().toUpperCase();

        LogUtil.info(getClass(),"insertCache "+tablename);

        db.insert(tablename, cv);
    }

    /**
     * 获取当前显示的(CURRENT_SHOW==1)Resp的对象
     * @param respClass
     * @return
     */
    public  Object  getCurrentResp(Class respClass){
        String tablename = respClass.getSimpleName().toUpperCase();
        String selectSql ="SELECT * " +
                " FROM "
                + TABLE_NAME_PREFIX+tablename+" WHERE CURRENT_SHOW = 1";
        LogUtil.info(getClass(),selectSql);

        // A null or empty result means no row has CURRENT_SHOW = 1, and null is returned.
        Map<String,Object> result =  db.queryOne(selectSql,new String[]{});

        if(result == null || result.isEmpty()){
            return  null;
        }
        return getResp4Map(respClass,result);
    }

    /**
     * 设置当前显示的Resp记录（先清除所有CURRENT_SHOW，再按条件置1）
     * @param resp
     * @param where
     * @param whereValue
     */
    public void setCurrentResp(Object resp, String where, String[] whereValue) {

        Class respClass = resp.getClass();
        String tablename = TABLE_NAME_PREFIX + respClass.getSimpleName().toUpperCase();

        LogUtil.info(getClass(), "setCurrentResp " + tablename);
        ContentValues cv = new ContentValues();

        // The order matters. All current rows are cleared first, so the second update leaves only
        // the rows that match where as current. If these two steps ran the other way, the new mark
        // would be wiped. If where matches no row, no row is current afterward.
        cv.put("CURRENT_SHOW", 0);

        long row = db.update(tablename, cv, " CURRENT_SHOW != 0 ", new String[]{});
        LogUtil.info(getClass(), "setCurrentResp all " + tablename + " row " + row);

        ContentValues cv2 = new ContentValues();

        cv2.put("CURRENT_SHOW", 1);
        row = db.update(tablename, cv2, where, whereValue);

        LogUtil.info(getClass(), "setCurrentResp " + tablename + " row " + row);
    }

    public  ContentValues map2cv(HashMap hashMap) {
        ContentValues cv = new ContentValues();
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry en = (Map.Entry) iterator.next();
            // Keys and values are stored as strings; a null key or value throws
            // NullPointerException from toString.
            cv.put(en.getKey().toString(), en.getValue().toString());
        }
        return  cv;
    }

    /**
     * 拼装Map数据的Resp的对象
     * @param respClass
     * @param map
     * @return
     */
    public Object getResp4Map(Class respClass,Map map){
        LogUtil.info(getClass(),"getResp4Map tablename  " + respClass);
        Method[] methlist = respClass.getDeclaredMethods();
        Object   object;
        // newInstance needs a public no-argument constructor; any failure becomes a
        // RuntimeException.
        try {
             object  = respClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Resp 需有一个无参的构造方法");
        }

        for (int i = 0; i < methlist.length; i++) {
            Method m = methlist[i];
            String name = m.getName();
            if(!name.matches("^set\\w*$")){
                continue;
            }
            String   fld = name.substring(3,4).toLowerCase() +  name.substring(4);
            String   Fld = name.substring(3);
            // Four spellings are tried. For setCityId they are "cityId", "CityId", "cityid" and
            // "CITYID", and the last one matches the upper-case columns of the cache tables.
            Object objValue = map.get(fld);
            if (objValue==null) objValue = map.get(Fld);
            if (objValue==null) objValue = map.get(Fld.toLowerCase());
            if (objValue==null) objValue = map.get(Fld.toUpperCase());
            // A missing value becomes "". A String setter then gets "", number setters fall into
            // their catch and get zero, and a Date setter gets null.
            String value = objValue==null ? "" : objValue.toString();
            Class[] paramTypes = m.getParameterTypes();
            // Only setters with exactly one parameter are called.
            if(paramTypes.length != 1){
                continue;
            }

            Class  clazz = paramTypes[0];
            Object obj=null;
            if(clazz.equals(String.class)) {
                obj = new String(value);
            }else if(clazz.equals(Byte.class) || clazz.equals(byte.class)) {
                try {obj = Byte.parseByte(value); }
                catch (Exception e){obj=new Byte("0");}
            }else if(clazz.equals(Boolean.class) || clazz.equals(boolean.class)){
                // Boolean.parseBoolean does not throw. Only "true", in any case, gives true, so a
                // stored "1" gives false.
                try {obj = Boolean.parseBoolean(value);}
                catch (Exception e){
                    if (value.equals("1")) obj = new Boolean("true");
                    else obj =  new Boolean("false");
                }
            }else if(clazz.equals(Short.class) || clazz.equals(short.class)) {
                try  {obj = Short.parseShort(value);}
                catch (Exception e){ obj=new Short("0");}
            }else if(clazz.equals(Integer.class) || clazz.equals(int.class)) {
                try { obj = Integer.parseInt(value); }
                catch (Exception e) { obj=0; }
            }else if(clazz.equals(Long.class) || clazz.equals(long.class)) {
                try {obj = Long.parseLong(value);}
                catch (Exception e){ obj=(long)0; }
            }else if(clazz.equals(Float.class) || clazz.equals(float.class)) {
                try { obj = Float.parseFloat(value);}
                catch (Exception e) {obj=(float)0.0; }
            }else if(clazz.equals(Double.class) || clazz.equals(double.class)) {
                try {obj = Double.parseDouble(value); }
                catch (Exception e){ obj=(double)0.0; }
            }else if(clazz.equals(Date.class)) {
                // try each known date format until one parses
                for (int j = 0; j < sdfs.size(); j++) {
                    try {
                        // If no format parses the text, obj stays null and the setter is called
                        // with null.
                        obj = sdfs.get(j).parse(value);
                        break;
                    }catch (Exception e){

                    }


                }

            }else {
                // Setters of any other type are skipped, and those fields keep the values the
                // constructor gave them.
                continue;
            }

            // Failures while calling the setter are ignored, so that field keeps its value and the
            // next setter runs.
            try {   m.invoke(object, new Object[]{obj});
            }   catch (Exception e) {
            }
        }
        LogUtil.info(getClass(),"getResp4Map tablename  " + respClass + " SUCCESS " +object );

        return  object;
    }
    /**
     * getCreateSql replaces "{1}" with the generated columns, each ending in a comma.
     */
    public static final String SQL_MODEL = "( " +
            "CACHE_SEQID INTEGER PRIMARY KEY," +
            "{1}" +
            " CURRENT_SHOW VARCHAR , "+
            "LASTTIME VARCHAR )";
}
