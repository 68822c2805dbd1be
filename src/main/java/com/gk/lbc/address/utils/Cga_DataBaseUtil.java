/*
 * Copies a bundled SQLite database from a raw resource into the app's database directory, and
 * checks whether a usable copy is already there. The constructor must run first, because it sets
 * the static DATABASE_PATH that both other methods build their paths from. checkDataBase reports
 * whether the copied file exists and holds a provinces table. copyDataBase writes the file,
 * replacing any earlier copy.
 */
package com.gk.lbc.address.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gk.lbc.address.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市数据库：把raw中的cga_db_weather复制到应用的数据库目录
 */
public class Cga_DataBaseUtil {
	/** 数据库目录，以分隔符结尾；构造时按应用的数据库目录设置 */
	public static String DATABASE_PATH;
	private static final String DB_NAME = "cga_db_weather.db";
	private Context context;

	public Cga_DataBaseUtil(Context context) {
		this.context = context;
		// The field is static and shared by every instance, so each construction overwrites it.
		// getParent drops the file name, and the separator is appended so the file name can be
		// concatenated directly.
		DATABASE_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
	}

	/**
	 * 数据库文件存在且含有provinces表时为true
	 */
	public boolean checkDataBase() {
		File file = new File(DATABASE_PATH + DB_NAME);
		if (!file.exists()) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// A file that opens but has no provinces table gives an empty cursor, so moveToFirst
			// returns false. A file that cannot be opened as a database throws and lands in the
			// catch, which also returns false.
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name=?",
					new String[] { "table", "provinces" });
			boolean exist = cursor.moveToFirst();
			cursor.close();
			return exist;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 复制raw资源中的数据库
	 * @throws IOException
	 */
	public void copyDataBase() throws IOException {
		File dir = new File(DATABASE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = context.getResources().openRawResource(R.raw.cga_db_weather);
		// Creating the FileOutputStream truncates any existing file at this path, so a rerun
		// replaces the copy rather than appending to it.
		OutputStream out = new FileOutputStream(DATABASE_PATH + DB_NAME);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream and never returns 0 for a non-empty buffer, so the
			// > 0 test stops exactly at the end.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}
}
