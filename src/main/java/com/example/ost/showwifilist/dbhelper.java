/*
 * Keeps a local SQLite database of tables holding device names, channel titles, units, station ids
 * and device lists, and passes its contents to a uni-app JavaScript callback. getAlltit asks
 * tabIsExist about each table, reads the tables that exist with the read methods, and sends them
 * as one JSON object. Each read method turns its table's rows into one string of comma-separated
 * columns. writeCHtit adds rows to the Chtit table, and sendmsgtouniapp sends a status code, with
 * received bytes as hex for some codes, through the same callback. Setcallback must run before
 * either sending method, because both call the stored callback without a null check.
 */
package com.example.ost.showwifilist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The helper opens history.db, and every read, write and existence check goes through the one
 * database it opens.
 */
public class dbhelper extends SQLiteOpenHelper {
    /**
     * This value is passed to the helper as the schema version, and onUpgrade does nothing
     * whatever the old version was.
     */
    private static final int DATABASE_VERSION=999;
    private static final String DATABASE_NAME = "history.db";
    /**
     * These names are public and not final, and tabIsExist, the read methods and writeCHtit all
     * use their current values, so changing one changes both the existence check and the query for
     * that table.
     */
    public static String Recordtable = "Record";
    public static String Paramtable = "Param";
    public static String Unittable = "Unit";
    public static String Chtit = "Chtit";
    public static String Firstruntable = "Firstrun";
    public static String Nowdevtable = "Nowdev";
    public static String SoilChtit = "SoilChtit";
    public static String LeakChtit = "LeakChtit";
    public static String OnlytempChtit = "OnlytempChtit";
    public static String LeafChtit = "LeafChtit";
    public static String Directconnip = "Directconnip";
    public static String MBdevicedata = "MBdevicedata";
    public static String Ecousertable = "Ecouser";
    public static String Ecodevicetable = "Ecomac";
    public static String Wusidtable = "Wusid";
    /**
     * The callback that receives both the getAlltit result and each sendmsgtouniapp message; it is
     * null until Setcallback is called.
     */
    private UniJSCallback dbcallback;
    public dbhelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    //定义将要操作库表的字段
    public static final String CREATE_H = "create table ";
    /**
     * Each CREATE_ suffix begins with a space and a column list, so CREATE_H + Chtit +
     * CREATE_CHTIT gives "create table Chtit (devname text, CH1 text, ...)".
     */
    public static final String CREATE_PARAM = " (id integer primary key autoincrement, RecordTime text, Devname text, Block integer,PageNo integer,PageData integer)";
    /**
     * The wh51 ch15 and ch16 pairs list Humi before Temp, unlike ch1 to ch14, so code that depends
     * on column position must follow this order.
     */
    public static final String CREATE_HISTORY = " (id integer primary key autoincrement, Time text, Devname text, Indoor_Temp integer,Indoor_Humi integer,Indoor_Baro integer, wh65_Temp integer,wh65_Humi integer,wh65_Wind integer, wh65_Gust integer,wh65_Dir integer,wh65_Light integer, wh65_UVI integer,wh65_RainRate integer,wh65_RainDay integer, wh65_RainWeek integer,wh65_RainMonth integer,wh65_RainYear integer, wh31_ch1_Temp integer,wh31_ch1_Humi integer,wh31_ch2_Temp integer, wh31_ch2_Humi integer,wh31_ch3_Temp integer,wh31_ch3_Humi integer, wh31_ch4_Temp integer,wh31_ch4_Humi integer,wh31_ch5_Temp integer, wh31_ch5_Humi integer,wh31_ch6_Temp integer,wh31_ch6_Humi integer, wh31_ch7_Temp integer,wh31_ch7_Humi integer,wh31_ch8_Temp integer, wh31_ch8_Humi integer,wh40_RainRate integer,wh40_RainDay integer, wh40_RainWeek integer,wh40_RainMonth integer,wh40_RainYear integer, wh41_pm25 integer,wh41_pm10 integer,wh51_ch1_SoilTemp integer, wh51_ch1_SoilHumi integer,wh51_ch2_SoilTemp integer,wh51_ch2_SoilHumi integer, wh51_ch3_SoilTemp integer,wh51_ch3_SoilHumi integer,wh51_ch4_SoilTemp integer, wh51_ch4_SoilHumi integer,wh51_ch5_SoilTemp integer,wh51_ch5_SoilHumi integer, wh51_ch6_SoilTemp integer, wh51_ch6_SoilHumi integer,wh51_ch7_SoilTemp integer,wh51_ch7_SoilHumi integer, wh51_ch8_SoilTemp integer,wh51_ch8_SoilHumi integer,wh51_ch9_SoilTemp integer, wh51_ch9_SoilHumi integer,wh51_ch10_SoilTemp integer,wh51_ch10_SoilHumi integer, wh51_ch11_SoilTemp integer,wh51_ch11_SoilHumi integer, wh51_ch12_SoilTemp integer,wh51_ch12_SoilHumi integer, wh51_ch13_SoilTemp integer,wh51_ch13_SoilHumi integer, wh51_ch14_SoilTemp integer,wh51_ch14_SoilHumi integer, wh51_ch15_SoilHumi integer, wh51_ch15_SoilTemp integer,wh51_ch16_SoilHumi integer, wh51_ch16_SoilTemp integer)";
    public static final String CREATE_SOILCHTIT = " (devname text, CH1 text, CH2 text, CH3 text, CH4 text, CH5 text, CH6 text, CH7 text, CH8 text, CH9 text, CH10 text, CH11 text, CH12 text, CH13 text, CH14 text, CH15 text, CH16 text)";
    public static final String CREATE_MBDEVICE = " (devname text, mac text, wuid text, wupsw text, wclid text, wclpsw text, wowid text, wowpsw text, cusisenable text, custype text, cusserver text, cuspath text, cusport text, cusid text, cuspsw text, cusintval text, ambintval text)";
    public static final String CREATE_WUSID = " (Wustationid text, Wustationkey text)";
    public static final String CREATE_CHTIT = " (devname text, CH1 text, CH2 text, CH3 text, CH4 text, CH5 text, CH6 text, CH7 text, CH8 text)";
    /**
     * A single integer column; readFirstrun joins its values with no separator between rows.
     */
    public static final String CREATE_Firstrun = " (runcount integer)";
    public static final String CREATE_UNIT = " (id integer primary key autoincrement, Temp_unit integer, Press_unit integer, Wind_unit integer,Rain_unit integer,Light_unit integer)";
    public static final String CREATE_NOWDEV = " (Devname text)";
    public static final String CREATE_LEAKCHTIT = " (devname text, CH1 text, CH2 text, CH3 text, CH4 text)";
    public static final String CREATE_OTCHTIT = " (devname text, CH1 text, CH2 text, CH3 text, CH4 text, CH5 text, CH6 text, CH7 text, CH8 text)";
    public static final String CREATE_LEAFCHTIT = " (devname text, CH1 text, CH2 text, CH3 text, CH4 text, CH5 text, CH6 text, CH7 text, CH8 text)";
    public static final String CREATE_DIRCONNIP = " (IP text)";
    public static final String CREATE_ECOUSER = " (Ecoemail text)";
    public static final String CREATE_ECOMAC = " (Ecodevicemac text, Ecoauthorize text, Ecostage text, Ecodevicemane text)";
    /**
     * Must be called before getAlltit or sendmsgtouniapp; a later call replaces the callback both
     * methods use.
     */
    public void Setcallback(UniJSCallback callback)
    {
        dbcallback=callback;
    }
    /**
     * Each table is read only if tabIsExist finds it, so a table that was never created gives ""
     * under its key and its read method is never run.
     */
    public void getAlltit() {
        String CH_val;
        if(tabIsExist(Chtit))
        {
            CH_val = readCHtit();
        }else{
            CH_val="";
        }
        String CHSoil_val;
        if(tabIsExist(SoilChtit))
        {
            CHSoil_val = readSoilChtit();
        }else{
            CHSoil_val="";
        }
        String CHLeak_val;
        if(tabIsExist(LeakChtit))
        {
            CHLeak_val = readLeakChtit();
        }else{
            CHLeak_val="";
        }
        String CHOnlyTem_val;
        if(tabIsExist(OnlytempChtit))
        {
            CHOnlyTem_val = readOnlytempChtit();
        }else{
            CHOnlyTem_val="";
        }
        String CHLeaf_val;
        if(tabIsExist(LeafChtit))
        {
            CHLeaf_val = readLeafChtit();
        }else{
            CHLeaf_val="";
        }
        String Wusid_val;
        if(tabIsExist(Wusidtable)) {
            Wusid_val = readWusidtable();
        }else {Wusid_val="";
        }
        String unit_val;
        if(tabIsExist(Unittable)) {
            unit_val = readUnit();
        }else {unit_val="";
        }
        String firstrunval;
        if(tabIsExist(Firstruntable)) {
            firstrunval = readFirstrun();
        }else {firstrunval="";
        }
        String Ecolisttab;
        if(tabIsExist(Ecodevicetable)) {
            Ecolisttab = readeco();
        }else {Ecolisttab="";
        }
        // Some JSON keys differ from table names: the Wusid table goes under "Wusidtable" and the
        // Ecomac table under "Ecolist", so the JavaScript side must use these keys.
        JSONObject data = new JSONObject();
        data.put("Chtit",CH_val);
        data.put("SoilChtit",CHSoil_val);
        data.put("LeakChtit",CHLeak_val);
        data.put("OnlytempChtit",CHOnlyTem_val);
        data.put("LeafChtit",CHLeaf_val);
        data.put("Wusidtable",Wusid_val);
        data.put("Unit",unit_val);
        data.put("Firstrun",firstrunval);
        data.put("Ecolist",Ecolisttab);
        dbcallback.invokeAndKeepAlive(data);
    }
    /**
     * The runcount values are joined with no separator, so one row with 3 gives "3" and rows 1 and
     * 2 give "12".
     */
    public String readFirstrun() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + Firstruntable, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the method returns "".
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("runcount"));
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Every column, the last one included, is followed by a comma and there is no row separator;
     * one row 0,1,0,0,1 gives "0,1,0,0,1,", and a second row would run straight on after it.
     */
    public String readUnit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + Unittable, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Temp_unit")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Press_unit")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Wind_unit")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Rain_unit")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Light_unit")) + ",";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Each row gives devname and CH1 to CH8 separated by commas and ended by ";", so a row
     * A,t1..t8 gives "A,t1,t2,t3,t4,t5,t6,t7,t8;" and further rows follow it directly.
     */
    public String readCHtit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + Chtit, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            // The column names must match the table exactly, because getColumnIndex returns -1 for
            // an unknown name and getString cannot read that index.
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("devname")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH1")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH2")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH3")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH4")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH5")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH6")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH7")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH8")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Uses the same row format as readCHtit and reads only CH1 to CH8, although CREATE_SOILCHTIT
     * defines CH1 to CH16.
     */
    public String readSoilChtit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + SoilChtit, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("devname")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH1")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH2")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH3")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH4")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH5")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH6")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH7")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH8")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Each row gives devname and four channels, so a row A,w1..w4 becomes "A,w1,w2,w3,w4;".
     */
    public String readLeakChtit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + LeakChtit, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("devname")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH1")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH2")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH3")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH4")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Uses the same nine-field, ";"-ended row format as readCHtit.
     */
    public String readOnlytempChtit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + OnlytempChtit, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("devname")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH1")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH2")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH3")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH4")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH5")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH6")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH7")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH8")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Uses the same nine-field, ";"-ended row format as readCHtit.
     */
    public String readLeafChtit() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + LeafChtit, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("devname")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH1")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH2")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH3")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH4")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH5")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH6")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH7")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("CH8")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * The fields come out in the order mac, mane, stage, authorize, which is not the column order
     * in CREATE_ECOMAC, so the receiver must split by this order; each row ends with ";".
     */
    public String readeco() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + Ecodevicetable, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Ecodevicemac")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Ecodevicemane")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Ecostage")) + ",";
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Ecoauthorize")) + ";";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Only Wustationid is read, with a comma after each, so rows S1 and S2 give "S1,S2,".
     */
    public String readWusidtable() {
        String m_readresult = "";
        SQLiteDatabase db = this.getWritableDatabase();//可读写数据库，便于修改
        Cursor cursor = db.rawQuery("SELECT * FROM " + Wusidtable, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//找到最后一行空行就停止
            m_readresult = m_readresult + cursor.getString(cursor.getColumnIndex("Wustationid")) + ",";
            cursor.moveToNext();//光标向下移动一位
        }
        cursor.close();
        return m_readresult;
    }
    /**
     * Creates no tables when the database file is first made, so on a fresh database tabIsExist is
     * false for every table and getAlltit returns "" for all keys.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    /**
     * CH_val needs at least nine elements, because indexes 1 to 8 are read and index 0 is not
     * stored; devname is always the fixed literal below.
     */
    public void writeCHtit(String[] CH_val)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values=new ContentValues();//ContentValues是一个字符串和Integer型的哈希列表
        values.put("devname", "GW1000B-WIFI5641");//键值形式放数据
        values.put("CH1", CH_val[1]);
        values.put("CH2", CH_val[2]);
        values.put("CH3", CH_val[3]);
        values.put("CH4", CH_val[4]);
        values.put("CH5", CH_val[5]);
        values.put("CH6", CH_val[6]);
        values.put("CH7", CH_val[7]);
        values.put("CH8", CH_val[8]);
        // Each call adds a new row rather than replacing one, so repeated calls add rows that
        // readCHtit then returns one after another.
        db.insert(Chtit,null,values);//调用insert方法完成插入
        db.close();//关闭数据库连接
    }
    /**
     * Does nothing, so a version change keeps the existing tables and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
    /**
     * Returns false for a null name, for a name not found, and for any exception, because the
     * catch block swallows errors and leaves result false.
     */
    public boolean tabIsExist(String tableName){
        boolean result = false;
        if(tableName == null){
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // The name is passed as a bound parameter after trimming, so " Chtit " matches the
            // Chtit table.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) always yields one row, so the table exists exactly when that count is above
            // zero.
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * happen goes out as the "status" string; only 2, 3 and 4 also send hexval and len, and rxcnt
     * must not exceed datarx.length or the loop reads past the array.
     */
    public void sendmsgtouniapp(byte[] datarx,int rxcnt,int happen)
    {
        JSONObject data = new JSONObject();
        data.put("status", String.valueOf(happen));
        if(happen==2||happen==3||happen==4) {
            String hexval="";
            for(int i=0;i<rxcnt;i++)
            {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it becomes "ff"
                // rather than "ffffffff".
                String str = Integer.toHexString(datarx[i]&0xff);
                if(str.length() == 1){
                    // Single-digit values get a leading zero so that every byte takes two
                    // characters; bytes 0x0A and 0xFF with rxcnt 2 give "0aff".
                    str = '0' + str;//不够补0
                }
                hexval=hexval+str;
            }
            data.put("hexval", hexval);
            // len is the byte count, which is half the length of hexval.
            data.put("len", rxcnt);
        }
        // This goes to the same callback as getAlltit, so the receiver must tell the two apart by
        // their keys, "status" here against "Chtit" and the others there.
        dbcallback.invokeAndKeepAlive(data);
    }
}
