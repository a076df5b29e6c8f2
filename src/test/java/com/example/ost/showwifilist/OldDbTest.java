/*
 * Checks Get_oldDB against a history.db built from dbhelper's CREATE_ texts. With no tables it
 * returns nine keys, all empty. With tables seeded, each key holds its table in its own row
 * format.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldDbTest {
    private final UniAppHost host = new UniAppHost();
    private final Recorder rec = new Recorder();

    @Test
    public void emptyDatabaseGivesEmptyKeys() throws Exception {
        host.call("Get_oldDB", new JSONObject(), rec);
        JSONObject data = rec.next();
        // Nine keys even with no tables, each holding "".
        assertEquals(9, data.size());
        for (String key : data.keySet()) {
            assertEquals(key, "", data.getString(key));
        }
    }

    @Test
    public void tablesComeBackInTheirRowFormats() throws Exception {
        File file = host.activity.getDatabasePath("history.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // Sets up tables of nine, seventeen and five columns for the three row-format
            // assertions below.
            seed(db, dbhelper.Chtit, dbhelper.CREATE_CHTIT, "gw", "1", "2", "3", "4", "5", "6", "7", "8");
            seed(db, dbhelper.SoilChtit, dbhelper.CREATE_SOILCHTIT,
                    "s", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16");
            seed(db, dbhelper.LeakChtit, dbhelper.CREATE_LEAKCHTIT, "k", "a", "b", "c", "d");
            seed(db, dbhelper.Wusidtable, dbhelper.CREATE_WUSID, "IDA", "keyA");
            db.execSQL("insert into " + dbhelper.Wusidtable + " values (?, ?)", new Object[]{"IDB", "keyB"});
            seed(db, dbhelper.Firstruntable, dbhelper.CREATE_Firstrun, "1");
            db.execSQL("insert into " + dbhelper.Firstruntable + " values (?)", new Object[]{"2"});
            // Created without seed, because the insert below names its columns.
            db.execSQL(dbhelper.CREATE_H + dbhelper.Unittable + dbhelper.CREATE_UNIT);
            db.execSQL("insert into " + dbhelper.Unittable + " (Temp_unit, Press_unit, Wind_unit, Rain_unit, Light_unit)"
                    + " values (?, ?, ?, ?, ?)", new Object[]{0, 1, 2, 3, 4});
            seed(db, dbhelper.Ecodevicetable, dbhelper.CREATE_ECOMAC, "mac", "auth", "stage", "name");
        }
        host.call("Get_oldDB", new JSONObject(), rec);
        JSONObject data = rec.next();
        assertEquals("gw,1,2,3,4,5,6,7,8;", data.getString("Chtit"));
        // Only the first nine of SoilChtit's seventeen values come back.
        assertEquals("s,1,2,3,4,5,6,7,8;", data.getString("SoilChtit"));
        assertEquals("k,a,b,c,d;", data.getString("LeakChtit"));
        // Wusidtable gives each row's first column, each followed by a comma.
        assertEquals("IDA,IDB,", data.getString("Wusidtable"));
        // Firstrun values are joined with no separator: rows 1 and 2 give "12".
        assertEquals("12", data.getString("Firstrun"));
        assertEquals("0,1,2,3,4,", data.getString("Unit"));
        // Ecolist reorders the columns: inserted as mac, auth, stage, name, it comes back as
        // mac,name,stage,auth.
        assertEquals("mac,name,stage,auth;", data.getString("Ecolist"));
        // LeafChtit was never created and still comes back as "".
        assertEquals("", data.getString("LeafChtit"));
    }

    /** Creates the table with the old app's CREATE_ text and inserts one row. */
    private static void seed(SQLiteDatabase db, String table, String columns, Object... row) {
        db.execSQL(dbhelper.CREATE_H + table + columns);
        // One placeholder per value, so three values give "(?, ?, ?)". At least one value is
        // needed, since repeat(-1) throws.
        db.execSQL("insert into " + table + " values (" + "?, ".repeat(row.length - 1) + "?)", row);
    }
}
