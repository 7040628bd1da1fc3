/*
 * Opens one SQLite database with four tables: two single-column number lists, a starred-user table
 * with text profile columns, and a call log of number, date, type and call time. Static helpers
 * share one lazily built helper and run every query and change on its writable database. Read
 * helpers map rows to Strings, Person or Number objects, and write helpers pass values and
 * conditions straight to SQLite.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Galmelio.Yilaidan.Application.MyApplication;
import com.Galmelio.Yilaidan.Bean.Number;
import com.Galmelio.Yilaidan.Bean.Person;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Rebuilt by getDatabase whenever the application context it was made with is no longer the
     * current one.
     */
    private static DatabaseHelper helper;
    private final Context context;

    private DatabaseHelper(Context context) {
        // Sets the database file name and schema version 1. onCreate runs only when the file does
        // not exist yet.
        super(context, "yilaidan.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE temAddressUnFinish (number TEXT)");
        db.execSQL("CREATE TABLE temAddressFinish (number TEXT)");
        db.execSQL("CREATE TABLE AsteriskUser (number TEXT, name TEXT, age TEXT, sex TEXT, identity TEXT, marriage TEXT, "
                + "deal TEXT, dealRemark TEXT, work TEXT, workRemark TEXT, jobRemark TEXT, house TEXT, houseRemark TEXT, "
                + "car TEXT, carRemark TEXT, gs TEXT, credit TEXT, assetRemark TEXT, ci TEXT, ciRemark TEXT, wld TEXT, "
                + "zmxy TEXT, jb TEXT, hb TEXT, creditRemark TEXT, other TEXT, remark TEXT)");
        db.execSQL("CREATE TABLE userCallDate (number TEXT, date TEXT, type TEXT, calltime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 以当前应用的上下文打开数据库（应用对象换了就重新打开） */
    public static synchronized SQLiteDatabase getDatabase() {
        // Contexts are compared by identity. Being synchronized, the method cannot build two
        // helpers at once.
        if (helper == null || helper.context != MyApplication.appContext) {
            helper = new DatabaseHelper(MyApplication.appContext);
        }
        // Repeated calls on the same helper return its cached open database; the tables are
        // created on the first open.
        return helper.getWritableDatabase();
    }

    /** 号码表（temAddressUnFinish / temAddressFinish）中的全部号码 */
    public static ArrayList<String> queryNumbers(String table) {
        ArrayList<String> list = new ArrayList<>();
        // The table name is placed into the SQL as given, so it must name one of the number
        // tables. try-with-resources closes the cursor even when reading fails.
        try (Cursor c = getDatabase().rawQuery("SELECT number FROM " + table, null)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }

    /** 星标用户表的全部联系人 */
    public static ArrayList<Person> queryPersons(String table) {
        ArrayList<Person> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery("SELECT * FROM " + table, null)) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies every column of the current row, so Person receives the whole profile
                // keyed by column name.
                DatabaseUtils.cursorRowToContentValues(c, values);
                list.add(new Person(values));
            }
        }
        return list;
    }

    /** 通话记录表按条件（如 "where date = '2024-01-02'"）查询 */
    public static ArrayList<Number> query(String table, String condition) {
        ArrayList<Number> list = new ArrayList<>();
        // condition follows the table name after a space, and an empty condition returns every
        // row.
        try (Cursor c = getDatabase().rawQuery("select * from " + table + " " + condition, null)) {
            while (c.moveToNext()) {
                // The name is always empty. After it come number, calltime, type and date, in that
                // order. A lookup throws if the table lacks one of those columns.
                list.add(new Number("", c.getString(c.getColumnIndexOrThrow("number")),
                        c.getString(c.getColumnIndexOrThrow("calltime")),
                        c.getString(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("date"))));
            }
        }
        return list;
    }

    public static long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 if the insert failed.
        return getDatabase().insert(table, null, values);
    }

    public static int delete(String table, String number) {
        // Removes every row whose number matches exactly and returns how many rows were removed.
        return getDatabase().delete(table, "number = ?", new String[]{number});
    }

    public static int update(String table, ContentValues values, String whereClause) {
        // No selection arguments are bound, so whereClause must contain its values literally and
        // no ? placeholders.
        return getDatabase().update(table, values, whereClause, null);
    }

    /** 某号码的通话（跟进）次数 */
    public static int getCallCount(String number) {
        // Counts every call-log row for the number, giving 0 when there are none.
        return (int) DatabaseUtils.longForQuery(getDatabase(),
                "SELECT COUNT(*) FROM userCallDate WHERE number = ?", new String[]{number});
    }
}
