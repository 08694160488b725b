/*
 * Wraps a SQLite database with one table of per-app authorization data: app id, user id, access
 * token, expiry time and refresh token, all stored as text. Callers must call open() before any
 * insert, query, update or delete, because those use the db field that open() sets, and call
 * close() afterwards. The helper creates the table on first open. It drops and recreates the table
 * when the version changes, which discards stored tokens.
 */
package cn.com.prinofen.openapi.gamecenter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SDKDBAdapter
{
	public static final String KEY_APPID = "appid";
    public static final String KEY_USERID = "userid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TIME = "time";
    public static final String KEY_REFRESH_TOKEN = "refreshtoken";

	public static final String KEY_ROWID = "_id";
	
    private static final int DATABASE_VERSION = 1;
    
    @SuppressWarnings("unused")
    private static final String TAG = "SDKDBAdapter";
	private static final String DATABASE_NAME = "authorizations";
	private static final String DATABASE_TABLE = "tokens";
	
	
	/**
	 * time holds an expiry in epoch milliseconds as text; Utils parses it with Long.parseLong and
	 * treats an empty string as invalid.
	 */
	private static final String DATABASE_CREATE = "create table tokens " +
    		"(_id integer primary key autoincrement, " +
    		"appid text " +
    		", userid text " +
    		", token text " +
    		", time text " +
    		", refreshtoken text " +
            ");";
	
	
	private final Context context; 
    
    private DatabaseHelper DBHelper;
    /**
     * Null until open() is called.
     */
    private SQLiteDatabase db;
	
	
	public SDKDBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
	
	private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            db.execSQL(DATABASE_CREATE);  
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {             
        	// An upgrade deletes every stored row before recreating the table.
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }    
    }
	
	public SDKDBAdapter open() throws SQLException 
    {
        // Returns this so open() can be chained with a query.
        db = DBHelper.getWritableDatabase();
        return this;
    }
	
	public void close() 
    {
    	// Closing the helper closes db; open() must be called again before further use.
    	DBHelper.close();
    }
	   
    //---insert a title into the database---
    public long insertTitle(String appid, String userid, String token, String time,String refreshtoken) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_APPID, appid);
        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_TOKEN, token);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_REFRESH_TOKEN, refreshtoken);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    
  //---deletes all titles---
    public boolean deleteTitle() 
    {
        // Removes every row, not only one app's. Returns true only when at least one row was
        // deleted.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
    
    //---retrieves all titles---
    public Cursor getTitle() throws SQLException 
    {
    	return db.query(DATABASE_TABLE, null, null, null, null, null, null);
    }
    
  //---retrieves a particular title---
	public Cursor getCont(String appid)
	{		
		// Distinct query over all columns for rows whose appid equals the argument. String.valueOf
		// turns a null appid into the text "null".
		return db.query(true, DATABASE_TABLE, null, KEY_APPID + "=?", new String[]{String.valueOf(appid)},null,null, null, null);
	}
	
	//---updates a title---
    public boolean updateCont(String appid, String userid,String token, String time,  String refreshtoken) 
    {
        ContentValues args = new ContentValues();
        if(appid != "")
        {
        args.put(KEY_APPID, appid);
        }
        args.put(KEY_USERID, userid);
        args.put(KEY_TOKEN, token);
        args.put(KEY_TIME, time);
        args.put(KEY_REFRESH_TOKEN, refreshtoken);
        // Updates every row with this appid and reports whether any row changed. With no matching
        // row, nothing is written and false is returned.
        return db.update(DATABASE_TABLE, args, KEY_APPID + " = ?", new String[]{appid})  > 0;                             
    }
}
