/*
 * Keeps settings in a SQLite table named config, one row per integer id, and copies them to and
 * from static fields of k. b(db) reads every row in id order and sets the field for that id. c(db)
 * writes ids 1 through 19 back as strings. Ids 20 to 22 are read as blobs and passed through
 * com.igexin.a.a.a.a.a with g.D before use. The class is a lazily created singleton, and its
 * no-argument methods b through h each hand a new task built on this object to
 * com.igexin.a.a.b.d.c().a.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

// SDK 全局的一些配置的读取更改等
public class a implements com.igexin.push.core.c.a{
	private static	a instance;
	
	/**
	 * The first call creates the instance, and every later call returns that same one.
	 */
	public static a a(){
		if(instance == null){
			instance = new a();
		}
		return instance;
	}
	
	@Override
	public void a(SQLiteDatabase db) {
	}
	
	@Override
	public void b(SQLiteDatabase db) {
		Cursor cursor = null;
		try{
			// Rows arrive in id order, and an id with no case below is read and ignored.
			cursor = db.rawQuery("select id, value from config order by id", null);
			if(cursor != null){
				while(cursor.moveToNext()){
					int id = cursor.getInt(0);
					byte[] blob = null;
					String stringVal = null;
					// 20、21、22 以加密的二进制形式保存
					if(id == 20 || id == 21 || id == 22){
						blob = cursor.getBlob(1);
					}else{
						// c(db) writes fields with String.valueOf, which turns a null field into
						// the text "null"; here that text becomes null for ids 1 to 3 and leaves
						// the field unchanged for the other ids.
						stringVal = cursor.getString(1);
					}
					switch(id){
					case 1:
						// Non-numeric text makes valueOf throw, and the catch below then ends the
						// loop, so rows after the bad one are skipped.
						k.e = stringVal.equals("null") ? null : Integer.valueOf(stringVal);
						break;
					case 2:
						k.f = stringVal.equals("null") ? null : Integer.valueOf(stringVal);
						break;
					case 3:
						k.g = stringVal.equals("null") ? null : Long.valueOf(stringVal);
						break;
					case 4:
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text sets false.
						if(!stringVal.equals("null"))
							k.j = Boolean.valueOf(stringVal);
						break;
					case 5:
						if(!stringVal.equals("null"))
							k.k = Boolean.valueOf(stringVal);
						break;
					case 6:
						if(!stringVal.equals("null"))
							k.l = Boolean.valueOf(stringVal);
						break;
					case 7:
						if(!stringVal.equals("null"))
							k.m = Boolean.valueOf(stringVal);
						break;
					case 8:
						if(!stringVal.equals("null"))
							k.n = Boolean.valueOf(stringVal);
						break;
					case 9:
						if(!stringVal.equals("null"))
							k.o = Boolean.valueOf(stringVal);
						break;
					case 10:
						if(!stringVal.equals("null"))
							k.r = Boolean.valueOf(stringVal);
						break;
					case 11:
						if(!stringVal.equals("null"))
							k.s = Boolean.valueOf(stringVal);
						break;
					case 12:
						if(!stringVal.equals("null"))
							k.t = Long.valueOf(stringVal);
						break;
					case 13:
						if(!stringVal.equals("null"))
							k.p = Boolean.valueOf(stringVal);
						break;
					case 14:
						if(!stringVal.equals("null"))
							k.q = Boolean.valueOf(stringVal);
						break;
					case 15:
						if(!stringVal.equals("null"))
							k.h = stringVal.equals("null") ? null : Integer.valueOf(stringVal);
						break;
					case 16:
						if(!stringVal.equals("null"))
							k.i = stringVal.equals("null") ? null : Integer.valueOf(stringVal);
						break;
					case 17:
						if(!stringVal.equals("null"))
							k.u = Boolean.valueOf(stringVal);
						break;
					case 18:
						if(!stringVal.equals("null"))
							k.v = Boolean.valueOf(stringVal);
						break;
					case 19:
						if(!stringVal.equals("null"))
							k.w = Boolean.valueOf(stringVal);
						break;
					case 20:
						if(blob != null){
							// The decoded bytes become text in the platform default charset, then
							// a JSONObject, which com.igexin.push.core.a.f.a().a turns into the
							// value kept in k.x; bad JSON throws and ends the loop.
							String appListJson = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
							if(appListJson != null)
								k.x = com.igexin.push.core.a.f.a().a(new JSONObject(appListJson));
						}
						break;
					case 21:
						if(blob != null)
							k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
						break;
					case 22:
						if(blob != null)
							k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
						break;
					case 23:
						if(!stringVal.equals("null"))
							k.A = Boolean.valueOf(stringVal);
						break;
					}
				}
			}
		}catch(Exception e){
			// 读取失败时忽略，保留已读到的配置
		}finally{
			if(cursor != null)
				cursor.close();
		}
		
		// 版本不同时清除旧的配置及其文件
		if(!"2.4.0.0".equals(com.igexin.push.core.g.P)){
			// For every entry in k.x.b(), the file named by the entry's c() under g.ag is deleted
			// if present; then k.x is cleared and h() submits its task.
			if(k.x != null){
				if(k.x.b().size() > 0){
					for(Iterator iterator = k.x.b().keySet().iterator(); iterator.hasNext();){
						Object appId = iterator.next();
						String icon = ((com.igexin.push.core.bean.e) k.x.b().get(appId)).c();
						String path = com.igexin.push.core.g.ag + "/" + icon;
						File f = new File(path);
						if(f.exists()){
							f.delete();
						}
					}
				}
				k.x = null;
				h();
			}
			
			// This step runs after the read whether or not the read succeeded, and also when k.x
			// is null.
			com.igexin.push.core.c.f.a().b("2.4.0.0");
			com.igexin.push.core.c.f.a().f(0L);
		}
	}
	
	@Override
	public void c(SQLiteDatabase db) {
		// Ids 20 to 23 are not written here, so their stored rows stay as they were.
		a(db, 1, String.valueOf(k.e));
		a(db, 2, String.valueOf(k.f));
		a(db, 3, String.valueOf(k.g));
		a(db, 4, String.valueOf(k.j));
		a(db, 5, String.valueOf(k.k));
		a(db, 6, String.valueOf(k.l));
		a(db, 7, String.valueOf(k.m));
		a(db, 8, String.valueOf(k.n));
		a(db, 9, String.valueOf(k.o));
		a(db, 10, String.valueOf(k.r));
		a(db, 11, String.valueOf(k.s));
		a(db, 12, String.valueOf(k.t));
		a(db, 13, String.valueOf(k.p));
		a(db, 14, String.valueOf(k.q));
		a(db, 15, String.valueOf(k.h));
		a(db, 16, String.valueOf(k.i));
		a(db, 17, String.valueOf(k.u));
		a(db, 18, String.valueOf(k.v));
		a(db, 19, String.valueOf(k.w));
	}
	
	/**
	 * Methods b through f pass the flags false, true, and g and h pass true, false; each call
	 * builds a new task around this instance.
	 */
	public void b(){
		com.igexin.a.a.b.d.c().a(new b(this), false, true);
	}
	
	public void c(){
		com.igexin.a.a.b.d.c().a(new c(this), false, true);
	}
	
	public void d(){
		com.igexin.a.a.b.d.c().a(new d(this), false, true);
	}
	
	public void e(){
		com.igexin.a.a.b.d.c().a(new e(this), false, true);
	}
	
	public void f(){
		com.igexin.a.a.b.d.c().a(new f(this), false, true);
	}
	
	public void g(){
		com.igexin.a.a.b.d.c().a(new g(this), true, false);
	}
	
	public void h(){
		com.igexin.a.a.b.d.c().a(new h(this), true, false);
	}
	
	final void a(SQLiteDatabase db, int id){
		db.delete("config", "id = ?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * SQLiteDatabase.replace inserts the row after removing any row it conflicts with on a unique
	 * constraint, so if id is such a key, each id keeps one row.
	 */
	private void a(SQLiteDatabase db, int id, String value){
		ContentValues content = new ContentValues();
		content.put("id", id);
		content.put("value", value);
		db.replace("config", null, content);
	}
	
	private void a(SQLiteDatabase db, int id, byte[] value){
		ContentValues content = new ContentValues();
		content.put("id", id);
		content.put("value", value);
		db.replace("config", null, content);
	}

}
