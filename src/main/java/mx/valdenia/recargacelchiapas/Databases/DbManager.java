/*
 * Keeps notices (title, body and a time stamp) and product snapshots (one text value and a date)
 * in a local SQLite database. Callers get one shared helper from getInstance, and the database
 * opens on first use, when onCreate builds both tables. Each insert stamps the current device time
 * as formatted text and returns the new row id. Each reader loads a whole table into a list, and
 * each truncate method deletes all rows of its table.
 */
package mx.valdenia.recargacelchiapas.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mx.valdenia.recargacelchiapas.Objects.Notice;
import mx.valdenia.recargacelchiapas.Objects.Product;

public class DbManager extends SQLiteOpenHelper {


    private static String DB_NAME = "multimarca.db";
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on databases created with a lower
     * version.
     */
    private static int Version = 1;
    private Context ctx;
    private static  DbManager mInstance;

    public DbManager(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
        this.ctx = contexto;
    }
    /**
     * Synchronized so that two threads calling this at the same time still create only one helper;
     * the application context keeps the helper from holding a shorter-lived context.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbManager(context.getApplicationContext(),DB_NAME,null,Version);
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // An integer primary key aliases the rowid, so SQLite assigns the id when an insert leaves
        // it out.
        db.execSQL("create table notice (id integer primary key,title varchar(50), body text, date varchar(20))");

        db.execSQL("create table product (id integer primary key,dateI varchar(20),array text)");
    }

    public long InsertNotice(String title, String body) {
        SQLiteDatabase db = getWritableDatabase();
        Date fechaActual = Calendar.getInstance().getTime();
        // Day-month-year with 24-hour time, stored as text, so sorting on this column does not
        // give time order.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String fechaFormateada =  sdf.format(fechaActual);
        long rowId = -1;

        ContentValues valores = new ContentValues();
            valores.put("title", title);
            valores.put("body", body);
            valores.put("date", fechaFormateada);
        // On failure this returns -1 instead of throwing.
        rowId = db.insert("notice", null, valores);
        return rowId;
    }

    public boolean truncateNotices() {
        SQLiteDatabase db = getReadableDatabase();
        // Without AUTOINCREMENT, SQLite picks the largest existing id plus one, so once the table
        // is empty new ids start again at 1.
        db.execSQL("DELETE FROM notice");
        return  true;
    }

    public ArrayList<Notice> getAllNotices() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from notice",null);
        ArrayList<Notice> list = new ArrayList<>();
        if(c != null && !c.isClosed()) {
            // An empty table makes moveToFirst false, so an empty list is returned.
            if(c.moveToFirst()) {
                do {
                    list.add(new Notice(
                            c.getInt(c.getColumnIndex("id")),
                            c.getString(c.getColumnIndex("title")),
                            c.getString(c.getColumnIndex("body")),
                            c.getString(c.getColumnIndex("date"))
                    ));
                }while(c.moveToNext());
            }
            c.close();
        }
        return list;
    }

    public long InsertProduct(String products) {
        SQLiteDatabase db = getWritableDatabase();
        Date fechaActual = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String fechaFormateada =  sdf.format(fechaActual);
        long rowId = -1;

        ContentValues valores = new ContentValues();
        // The product text is stored exactly as passed in and is not parsed here.
        valores.put("array", products);
        valores.put("dateI", fechaFormateada);
        rowId = db.insert("product", null, valores);
        return rowId;
    }

    public boolean truncateProducts() {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DELETE FROM product");
        return  true;
    }

    public ArrayList<Product> getAllProducts() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from product",null);
        ArrayList<Product> list = new ArrayList<>();
        if(c != null && !c.isClosed()) {
            if(c.moveToFirst()) {
                do {
                    list.add(new Product(
                            c.getInt(c.getColumnIndex("id")),
                            c.getString(c.getColumnIndex("array")),
                            c.getString(c.getColumnIndex("dateI"))
                    ));
                }while(c.moveToNext());
            }
            c.close();
        }
        return list;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every stored notice and product is lost.
        db.execSQL("drop table if exists notice");
        db.execSQL("create table notice (id integer primary key,title varchar(50), body text, date varchar(20))");
        db.execSQL("drop table if exists product");
        // If an insert leaves dateI out, SQLite fills it with CURRENT_TIMESTAMP, which is UTC text
        // in the form year-month-day hours:minutes:seconds.
        db.execSQL("create table product (id integer primary key,dateI datetime DEFAULT CURRENT_TIMESTAMP,array text)");
    }
}
