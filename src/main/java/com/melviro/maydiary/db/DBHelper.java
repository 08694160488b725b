/*
 * Creates the local SQLite database maydiary.db with tables for users, custom menus, photos,
 * diaries and resources, matching the field holders in db.entity. Each table has an autoincrement
 * _id, and every other column is TEXT except error_count in resource.
 */
package com.melviro.maydiary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "maydiary.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet; IF NOT EXISTS keeps a repeated run from
	 * failing on tables already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_name TEXT, user_image_path TEXT, password TEXT, pwd_flag TEXT, answer TEXT, question TEXT, skin TEXT, font_style TEXT, font_size TEXT, delete_flag TEXT, create_time TEXT, update_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS custom_menu(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, menu_image TEXT, menu_name TEXT, remote_id TEXT, version TEXT, sync_flag TEXT, delete_flag TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS photo(_id INTEGER PRIMARY KEY AUTOINCREMENT, ser_id TEXT, remote_id TEXT, user_id TEXT, sync_flag TEXT, version TEXT, photo_name TEXT, photo_detail TEXT, photo_address TEXT, create_ymd TEXT, byte_length TEXT, delete_flag TEXT, create_time TEXT, update_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS diary(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, syn_status TEXT, version TEXT, remote_id TEXT, address_name TEXT, tag_name TEXT, diary_face TEXT, scene_name TEXT, scene_img TEXT, category_id TEXT, city TEXT, context TEXT, create_ymd TEXT, create_ym TEXT, create_md TEXT, font_style TEXT, font_color TEXT, font_size TEXT, friend TEXT, image_path TEXT, lat TEXT, lon TEXT, letter_paper TEXT, sort_time TEXT, sound_path TEXT, sound_count TEXT, sticker TEXT, weather TEXT, byte_length TEXT, delete_flag TEXT, create_time TEXT, update_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS resource(_id INTEGER PRIMARY KEY AUTOINCREMENT, diary_id TEXT, resource_path TEXT, resource_root_path TEXT, resource_up_down_flag TEXT, resource_sync_flag TEXT, error_count INTEGER, delete_flag TEXT)");
	}

	/**
	 * Empty, so raising DATABASE_VERSION calls this without changing any existing table; new
	 * columns reach only freshly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
