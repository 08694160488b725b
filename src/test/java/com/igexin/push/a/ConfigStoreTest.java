/*
 * Round-trips a set of static values through an in-memory SQLite table. The test fills every field
 * of k with distinct non-default numbers and true flags, then calls c on the object a.a() returns.
 * It clears those fields, calls b, and expects each original value back.
 */
package com.igexin.push.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Getui's config store: c(db) saves k into the config table and b(db) reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

	@Test
	public void savedConfigComesBack() {
		// create(null) opens an in-memory database, so no file is left between runs.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table config (id integer primary key, value)");
		k.e = 11; k.f = 12; k.g = 13L; k.h = 15; k.i = 16; k.t = 120L;
		k.j = k.k = k.l = k.m = k.n = k.o = k.r = k.s = k.p = k.q = k.u = k.v = k.w = true;
		a.a().c(db);

		// Every field is zeroed or set false, so the asserts below can pass only if b restores the
		// values.
		k.e = k.f = k.h = k.i = 0; k.g = k.t = 0L;
		k.j = k.k = k.l = k.m = k.n = k.o = k.r = k.s = k.p = k.q = k.u = k.v = k.w = false;
		a.a().b(db);

		assertEquals(11, k.e);
		assertEquals(12, k.f);
		assertEquals(13L, k.g);
		assertEquals(15, k.h);
		assertEquals(16, k.i);
		assertEquals(120L, k.t);
		assertTrue(k.j && k.k && k.l && k.m && k.n && k.o && k.r && k.s && k.p && k.q && k.u && k.v && k.w);
	}
}
