// Stand-in for the Getui SDK's database table hook (create, load, save).
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {
	void a(SQLiteDatabase db);

	void b(SQLiteDatabase db);

	void c(SQLiteDatabase db);
}
